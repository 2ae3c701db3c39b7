package zenvatia.authserver;

public class InvalidMapException extends Exception {

    /**
     * Package-private, so only classes in zenvatia.authserver can create it.
     */
    InvalidMapException(String message) {
        super(message);
    }

};
