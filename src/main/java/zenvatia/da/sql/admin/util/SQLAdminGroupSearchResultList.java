package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeGroup;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLAdminGroupSearchResultList is the SQL implementation of a class which
 * presents AdminGroups as a search result list.
 */
public class SQLAdminGroupSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of AdministrativeGroups as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLAdminGroupSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Children are looked up on a second connection for the clientUser, not on the list's own
        // connection. The group itself is then built with the list's connection.
        SQLConnection childrenConnection = null;
        try {
            // Find children.
            childrenConnection = sqlFactory.getSQLConnection(clientUser);
            // The result of this call is not kept.
            childrenConnection.getAdminGroupChildren(sqlEntry);

            return new SQLAdministrativeGroup(
                sqlFactory, connection, sqlEntry
            );
        }
        finally {
            // This is null when getSQLConnection throws before assignment. Otherwise the
            // connection is freed even if building the group fails.
            if (childrenConnection != null) {
                childrenConnection.free();
            }
        }
    }
}
