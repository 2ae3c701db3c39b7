package zenvatia.da.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/******************************************************************************
**
** Class: AbstractKeyedObjectDeferredLoadList
**
** This is an abstract class that shields subclasses from the logic necessary
** to maintain a set of objects for a specific search.
**
** Derived classes will be responsible for loading the objects they contain
**
******************************************************************************/

public abstract class AbstractKeyedObjectDeferredLoadList extends AbstractDeferredLoadList
{
    protected AbstractKeyedObjectDeferredLoadList()
    {
        super();
    }

    protected abstract Object loadObjectFromStore(Object objectKey)
        throws DataStoreException, NoSuchEntryException;

    protected abstract Object getNextObjectKey()
        throws NoSuchEntryException, DataStoreException;

    //--------------------------------------------------------------
    // PUBLIC METHODS
    //--------------------------------------------------------------

    /**
     * Fetch the next object from the data store.  Any exception type besides
     * NoSuchEntryException is forwarded
     * upstream.  On NoSuchEntryException we assume the index is one beyond the last record.
     * If this is a valid request it should mark the object finished.  If the caller wants
     * an object beyond that it is an invalid data request and the superclass
     * addNextObject will throw and handle errors accordingly.
     *
     */
    public Object fetchNextObject()
        throws DataStoreException, NoSuchEntryException
    {
        // By default the key cursor advances without loading the object. The base class relies on
        // this when skipping past records it will not keep.
        return fetchNextObject(true);
    }

    public Object fetchNextObject(boolean defer)
        throws DataStoreException, NoSuchEntryException
    {
        // The key is always taken first, so the cursor moves even when loading is deferred.
        // Running out of keys raises NoSuchEntryException here, which is what marks the end of the
        // search.
        Object objectKey = getNextObjectKey();
        if (defer)
            return null;

        // Objects are loaded only when the caller passes defer as false.
        return loadObjectFromStore(objectKey);
    }
}
