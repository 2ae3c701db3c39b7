package zenvatia.da.exception;

/**
 * Exception thrown when a bad password is supplied. The message
 * tells the user why the password failed validation.
 */

public class IllegalPasswordException extends DAException {
    /**
     * Checked via DAException; carries a message only, with no cause.
     */
    public IllegalPasswordException(String msg) {
        super(msg);
    }
}
