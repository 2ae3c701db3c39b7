package zenvatia.util.exception;

import java.util.Enumeration;

/**
 * An object which adds/holds or collects Throwable (Exception/Error)
 **/
public interface IThrowableEncapsulator {

    /**
     * Add an exception to this object.
     * @param aThrowable A Throwable object to add
     **/
    public void addThrowable(Throwable aThrowable);

    /**
     * Return all the exceptions which have been added
     * @return Enumeration of Throwable objects
     **/
    public Enumeration getThrowables();

    /**
     * Zero-based position; valid values run below countThrowables().
     */
    public Throwable getThrowableAt(int pos);

    public int countThrowables();

}
