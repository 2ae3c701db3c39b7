package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class LoginFailureExceededException extends DAException {

  /**
   * Constructs a <code>LoginFailureExceededException</code> with the specified
   * detail message.
   * @param s the details
   */
  public LoginFailureExceededException(String s) {
	  super(s);
  }
}
