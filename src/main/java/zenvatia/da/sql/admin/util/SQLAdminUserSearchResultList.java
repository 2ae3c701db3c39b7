package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeUser;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLAdminUserSearchResultList is the SQL implementation of a class which
 * presents AdministrativeUsers as a search result list.
 */
public class SQLAdminUserSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of AdministrativeUsers as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLAdminUserSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // A failure while buffering frees the connection in the superclass constructor and is
        // rethrown. The caller owns nothing afterwards.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Unlike most lists, no connection is passed. The user is built from sqlFactory and the
        // entry alone.
        return new SQLAdministrativeUser(sqlFactory, sqlEntry);
    }
}
