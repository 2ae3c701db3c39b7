package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLPropertyDefinition;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * An SQLPropDefSearchResultList is the SQL implementation of a class which
 * presents PropDef as a search result list.
 */
public class SQLPropDefSearchResultList
    extends SQLSearchDeferredLoadList
{
    /**
     * Constructs a new list of PropertyDefinitions as SQLs results of the
     * given result set.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLPropDefSearchResultList
    (
        SQLFactory sqlFactory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    )
        throws DataStoreException, NoSuchEntryException {
        // When buffering fails, the superclass constructor frees the connection and abandons the
        // results before rethrowing. Callers must not free them again.
        super(sqlFactory, connection, sqlRs, clientUser);
    }

    protected Object sqlEntryToObject (SQLEntry sqlEntry)
        throws DataStoreException, NoSuchEntryException {
        // Each definition is built with the list's own connection rather than a new one per row.
        return new SQLPropertyDefinition(
            sqlFactory, connection, sqlEntry
        );
    }
}
