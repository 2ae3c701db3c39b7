package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLPasswordPolicy;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLPasswordPolicySearchResultList is the SQL implementation of a class which
 * presents PasswordPolicies as a search result list.
 */
public class SQLPasswordPolicySearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of PasswordPolicies as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLPasswordPolicySearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // On a buffering failure, the superclass constructor abandons the results and frees the
        // connection before rethrowing. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each policy is built with the list's shared connection rather than one opened per row.
        return new SQLPasswordPolicy(sqlFactory, connection, sqlEntry);
    }
}
