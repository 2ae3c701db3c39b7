package zenvatia.runtime;

/**
 * Indicates that a set of servers could not be obtained
 * from a list provider (e.g. {@link ServerDispatcherProxy
 * ServerDispatcherProxy}) or from that list provider's
 * dispatchers ({@link ServerDispatcherPool ServerDispatcherPool}).
 *
 */
class ServerListException extends RuntimeAPIException {

    public ServerListException() {
    }

    public ServerListException(String msg) {
        super( msg);
    }

    public ServerListException(String msg, Throwable rootCause) {
        // ServerDispatcherProxy wraps its IOException here, so getDetails returns that
        // IOException.
        super( msg, rootCause);
    }

    public ServerListException(Throwable rootCause) {
        super( rootCause);
    }
}
