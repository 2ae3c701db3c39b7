package zenvatia.da.util;

import java.util.AbstractList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DeferredLoadException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.data.CursorListIterator;
import zenvatia.util.debug.Debug;

/******************************************************************************
**
** Class: AbstractDeferredLoadList
**
** This is an abstract class that shields subclasses from the logic necessary
** to maintain a set of objects for a specific search.
**
** Derived classes will be responsible for loading the objects they contain
**
******************************************************************************/

public abstract class AbstractDeferredLoadList extends AbstractList
    implements Disposable
{
    /**
     * Read once when the class loads, so turning the facility on or off later does not change how
     * finalize behaves.
     */
    private static boolean massiveStatsEnabled = Debug.isFacilityActive("dal_pool_massive");
   
    /**
     * Field initializers run before this body, so the key list is created with the default page
     * size of 10; setPageSize later resizes it.
     */
    protected AbstractDeferredLoadList()
    {
        loadedObjects = new Hashtable();
        loadedObjectKeys =
         new FixedSizeList(resultPageSize);
    }

    //--------------------------------------------------------------
    // PROTECTED ATTRIBUTES
    //--------------------------------------------------------------

    protected final boolean verboseDebug = true;
    protected Hashtable loadedObjects = null;
    protected FixedSizeList loadedObjectKeys = null;
    /**
     * -1 means nothing has been loaded yet since creation or the last rewind.
     */
    protected int recentKeyIndex = -1;
    protected boolean finishedSearch = false;
    protected int resultPageSize = 10;

    private LinkedList optionalParameterList = new LinkedList();

    //--------------------------------------------------------------
    // PROTECTED METHODS
    //--------------------------------------------------------------

    /**
     * Allow a derived class to determine how many optional parameters
     * it requires.  Useful in derived classes that have optional parameter information
     * to determine how much of the data should be loaded in the "bufferData" method.
     *
     */
    protected int getRequiredOptionalParameters() { return 0; }


    /**
     * This is an exact match, not a minimum. Once more parameters are added than required it turns
     * false again.
     */
    protected boolean hasSufficientOptionalParameters()
    {
        if (Debug.isActive())
            Debug.println("hasSufficientOptionalParameters: we need " +
                          getRequiredOptionalParameters() + " size is " +
                          optionalParameterList.size());

        return getRequiredOptionalParameters() == optionalParameterList.size();
    }

    /**
     * Allow a derived class to preserve optional parameter information
     * before or after loading data for its primary search parameters
     * This will be useful in derived classes that have optional parameter information
     * to determine how much of the data should be loaded in the "bufferData" method.
     *
     */
    protected void addOptionalParameter(Object param)
        throws DataStoreException, NoSuchEntryException
    {
        // bufferData runs only on the add that brings the count exactly to the required number.
        // With the default of 0 required, the first add gives 1, so no add ever buffers.
        optionalParameterList.addLast(param);
        if (this.hasSufficientOptionalParameters())
            bufferData();
    }

    protected Object getOptionalParameter(int index)
    {
        return optionalParameterList.get(index);
    }

    protected boolean addNextObject(int index, Object loadedObject,
        Hashtable loadedObjects
        )
        throws DataStoreException, NoSuchEntryException
    {

        // A rejected object is not stored and recentKeyIndex stays where it was, so the caller
        // fetches again for the same index.
        if (initializeLoadedObject(loadedObject)) {
            Integer i = new Integer(index);
            loadedObjectKeys.add(i);
            loadedObjects.put(i, loadedObject);
            recentKeyIndex = index;

            {

            // Drops every cached object whose key the key list no longer holds, so the cache never
            // keeps more than the key list does.
            Enumeration enumeration = loadedObjects.keys();

            while (enumeration != null &&
                    enumeration.hasMoreElements()) {
                Object object = enumeration.nextElement();
                if (!this.loadedObjectKeys.contains(object)) {
                    loadedObjects.remove(object);
                }
            }

            }

            return true;
        }

        return false;
    }

    /**
     * Fetch the next object from the data store.  Any exception type besides
     * NoSuchEntryException is forwarded
     * upstream.  On NoSuchEntryException we assume the index is one beyond the last record.
     * If this is a valid request it should mark the object finished.  If the caller wants
     * an object beyond that it is an invalid data request and the superclass
     * addNextObject will throw and handle errors accordingly.
     *
     */
    public abstract Object fetchNextObject()
        throws DataStoreException, NoSuchEntryException;

    /**
     * Fetch the next object from the data store.  Any exception type besides
     * NoSuchEntryException is forwarded
     * upstream.  On NoSuchEntryException we assume the index is one beyond the last record.
     * If this is a valid request it should mark the object finished.  If the caller wants
     * an object beyond that it is an invalid data request and the superclass
     * addNextObject will throw and handle errors accordingly.
     *
     */
    public abstract Object fetchNextObject(boolean defer)
        throws DataStoreException, NoSuchEntryException;


    /**
     * Remove all references to the underlying data store query results.  The next request
     * for data should recreate the data search.
     *
     */
    protected abstract void rewind()
        throws DataStoreException, NoSuchEntryException;

    protected boolean initializeLoadedObject(Object object)
        throws DataStoreException
    {
        return true;
    }

    protected void bufferData()
        throws DataStoreException, NoSuchEntryException
    {
    }

    /**
     * Internal function to load objects up to the specified index.
     * Rewinds the search when the index lies before the most recently
     * loaded one.
     *
     */
    protected synchronized void loadObjectsToIndex(int index)
        throws DataStoreException, NoSuchEntryException
    {
        // After the end has been seen, indexes up to the last loaded one can still be reloaded by
        // rewinding; anything past it fails at once.
        if (finishedSearch && index > recentKeyIndex) {
            throw new NoSuchEntryException("No more entries for search: " + index);
        }
        if (loadedObjectKeys.contains(new Integer(index)))
            return;

        // The search only moves forward. Reaching an earlier index means discarding everything and
        // restarting the search from the first record.
        if (index < recentKeyIndex) {
            if (Debug.isActive())
                Debug.println("AbstractDeferredLoadList.loadObjectsToIndex:  REWIND: Index is " + index + " current is " + recentKeyIndex);

            // A failed rewind is printed and passed on to the caller, so loading does not carry on
            // from an unknown search position.
            try {
                loadedObjects.clear();
                loadedObjectKeys.clear();

                recentKeyIndex = -1;
                rewind();

                finishedSearch = false;
            } catch (Throwable t) {
                t.printStackTrace();
                throw t;
            }
        }

        // This counts the records to skip before the wanted one. For example, with recentKeyIndex
        // 4 and index 9 it skips 5 through 8, so 4. With nothing loaded and index 3 it skips 0
        // through 2, so 3.
        int numObjectsToIterate = index -
            (recentKeyIndex < 0 ? 0 : recentKeyIndex + 1);

        if (Debug.isActive())
            Debug.println("AbstractDeferredLoadList.loadObjectsToIndex advancing by: " +
                numObjectsToIterate
                );

        for (int i = 0; i < numObjectsToIterate; ++i) {
            try {
                // The no-argument form only advances the search without building the skipped
                // objects.
                fetchNextObject();
            } catch (NoSuchEntryException nse) {
                finishedSearch = true;
                // Records up to the one before the end remain reachable by rewinding.
                recentKeyIndex = index - numObjectsToIterate + i;
                throw nse;
            }
        }

        boolean initializedObject = false;
        // Null results and objects rejected by initializeLoadedObject each use up a record. The
        // next record is then tried under the same index.
        while (!initializedObject) {
            try {
                Object loadedObject = this.fetchNextObject(false);
                if (loadedObject != null)
                    initializedObject = addNextObject(index, loadedObject, loadedObjects);
            } catch (NoSuchEntryException nse) {
                finishedSearch = true;
                // Skipped records up to the one before the end remain reachable by rewinding.
                if (numObjectsToIterate > 0)
                    recentKeyIndex = index;
                // The end is still reported unless the key list already holds more than index
                // entries.
                if (loadedObjectKeys.size() > index)
                    return;
                throw nse;
            }
        }
    }


    //--------------------------------------------------------------
    // PUBLIC METHODS
    //--------------------------------------------------------------

    /**
     * Get the size of the list.
     * We return Integer.MAX_VALUE because it is impossible to determine
     * the real size of the list.
     */
    public int size() { return Integer.MAX_VALUE; }

    public boolean isEmpty() { throw new UnsupportedOperationException(); }
    public int indexOf(Object elem) { throw new UnsupportedOperationException(); }
    public int lastIndexOf(Object elem) { throw new UnsupportedOperationException(); }
    public boolean contains(Object elem) { throw new UnsupportedOperationException("Cannot search on deferred load list object"); }
    public Object[] toArray() { throw new UnsupportedOperationException(); }
    public Object[] toArray(Object[] array) { throw new UnsupportedOperationException(); }

    /**
     * Callers see an IndexOutOfBoundsException at the end of the search, because size() cannot
     * report the real length.
     */
    public synchronized Object get(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException("Invalid negative index: " + index);

        if (Debug.isActive())
            Debug.println(this.getClass().getName() +
                " load index is " + index + ",  " + recentKeyIndex +
                " is recently loaded");

        try {
            Integer i = new Integer(index);
            Object object = null;
            // A null lookup always means "not cached", because a Hashtable cannot hold null
            // values.
            if (null != (object = loadedObjects.get(i)))
                return object;

            loadObjectsToIndex(index);
            return loadedObjects.get(i);
        } catch (NoSuchEntryException nse) {
            throw new IndexOutOfBoundsException("Attempt to load index beyond end of list: " + index);
        } catch (DataStoreException dse) {
            // List.get cannot throw checked exceptions, so store failures are rethrown wrapped in
            // DeferredLoadException.
            throw new DeferredLoadException(dse.getLocalizedMessage(), dse);
        }
    }

    /**
     * Return an iterator over the list elements.
     */
    public Iterator iterator() {
        return new CursorListIterator(this);
    }

    /**
     * Return a list iterator over the list elements; the given index
     * is not used.
     */
    public ListIterator listIterator(int index) {
        return new CursorListIterator(this);
    }


    public int getPageSize()
    {
        return resultPageSize;
    }

    /**
     * The key list is resized along with the field so that both stay the same.
     */
    public void setPageSize(int pageSize)
    {
        resultPageSize = pageSize;
        loadedObjectKeys.setPageSize(pageSize);
    }

    //--------------------------------------------------------------
    // DISPOSABLE INTERFACE
    //--------------------------------------------------------------

    public void disposeStoreHandle() throws DataStoreException
    {
    }

    //--------------------------------------------------------------
    // OBJECT METHODS
    //--------------------------------------------------------------

    protected final void finalize()
    {
        // Store handles are not released during finalization while the dal_pool_massive facility
        // is active. Dispose failures are ignored so that finalization does not throw.
        try {
            if (!AbstractDeferredLoadList.massiveStatsEnabled)
                disposeStoreHandle();
        } catch (DataStoreException ignore) {
        }
    }

    public String toString() {
        // Produces "[a, b, c]" from the iterator, or "[]" when the iterator has no first element.
        StringBuffer buf = new StringBuffer(128);
        buf.append("[");

        Iterator it = iterator();

        if (it.hasNext()) {
            buf.append(it.next());

            while(it.hasNext()) {
                buf.append(", ");
                buf.append(it.next());
            }
        }

        buf.append("]");
        return buf.toString();
    }
}
