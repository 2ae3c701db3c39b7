package zenvatia.util.property;

/**
 * Thrown when a property callback is asked for a token that the request does not carry.
 */
public class NoTokenException extends Exception {

    public NoTokenException(String message) {
        super(message);
    }
}
