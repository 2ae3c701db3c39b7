package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class NoSuchEntryException extends DAException {
  /**
   * Constructs a <code>NoSuchEntryException</code> with the specified detail
   * message.
   * @param s the details
   */
  public NoSuchEntryException(String s) {
	  super(s);
  }
}
