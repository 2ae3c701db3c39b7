package zenvatia.runtime;

/**
 * A request carried an argument the server does not accept.
 */
public class InvalidArgumentException extends RuntimeAPIException {

    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String msg) {
        super( msg);
    }
}
