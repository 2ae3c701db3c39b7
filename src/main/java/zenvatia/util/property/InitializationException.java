package zenvatia.util.property;

/**
 * Thrown when a property provider cannot be loaded or initialized.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
