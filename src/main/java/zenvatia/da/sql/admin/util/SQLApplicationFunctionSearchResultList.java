package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplicationFunction;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLApplicationFunctionSearchResultList is the SQL implementation of a class which
 * presents ApplicationFunctions as a search result list.
 */
public class SQLApplicationFunctionSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of ApplicationFunctions as SQLs results
     * of the given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLApplicationFunctionSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // If the superclass constructor fails while buffering, it abandons the results and frees
        // the connection before rethrowing. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each function is built with the list's own connection rather than a new one per row.
        return new SQLApplicationFunction(
            sqlFactory, connection, sqlEntry
        );
    }
}
