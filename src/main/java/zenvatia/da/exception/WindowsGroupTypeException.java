package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class WindowsGroupTypeException extends DAException  {
    /**
     * Constructs a <code>WindowsGroupTypeException</code> with the specified detail message.
     * @param s the details
     */
    public WindowsGroupTypeException(String s)  {
	super (s);
    }
}
