package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplicationURL;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLApplicationURLSearchResultList is the SQL implementation of a class
 * which presents ApplicationURLs as a search result list.
 */
public class SQLApplicationURLSearchResultList
extends SQLSearchDeferredLoadList {
    /**
     * Constructs a new list of ApplicationURLs as SQLs results of the given
     * result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLApplicationURLSearchResultList(SQLFactory sqlFactory,
                                             SQLConnection connection,
                                             SQLSearchResults sqlRs,
                                             ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException {
        // When buffering fails, the superclass constructor abandons the results and frees the
        // connection, then rethrows. The caller must not free the connection a second time.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject(SQLEntry sqlEntry)
    throws DataStoreException, NoSuchEntryException {
        // Each URL is built with the list's own connection, not one opened per row.
        return new SQLApplicationURL(sqlFactory, connection, sqlEntry);
    }
}
