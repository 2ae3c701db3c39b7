package zenvatia.da.exception;

/**
 * Carries a message only; no cause can be attached.
 */
public class InvalidDataException extends DataStoreException {

	/**
	 * Constructs an <code>InvalidDataException</code> with the specified
	 * detail message.
	 * @param s the details
	 */
    public InvalidDataException(String s) {
	super(s);
    }
}
