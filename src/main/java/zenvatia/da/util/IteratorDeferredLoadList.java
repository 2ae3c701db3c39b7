package zenvatia.da.util;

import java.util.Iterator;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This is a convenience class for handling the fairly common case of a
 * deferred loading list, where the underlying data is known to be an
 * Iterator. This assumes that the list is traversed in contiguous order
 * and that a new entry in the underlying iterator is available for loading
 * any time an index >= the current beginning of the page is requested.
 * In other words, this class is only suitable when it known that the list
 * will be accessed in contiguous order: prev ... beginning .. next ...
 * end.
 * This class keeps track of the underyling iterator and determines the size
 * of the list based on the number of contiguous entries loaded.
 */
public abstract class IteratorDeferredLoadList extends AbstractDeferredLoadList {
    /**
     * The iterator which is the backing store for the list.
     */
    protected Iterator delegate;


    /**
     * Creates a new instance of this class using the contents of the specified
     * Iterator as its backing store.
     *
     * @param   delegate Iterator cannot be null, the Iterator for this list
     */
    public IteratorDeferredLoadList(Iterator delegate) {
        super();
        // The iterator is stored, not copied, so advancing it elsewhere changes what this list
        // loads.
        this.delegate = delegate;
    }

    /**
     * This method fetches the next object off the underyling iterotor.
     *
     * @return  Object the next Object from underlying list
     * @exception   DataStoreException in case of data store problems
     */
    public Object fetchNextObject() throws DataStoreException, NoSuchEntryException {
        // Delegates with defer set to true.
        return fetchNextObject(true);
    }

    /**
     * This method fetches the next object off the underyling iterator.
     *
     * @return  Object the next Object from underlying list
     * @exception   DataStoreException in case of data store problems
     */
    public Object fetchNextObject(boolean defer) throws DataStoreException, NoSuchEntryException {
        // defer is not read here. Each call consumes one element that cannot be re-read, and an
        // exhausted iterator gives NoSuchEntryException rather than NoSuchElementException.
        if(delegate.hasNext()) {
            return delegate.next();
        }
        else {
            throw new NoSuchEntryException("No more data available in iterator");
        }
    }
}
