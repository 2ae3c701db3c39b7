/*
 * A checked exception; CacheFlushListener retries a cache flush when it is thrown.
 */
package zenvatia.api.server;

public class NoAuthorizersAvailableException extends Exception {

    public NoAuthorizersAvailableException(String aDescription) {
        super(aDescription);
    }

    public NoAuthorizersAvailableException() {
    }

}
