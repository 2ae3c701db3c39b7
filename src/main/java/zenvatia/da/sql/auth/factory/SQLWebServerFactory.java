package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLWebServer;
import zenvatia.da.sql.auth.util.SQLWebServerSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * The SQL implementation of the WebServerFactory.
 *
 */
public class SQLWebServerFactory implements WebServerFactory {
    /**
     * Shared by every SQLWebServer this factory and its result lists create.
     */
    private SQLFactory sqlFactory = null;

    /**
     * Constructor.
     *
     * @param sqlFactory the SQLFactory object
     */
    public SQLWebServerFactory(final SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Return the WebServer for the given UniqueIdentifier.
     *
     * @param uid the key identifying the WebServer
     *
     * @return the WebServer
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data with the given UniqueIdentifier exists
     */
    public WebServer getWebServerByUniqueIdentifier(final UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // A null uid fails this check too and is reported as the wrong store type.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("WebServer UniqueIdentifier not of type SQLUniqueIdentifier");
        }

        HashMap query = new HashMap(2);
        query.put("ID", uid);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            SQLEntry entry = connection.get(UniqueIdentifier.WEBSERVER, query);

            // Freed whether the lookup returns or throws; the web server is built before the
            // connection is released.
            return new SQLWebServer(this.sqlFactory, connection, entry);
        } finally {
            connection.free();
        }
    }

    /**
     * Return the WebServer with the given name.
     *
     * @param name the name to search for
     *
     * @return the WebServer
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data matching the name were found
     */
    public WebServer getWebServerByName(final String name) throws DataStoreException, NoSuchEntryException {
        HashMap query = new HashMap(2);
        query.put("NAME", name);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            // Uses the same code, WEBSERVER, as the lookup by id, with NAME in place of ID as the
            // key.
            SQLEntry entry = connection.get(UniqueIdentifier.WEBSERVER, query);

            return new SQLWebServer(this.sqlFactory, connection, entry);
        } finally {
            connection.free();
        }
    }

    /**
     * Return all known WebServers.
     *
     * @return a list of WebServers
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data matching the query were found
     */
    public List getWebServers() throws DataStoreException, NoSuchEntryException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        SQLSearchResults results = null;

        try {
            // Passing null applies no filter, so all web servers are read.
            results = connection.getWebServers(null);
        } catch (DataStoreException e) {
            // The connection is freed here only when the query fails. On success it belongs to the
            // returned list.
            connection.free();

            throw e;
        }

        // The list's constructor frees the connection itself if buffering fails.
        return new SQLWebServerSearchResultList(this.sqlFactory, connection, results);
    }
}
