package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLGroup;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLGroupSearchResultList is the SQL implementation of a class which
 * presents Groups as a search result list.
 */
public class SQLGroupSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of Groups as SQLs results of the given result
     * set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLGroupSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // When buffering fails, the superclass constructor frees the connection and abandons the
        // results. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // No connection is passed here. The group is built from sqlFactory and the entry alone.
        return new SQLGroup(sqlFactory, sqlEntry);
    }
}
