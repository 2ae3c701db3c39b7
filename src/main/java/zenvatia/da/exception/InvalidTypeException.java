package zenvatia.da.exception;

/**
 * UniqueIdentifier.fromByteArray treats this exception from LDAP parsing as the signal to try SQL.
 */
public class InvalidTypeException extends DAException {

  /**
   * Constructs a <code>InvalidTypeException</code> with the specified
   * detail message.
   * @param s the details
   */
  public InvalidTypeException(String s) {
	  super(s);
  }
}
