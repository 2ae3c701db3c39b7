package zenvatia.da.sql.auth.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLGroup;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * Special search result list for SQLGroup objects.
 *
 */
public class SQLGroupSearchResultList extends SQLSearchDeferredLoadList {
    /**
     * Constructor.
     *
     * @param factory
     * @param connection
     * @param results
     *
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLGroupSearchResultList(final SQLFactory factory, final SQLConnection connection,
                                    final SQLSearchResults results) throws DataStoreException, NoSuchEntryException {
        super(factory, connection, results);
    }

    /**
     * Return the SQLEntry as a SQLGroup.
     *
     * @param entry
     *
     * @return the new SQLGroup object
     *
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    protected Object sqlEntryToObject(final SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        // Unlike SQLWebServerSearchResultList, the group gets only the factory and the entry, not
        // the list's connection.
        return new SQLGroup(this.sqlFactory, entry);
    }
}
