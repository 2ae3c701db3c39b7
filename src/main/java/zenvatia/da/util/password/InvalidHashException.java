package zenvatia.da.util.password;

/**
 * Exception that indicates that a stored password hash is not formed as
 * expected.
 *
 */
public class InvalidHashException extends Exception {

    /**
     * Constructs a new InvalidHashException exception with <code>null</code>
     * as its detail message.
     */
    public InvalidHashException() {
		super();
    }

    /**
     * Constructs a new InvalidHashException exception with the specified
     * detail message.  The error message string <code>s</code> can later be
     * retrieved by the <code>{@link java.lang.Throwable#getMessage}</code>
     * method of class <code>java.lang.Throwable</code>.
     *
     * @param   s   the detail message.
     */
    public InvalidHashException(String s) {
		super(s);
    }
}
