package zenvatia.util.log;

import zenvatia.util.exception.ExceptionEncapsulator;
import zenvatia.util.exception.ExceptionEncapsulatorManager;

/** This is the basic exception for the log sub-component in Zenvatia.  Any sub-exception
 * class should always encapsulate the exceptions thrown within in a manner similar
 * to this class.
 */
public class LogException extends RuntimeException implements ExceptionEncapsulator {
    /**
     * Each instance owns its own manager, so exceptions wrapped in one LogException are never seen
     * through another.
     */
    private ExceptionEncapsulator theExceptionManager = 
        new ExceptionEncapsulatorManager();
    
    public LogException() {
    }
    
    public LogException(String aReason) {
        super(aReason);
    }
    
    /**
     * The wrapped exception is not passed to super, so getCause() stays null; it can be reached
     * only through the enumeration methods below.
     */
    public LogException(Exception anException, String aReason) {
        super(aReason);
        getExceptionManager().addException(anException);
    }
    
    public boolean hasMoreElements() {     
        return getExceptionManager().hasMoreElements();
    }
    
    public Object nextElement() {
        return getExceptionManager().nextElement();            
    }
    
    public void addException(Exception anException) {
        getExceptionManager().addException(anException);
    }
    
    protected ExceptionEncapsulator getExceptionManager() {
        return theExceptionManager;
    }
}
