package zenvatia.util.exception;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class which can be used as a helper class to add/hold or collect
 * Throwable (Exception/Error) for a class which is extending
 **/
public class ThrowableEncapsulatorHelper implements IThrowableEncapsulator, Serializable {

    private Vector theThrowables;

    public ThrowableEncapsulatorHelper() {
        theThrowables = new Vector();
    }

    /**
     * Add an exception to this object
     * @see #getThrowables
     */
    public void addThrowable(Throwable aThrowable) {
        theThrowables.addElement(aThrowable);
    }

    /**
     * Return all the exceptions which have been added
     * @return an Enumeration containing the Throwable objects
     */
    public Enumeration getThrowables() {
        // Backed by the live Vector; nothing is copied.
        return theThrowables.elements();
    }

    public Throwable getThrowableAt(int pos) {
        // Throws ArrayIndexOutOfBoundsException for pos outside 0..countThrowables()-1.
        return (Throwable) theThrowables.elementAt(pos);
    }

    public int countThrowables() {
        return theThrowables.size();
    }

}
