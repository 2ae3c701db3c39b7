package zenvatia.runtime;

/**
 * The user property asked for does not exist.
 */
public class PropertyNotFoundException extends RuntimeAPIException {

    public PropertyNotFoundException() {
    }

    public PropertyNotFoundException(String msg) {
        super( msg);
    }
}
