package zenvatia.util.log;

/** This is the interface for our Log implentations.
 */
public interface Log {
    /**
     * LogException is unchecked, so these throws clauses do not force callers to catch it.
     */
    public void createArchive() throws LogException;
    
    public void recordEvent(Object[] anArray) throws LogException;
    
    public void recordEvent(Object[] anArray, Throwable aThrowable) throws LogException;
    
    public void open() throws LogException;
    
    public void close() throws LogException;
}
