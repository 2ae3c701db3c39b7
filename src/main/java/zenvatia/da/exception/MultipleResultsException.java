package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class MultipleResultsException extends DAException {

  /**
   * Constructs a <code>MultipleResultsException</code> with the specified
   * detail message.
   * @param s the details
   */
  public MultipleResultsException(String s) {
	  super(s);
  }
}
