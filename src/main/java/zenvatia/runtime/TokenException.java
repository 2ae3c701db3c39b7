package zenvatia.runtime;

/**
 * A token could not be created, read, updated or validated.
 */
public class TokenException extends RuntimeAPIException {

    public TokenException() {
    }

    public TokenException(String msg) {
        super( msg);
    }
}
