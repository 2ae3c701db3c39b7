package zenvatia.runtime;

/**
 * Base checked exception type for execution failures when using a
 * {@link zenvatia.runtime.RuntimeAPI RuntimeAPI}.
 */
public class RuntimeAPIException extends Exception {
    
    /**
     * Constructs a RuntimeAPIException with no detail message.  A
     * detail message is a String that describes this particular
     * exception.
     */
    public RuntimeAPIException() {
    }

    /**
     * Constructs a RuntimeAPIException with the specified detail
     * message.  A detail message is a String that describes this
     * particular exception.
     *
     * @param msg the detail message
     */
    public RuntimeAPIException( String msg) {
        super( msg);
    }

    /**
     * Constructs a RuntimeAPIException with the specified detail
     * message and nested <code>Throwable</code>.
     *
     * @param msg the detail message
     * @param rootCause the nested <code>Throwable</code>
     */
    public RuntimeAPIException( String msg, Throwable rootCause) {
        // The nested Throwable is what getDetails later returns.
        super( msg, rootCause);
    }
    
    /**
     * Constructs a RuntimeAPIException with the specified nested
     * <code>Throwable</code>.
     *
     * @param rootCause the nested <code>Throwable</code>
     */
    public RuntimeAPIException( Throwable rootCause) {
        // Exception(Throwable) sets the detail message to rootCause.toString(), or to null when
        // rootCause is null.
        super( rootCause);
    }

    /**
     * Return the nested <code>Throwable</code> that caused this
     * exception.  If there is no nested <code>Throwable</code>,
     * the result is null.  This is equivalent to getCause().
     *
     * @return the Throwable that represents the error responsible
     * for the exception.  If there is no nested exception, then this
     * is null
     */
    public Throwable getDetails() {
        // This is non-null only when one of the two constructors taking a Throwable was given one.
        return getCause();
    }
}
