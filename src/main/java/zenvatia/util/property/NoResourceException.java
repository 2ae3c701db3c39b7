package zenvatia.util.property;

/**
 * Thrown when a property callback is asked for a resource that the request does not carry.
 */
public class NoResourceException extends RuntimeException {

    public NoResourceException(String message) {
        super(message);
    }
}
