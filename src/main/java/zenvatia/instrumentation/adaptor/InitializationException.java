package zenvatia.instrumentation.adaptor;

/**
 * Unchecked, so throwing methods need not declare it. The Exception constructors chain
 * e.getCause(), or e itself when it has no cause.
 */
public class InitializationException
    extends RuntimeException {
    
    public InitializationException(Throwable e) {
        this("InitializationException: ", e);
    }

    public InitializationException(String mssg) {
        super(mssg);
    }

    public InitializationException(Exception e) {
        this(e.getMessage(), e);
    }

    public InitializationException(String mssg, Exception e) {
        this(mssg, e.getCause() != null ? e.getCause() : e);
    }

    public InitializationException(String mssg, Throwable e) {
        super(mssg, e);
    }

}
