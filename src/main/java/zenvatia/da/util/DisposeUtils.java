package zenvatia.da.util;

import zenvatia.da.exception.DataStoreException;

/**
 * This class is used to simplify the process in some situations of cleaning up
 * objects that may or may not implement the Disposeable interface.
 */
public class DisposeUtils {
    /**
     * This method makes a quick attempt to cast the argument to the Disposable
     * interface and if successful calls the disposeStoreHandle() method upon
     * it.  If the cast fails no exception is thrown and the method returns 
     * quietly.
     *
     * @param   object to attempt the cast and disposeStoreHandle on
     * @exception   DataStoreException thrown by the call to disposeStoreHandle
     */
    public static void disposeObject(Object object) throws DataStoreException {
        // null is ignored, and an object not implementing Disposable is skipped through the caught
        // ClassCastException. A ClassCastException raised inside disposeStoreHandle is swallowed
        // as well. A DataStoreException still propagates.
        if(object != null) {
            try {
                Disposable disposeable = (Disposable)object;
                disposeable.disposeStoreHandle();
            }
            catch(ClassCastException cce) {
                //Silently ignore
            }
        }
    }
}
