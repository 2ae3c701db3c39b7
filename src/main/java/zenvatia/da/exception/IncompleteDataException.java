package zenvatia.da.exception;

/**
 * Carries a message only; no cause can be attached.
 */
public class IncompleteDataException extends DataStoreException {

	/**
	 * Constructs an <code>IncompleteDataException</code> with the specified
	 * detail message.
	 * @param s the details
	 */
	public IncompleteDataException(String s) {
		super(s);
	}
}
