package zenvatia.da.sql.auth.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLWebServer;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * Special search result list for SQLWebServer objects.
 *
 */
public class SQLWebServerSearchResultList extends SQLSearchDeferredLoadList {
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
    public SQLWebServerSearchResultList(final SQLFactory factory, final SQLConnection connection,
                                        final SQLSearchResults results) throws DataStoreException, NoSuchEntryException {
        super(factory, connection, results);
    }

    /**
     * Return the SQLEntry as a SQLWebServer.
     *
     * @param entry
     *
     * @return the new SQLWebServer object
     *
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    protected Object sqlEntryToObject(final SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        // Unlike the group and user lists, each web server is also handed the list's connection,
        // the one getWebServers() passed in.
        return new SQLWebServer(this.sqlFactory, this.connection, entry);
    }
}
