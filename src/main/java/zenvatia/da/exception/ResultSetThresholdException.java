package zenvatia.da.exception;

/**
 * Accepts a cause as well as a message. These constructors need matching DataStoreException
 * constructors to compile.
 */
public class ResultSetThresholdException extends DataStoreException
{

    /**
     * Constructs a <code>ResultSetThresholdException</code> with no
     * detail message.
     */
    public ResultSetThresholdException() {
    }

    /**
     * Constructs a <code>ResultSetThresholdException</code> with the
     * specified detail message.
     *
     * @param	s	the detail message.
     */
    public ResultSetThresholdException(String s) {
	super(s);
    }

    public ResultSetThresholdException(Throwable cause) {
        super (cause);
    }

    public ResultSetThresholdException(String message, Throwable cause) {
        super (message, cause);
    }
}
