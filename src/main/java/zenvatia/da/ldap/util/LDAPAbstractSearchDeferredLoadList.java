package zenvatia.da.ldap.util;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.AbstractKeyedObjectDeferredLoadList;
import zenvatia.util.debug.Debug;

/**
 An abstraction of the deferred loading list applied to LDAP
 searches.  Essentially, you implement the ldapEntryToObject(...)
 method and you get objects from the LDAPSearchResults object for free.
 */

public abstract class LDAPAbstractSearchDeferredLoadList extends AbstractKeyedObjectDeferredLoadList {
  // Have to keep local access for caching
  protected String searchFilter = null;
  /**
   * Unqualified LDAPConnection and LDAPSearchResults are this package's types, not the netscape
   * ones.
   */
  protected LDAPConnection connection = null;

  // We write to it
  protected LDAPSearchResults searchResults = null;

  // Search stuff
  protected LDAPSearchConstraints constraints = null;

  protected boolean typesOnly = false;
  protected String[] attrs = null;

  /**
   * Count of entries already handed out. issueSearch skips this many on a reissued search.
   */
  protected int lastResultIndex = 0;

  protected LDAPAbstractSearchDeferredLoadList() {
  }

  /**
   Create a new load list instance with the specified connection and
   search filter

   @param connection LDAPConnection to execute the search over
   @param searchFilter Filter to evaluate
   */
  public LDAPAbstractSearchDeferredLoadList(LDAPConnection connection, String searchFilter) throws DataStoreException, NoSuchEntryException {
    this.connection = connection;
    this.searchFilter = searchFilter;
    // When this check fails, nothing is searched yet and bufferData must be called later.
    if (hasSufficientOptionalParameters()) {
      bufferData();
    }
  }

  /**
   Sets up, and performs the first search to hold the search results.
   */
  public void bufferData() throws DataStoreException, NoSuchEntryException {
    if (Debug.isActive()) {
      Debug.println("Executing initial search");
    }

    // Construct search constraints
    constraints = new LDAPSearchConstraints();

    // Only one page at a time
    constraints.setBatchSize(resultPageSize);

    // No timeout always, no max results
    constraints.setTimeLimit(0);
    constraints.setMaxResults(0);
    // Derived class implements
    modifySearchConstraints(constraints);

    // Update it in case it was modified
    resultPageSize = constraints.getBatchSize();

    // Execute issue search
    issueSearch();

    // Runs after issueSearch, since getNextObjectKey reads searchResults.
    super.bufferData();
  }

  /**
   Resets the search results, so you can get them from the beginning
   again.

   @throws DataStoreException if there is an error communicating
   with the store (such as the store is unavailable)
   */
  protected void rewind() throws DataStoreException, NoSuchEntryException {
    // Reset before issueSearch, or the new search would skip entries already seen.
    lastResultIndex = 0;
    // The old search is abandoned before the new one is issued on the same connection.
    abandonSearch();
    issueSearch();
  }

  /**
   Derived class override this method to modify the search
   constraints, which are initially set to

   <ul>
   <li>Batch size same as specified at construction time
   <li>No time limit
   <li>No max results
   </ul>

   @param constraints A new LDAPSearchConstraints object
   initialized to the state specified above
   */
  protected void modifySearchConstraints(LDAPSearchConstraints constraints) throws DataStoreException {
  }

  /**
   Given an LDAPConnection, calls search and returns the LDAPSearchResults.

   @param connection An LDAPConnection to search over
   */
  protected LDAPSearchResults search(LDAPConnection connection) throws DataStoreException {
    try {
      // NoSuchEntryException is converted, so callers of search see only DataStoreException.
      return connection.search(searchFilter, attrs, typesOnly, constraints);
    } catch (NoSuchEntryException e) {
      throw new DataStoreException(e.getLocalizedMessage());
    }
  }

  /**
   Sets searchResults to the search results from search and advances
   to the last seen index.
   */
  protected void issueSearch() throws DataStoreException {
    searchResults = search(connection);
    try {
      // Replays the seen entries. With lastResultIndex 3, three entries are read and dropped, so
      // the next key is the fourth entry.
      for (int i = 0; i < lastResultIndex; i++) {
        // Don't let the set size shrink
        if (!searchResults.hasNext()) {
          throw new DataStoreException(new StringBuffer().append("Search results set changed size, expected ").append(lastResultIndex).append(" entries, found ").append(i).toString());
        }

        searchResults.next();
      }
    }

    // Free up the connection
    catch (DataStoreException ex) {
      // On a size mismatch the connection is freed and nulled, and this list cannot search again.
      disposeStoreHandle();
      throw new DataStoreException(ex.getLocalizedMessage());
    }
  }


  /**
   Return the next available entry from the search results, used as
   the object key.

   @return Next LDAPEntry from the search results.
   */
  protected Object getNextObjectKey() throws NoSuchEntryException, DataStoreException {
    LDAPEntry entry = null;

    if (searchResults.hasNext()) {
      entry = searchResults.next();
      if (Debug.isActive()) {
        Debug.println(new StringBuffer().append("LDAPSearchDeferredLoadList.getNextObjectKey: Fetched entry: ").append(entry).append(", so far ").append(lastResultIndex + 1).append(" results fetched").toString());
      }

      // Counted only after an entry was actually read.
      lastResultIndex++;
    } else {
      // The end of results is signalled by this exception, never by a null key.
      throw new NoSuchEntryException("No more entries for search");
    }

    return entry;
  }

  /**
   Derived classes override this method to convert LDAPEntry objects
   to some object of interest.

   @param connection LDAPConnection to the object store.
   @param entry An LDAPEntry object returned from an LDAP search.
   @return The converted LDAPEntry converted into some object
   of interest to the caller.
   @throws NoSuchEntryException If this instance refers to a
   remote object, and it cannot be found, this exception
   is thrown.
   @throws DataStoreException This exception is thrown
   if for some reason the entry cannot be converted.
   */
  protected abstract Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry) throws DataStoreException, NoSuchEntryException;

  /**
   Fetches the object as encapsulated by key from the data store.
   Concrete subclasses of this class override this method so that you
   can access of the object's values defined in the object store.

   @param key An object key to be directly resolved.
   @return An object of interest fetched from the store.
   @exception DataStoreException A fatal error has occurred.
   @exception NoSuchEntryException The object cannot be found in the
   store.
   */
  protected Object loadObjectFromStore(Object key) throws DataStoreException, NoSuchEntryException {
    // The key must be an LDAPEntry, as produced by getNextObjectKey.
    return (ldapEntryToObject(connection, (LDAPEntry) key));
  }

  /**
   Destroys the search, if this hasn't happened already.
   */
  protected void abandonSearch() throws DataStoreException {
    // Nulling searchResults makes repeated calls no-ops.
    if (connection != null && searchResults != null) {
      searchResults.abandon();
      searchResults = null;
    }
  }


  /**
   Performs the abandon search function (LDAPSearchResults.abandon(..)),
   frees the connection, and sets the connection field to null.
   */
  public void disposeStoreHandle() throws DataStoreException {
    if (connection != null) {
      // Must run while connection is still non-null; abandonSearch does nothing otherwise.
      abandonSearch();
      connection.free();
      connection = null;
    }
  }
}
