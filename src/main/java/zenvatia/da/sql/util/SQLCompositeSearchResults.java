package zenvatia.da.sql.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * The composite SearchResults provides a light abstraction on top
 * of SearchResults that allows you to treat multiple SQL SearchResults
 * as one.  This is useful under the current architecture when you
 * want to run multiple artifact types through the same search filter.
 * Since a search filter can only be run against one type of artifact,
 * you will need to run the filter against multiple artifact type and group
 * the results into one SearchResults.
 */
public class SQLCompositeSearchResults extends SQLSearchResults {

    /**
     * List of SQLSearchResults.
     */
    private List results;

    /**
     * The index that points to the results that are currently in use.
     */
    private int currentIdx = 0;

    /**
     * This is the SQLSearchResult that is currently being used.
     */
    private SQLSearchResults current = null;

    /**
     * Constructs a CompositeSearchResults object.
     */
    public SQLCompositeSearchResults() {
        // With an empty list current stays null, so next and skip throw NoSuchEntryException and
        // hasNext returns false until addResults is called.
        results = new ArrayList();
    }

    /**
     * Constructs a CompositeSearchResults object initialized with a
     * SQLSearchResults object.
     *
     * @param simpleResults the search results used to initialize the object
     */
    public SQLCompositeSearchResults(SQLSearchResults simpleResults) {
        this();
        this.addResults(simpleResults);
    }

    /**
     * Adds a SQLSearchResults object to what this object represents.
     * The SQLSearchResults are loaded into a list and act as a cursor
     * over those results until they are exhausted and then acts a cursor
     * over the next set, and so on.
     *
     * @param simpleResults the SQLSearchResults to add to this object
     */
    public void addResults(SQLSearchResults simpleResults) {
        results.add(simpleResults);
        // Only the first set added becomes current here. currentIdx is still 0 at that point,
        // because advancing requires a current set. Later sets are reached through nextCurrent.
        if(results.size() == 1)
            current = (SQLSearchResults) results.get(currentIdx);
    }

    /**
     * Resets to the first element of the list, this also sets current
     * back to the first element.
     */
    private void resetCurrent() {
        currentIdx = 0;
        // An empty list leaves current null.
        if(results != null && results.size() > 0)
            current = (SQLSearchResults) results.get(0);
        else
            current = null;
    }

    /**
     * Gets the next element in result.  This moves the pointer to an
     * element that is one past the current element, sets current to 
     * refer to that element.  If you are at the end of the list, then 
     * current is set to null.
     */
    private void nextCurrent() {
         currentIdx++;
         // Past the end, or at a null element, current becomes null, which makes next and skip
         // throw NoSuchEntryException.
         if(results != null && currentIdx < results.size() && results.get(currentIdx) != null)
             current = (SQLSearchResults) results.get(currentIdx);
         else
             current = null;
    }  

    /**
     * Abandons the subordinate searchResults.
     */
    public void abandon()
        throws DataStoreException {
        // Every set is abandoned even if one fails. Only the first DataStoreException is rethrown;
        // later ones are dropped.
        DataStoreException exception = null;

        Iterator i = results.iterator();
        while(i.hasNext()) {
            try {
                ((SQLSearchResults) i.next()).abandon(); 
            } catch (DataStoreException e) {
                if (exception == null) {
                    exception = e;
                }
            }
       }

       if (exception != null) {
          throw exception;
       }
   }

    /**
     * Rewinds all the subordinate SQLSearchResults
     */
    public void rewind() throws DataStoreException {
        DataStoreException exception = null;

        // Only sets at or before currentIdx can have been advanced, so later sets are not touched.
        // The loop runs from currentIdx, or the last set if that is lower, down to 0.
        for(int i=Math.min(currentIdx, results.size() - 1);i>=0;i--) {
            try {
                ((SQLSearchResults) results.get(i)).rewind();
            } catch (DataStoreException e) {
                if (exception == null) {
                    exception = e;
                }
            }
        }
        // Runs even if a rewind failed, so the cursor is back on the first set before any
        // exception is thrown.
        this.resetCurrent();

        if (exception != null) {
           throw exception;
        }
    }

   /**
    * Returns the SQLEntry object for the next entry in the search. This is used
    * to obtain the actual search result and should be called only
    * after a successful invocation of hasNext().
    * 
    * @return The next SQLEntry in the search
    * 
    * @exception DataStoreException Thrown if there is a
    * failure communicating with the underlying data store.
    * @exception NoSuchEntryException Thrown if there are no more elements.
    */
    public SQLEntry next() 
        throws DataStoreException, NoSuchEntryException {
        SQLEntry nextEntry = null;

        // An exhausted set is passed over by moving to the next one and recursing. Recursion depth
        // grows with the number of consecutive empty sets.
        if(current != null) {
            if(current.hasNext()) {
                nextEntry = current.next();
            } else {
                nextCurrent();
                nextEntry = this.next();
            }
        }
        else 
            throw new NoSuchEntryException(
               "There are no more elements in this SearchResuls");

        return nextEntry;
    }

    /**
     * This method is used to determine whether there are more results
     * associated with this SQLSearchResults.  Calling this method is safe at
     * any time.
     *
     * @return boolean Returns true if there are one or more entries
     *         left to be retrieved, false otherwise.
     * @throws DataStoreException if there was a failure communicating
     *         with the data store.
     */
    public boolean hasNext() 
        throws DataStoreException {
        int i;
        // This only looks ahead and never moves current. next does the advancing.
        boolean hasNext = current != null && current.hasNext();

        if(!hasNext) {
            // Stops at the first later set that still has entries. Null elements are skipped.
            for(i=currentIdx + 1;i<results.size() && !hasNext;i++)
                hasNext = results.get(i) != null && 
                ((SQLSearchResults) results.get(i)).hasNext();
        }

        return hasNext;
    }

   /**
    * Move past the next entry in the search. 
    * 
    *  @exception DataStoreException Thrown if there is a
    *  failure communicating with the underlying data store.
    *  @exception NoSuchEntryException Thrown if there are no more elements.
    */
    public void skip() 
        throws DataStoreException, NoSuchEntryException {

          // Same advancing rule as next: exhausted sets are passed over recursively, and with no
          // set left NoSuchEntryException is thrown.
          if(current != null) {
              if(current.hasNext()) {
                  current.skip();
              } else {
                  this.nextCurrent();
                  this.skip();
              }
          }
          else
              throw new NoSuchEntryException(
                  "There are no more elements in this SearchResuls");
    }

}
