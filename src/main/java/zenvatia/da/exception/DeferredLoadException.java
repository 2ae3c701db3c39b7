package zenvatia.da.exception;

/**
 * Unchecked and outside the DAException hierarchy, so it can escape methods that do not declare
 * it.
 */
public class DeferredLoadException  extends RuntimeException  {
    /**
     * Constructs a <code>DeferredLoadException</code> with no detail message
     */
    public DeferredLoadException() {
	super();
    }
    
    /**
     * Constructs a <code>DeferredLoadException</code> with the specified
     * detail message.
     * @param s the details
     */
    public DeferredLoadException(String s) {
	super(s);
    }

    public DeferredLoadException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeferredLoadException(Throwable cause) {
        super(cause);
    }
}
