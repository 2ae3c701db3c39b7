package zenvatia.authserver;

/**
 * Exception signalling a request against an unprotected URI.
 */
public class UnprotectedURIException extends Exception {

    /**
     * Constructor for UnprotectedURIException
     */
    public UnprotectedURIException(String msg) {
    	// The message is passed unchanged to Exception.
    	super(msg);
    }
}
