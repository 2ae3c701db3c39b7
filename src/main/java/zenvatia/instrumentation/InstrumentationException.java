package zenvatia.instrumentation;

public class InstrumentationException
    extends Exception {
    
    public InstrumentationException(Throwable e) {
        this("InstrumentationException: ", e);
    }

    public InstrumentationException(String mssg) {
        super(mssg);
    }

    /**
     * Keeps e's message but chains e.getCause(), or e itself when it has no cause. The
     * (String, Exception) form does the same.
     */
    public InstrumentationException(Exception e) {
        this(e.getMessage(), e);
    }

    public InstrumentationException(String mssg, Exception e) {
        this(mssg, e.getCause() != null ? e.getCause() : e);
    }

    public InstrumentationException(String mssg, Throwable e) {
        super(mssg, e);
    }

}
