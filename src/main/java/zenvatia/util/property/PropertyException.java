package zenvatia.util.property;

/**
 * Thrown by a property provider that cannot answer a property request.
 */
public class PropertyException extends Exception {

    public PropertyException(String message) {
        super(message);
    }

    public PropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
