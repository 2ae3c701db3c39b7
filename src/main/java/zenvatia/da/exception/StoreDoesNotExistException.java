package zenvatia.da.exception;

/**
 * Carries a message only; no cause can be attached.
 */
public class StoreDoesNotExistException extends DataStoreException {

  /**
   * Constructs a <code>StoreDoesNotExistException</code> with the specified
   * detail message.
   * @param s the details
   */
  public StoreDoesNotExistException(String s) {
	  super(s);
  }
}
