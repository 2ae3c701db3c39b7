/*
 * Checked base for several data access exceptions; every constructor forwards its message and
 * cause unchanged to Exception.
 */
package zenvatia.da.exception;

public class DAException extends Exception {
    public DAException() {
        super();
    }

    public DAException(String message) {
        super(message);
    }

    public DAException(String message, Throwable cause) {
        super(message, cause);
    }

    public DAException(Throwable cause) {
        super(cause);
    }
}
