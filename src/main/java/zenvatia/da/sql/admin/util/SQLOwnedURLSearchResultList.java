package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLOwnedURL;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLOwnedURLSearchResultList is the SQL implementation of a class which
 * presents OwnedURLs as a search result list.
 */
public class SQLOwnedURLSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of OwnedURLs as SQLs results of the given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLOwnedURLSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // When buffering fails, the superclass constructor abandons the results and frees the
        // connection, then rethrows. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each URL is built with the list's own connection rather than one per row.
        return new SQLOwnedURL(sqlFactory, connection, sqlEntry);
    }
}
