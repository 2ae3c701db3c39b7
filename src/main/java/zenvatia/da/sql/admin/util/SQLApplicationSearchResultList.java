package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplication;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLApplicationSearchResultList is the SQL implementation of a class which
 * presents Applications as a search result list.
 */
public class SQLApplicationSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of Applications as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLApplicationSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // Buffering failures are cleaned up in the superclass constructor, which abandons the
        // results and frees the connection. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each application is built with the list's shared connection rather than one opened per
        // row.
        return new SQLApplication(sqlFactory, connection, sqlEntry);
    }
}
