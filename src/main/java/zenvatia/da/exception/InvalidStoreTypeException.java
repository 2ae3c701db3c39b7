package zenvatia.da.exception;

/**
 * Carries a message only; no cause can be attached.
 */
public class InvalidStoreTypeException extends DataStoreException {

  /**
   * Constructs a <code>InvalidStoreTypeException</code> with the specified
   * detail message.
   * @param s the details
   */
  public InvalidStoreTypeException(String s) {
	super(s);
  }
}
