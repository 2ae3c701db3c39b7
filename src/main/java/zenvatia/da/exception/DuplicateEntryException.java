package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class DuplicateEntryException extends DAException  {
    /**
     * Constructs a <code>DuplicateEntryException</code> with the specified
     * detail message.
     * @param s the details
     */
    public DuplicateEntryException(String s) {
	super(s);
    }
}
