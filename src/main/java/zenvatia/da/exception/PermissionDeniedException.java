package zenvatia.da.exception;

/**
 * Checked via DAException; carries a message only, with no cause.
 */
public class PermissionDeniedException extends DAException {

  /**
   * Constructs a <code>PermissionDeniedException</code> with the specified
   * detail message.
   * @param s the details
   */
  public PermissionDeniedException(String s) {
	  super(s);
  }
}
