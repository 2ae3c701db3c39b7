package zenvatia.da.util;

import zenvatia.da.exception.DataStoreException;

/**
 * This is an interface that is used with objects that hold data store resources
 * at the time of creation or over the course of its lifecycle.  These objects
 * need to dispose of their resources when they are done using them.  In many
 * cases an object can hold other similar objects and needs to propagate the 
 * disposeStoreHandle() up the list.
 */
public interface Disposable {
    /**
     * This method tells the object to clean up its data store resources and 
     * should make it unusable.
     *
     * @exception   DataStoreException thrown if there is a problem disposing 
     *                the objects resources
     */
    public void disposeStoreHandle() throws DataStoreException;
}
