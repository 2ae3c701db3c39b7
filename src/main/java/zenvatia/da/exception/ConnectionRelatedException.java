package zenvatia.da.exception;

/**
 * Carries a message only; no cause can be attached.
 */
public class ConnectionRelatedException extends DataStoreException
{
    /**
     * Constructs an instance of <code>ConnectionRelatedException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    public ConnectionRelatedException(String msg) {super (msg); }
}
