/*
 * Wraps one search's results as a deferred-load list: each key from getNextObjectKey is the
 * SQLEntry itself, and loadObjectFromStore casts that key back and lets the subclass's
 * sqlEntryToObject build the object. The connection and results cursor are held until
 * disposeStoreHandle releases them.
 */
package zenvatia.da.sql.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.AbstractKeyedObjectDeferredLoadList;
import zenvatia.util.debug.Debug;

/**
 * Abstract superclass for achieving deferred loading of objects found
 * using a search criteria.
 */

public abstract class SQLAbstractSearchDeferredLoadList
		extends AbstractKeyedObjectDeferredLoadList {


    protected SQLConnection connection  = null;
    protected SQLSearchResults searchResults = null;
    /**
     * Count of entries handed out since construction or the last rewind; here it only feeds the
     * debug message.
     */
    protected int lastResultIndex = 0;

    public SQLAbstractSearchDeferredLoadList (SQLConnection connection,
    			SQLSearchResults results)
    		throws DataStoreException, NoSuchEntryException {
        super ();

        if (((connection == null) || (results == null))) {
            throw new IllegalArgumentException
                ( "Null not allowed in SQLAbstractSearchDeferredLoadList constructor." );
        }

        this.connection = connection;
        this.searchResults = results;
    }

    protected boolean hasSufficientOptionalParameters() {
        return true;
    }

	protected void rewind() throws DataStoreException, NoSuchEntryException {
		lastResultIndex = 0;
		searchResults.rewind();
	}

    protected Object getNextObjectKey()
    throws NoSuchEntryException, DataStoreException {
        SQLEntry entry = null;
        if (searchResults.hasNext()) {
        	entry = searchResults.next();
	        Debug.println
			    ("SQLSearchDeferredLoadList.getNextObjectKey():");
	        Debug.println("\tFetched entry: " + entry +
				", so far " + (lastResultIndex + 1) + " results fetched");
    		// Incremented after the debug line, which already adds one, so the third fetch prints
    		// "3 results fetched".
    		lastResultIndex++;
	        return entry;
        } else {
        	// An exhausted cursor is reported by exception, never by a null key.
        	throw new NoSuchEntryException ( "No more entries for search" );
        }
    }


    protected abstract Object sqlEntryToObject (SQLEntry entry)
        throws DataStoreException, NoSuchEntryException;

    protected Object loadObjectFromStore(Object key)
    throws DataStoreException, NoSuchEntryException {
        return sqlEntryToObject((SQLEntry)key);
    }


    public void disposeStoreHandle() throws DataStoreException {
        // Both fields are nulled below, so a second call does nothing.
        if (connection != null) {
        	if (null != searchResults) {
				// The results are abandoned before the connection they came from is freed.
				searchResults.abandon();
        	}
			connection.free();
			searchResults = null;
			connection = null;
        }
    }


}
