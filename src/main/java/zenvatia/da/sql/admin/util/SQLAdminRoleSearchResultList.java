package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeRole;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLAdminRoleSearchResultList is the SQL implementation of a class which
 * presents AdministrativeRoles as a search result list.
 */
public class SQLAdminRoleSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of AdministrativeRoles as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLAdminRoleSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // If buffering in the superclass constructor fails, it frees the connection and abandons
        // the results before rethrowing. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each role is built with the list's shared connection rather than one opened per row.
        return new SQLAdministrativeRole(
            sqlFactory, connection, sqlEntry
        );
    }
}
