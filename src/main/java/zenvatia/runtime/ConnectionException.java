package zenvatia.runtime;

/**
 * No connection could be made to an authorization server.
 */
public class ConnectionException extends RuntimeAPIException {

    public ConnectionException(String msg, Throwable rootCause) {
        super( msg, rootCause);
    }
}
