package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLWebServer;
import zenvatia.da.sql.admin.util.SQLWebServerSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * The SQLWebServerFactory is the SQL store specific implementation of
 * WebServerFactory.
 */
public class SQLWebServerFactory implements WebServerFactory {

    private SQLFactory sqlFactory = null;

    /**
     * Constructs a new SQLWebServerFactory.
     */
    public SQLWebServerFactory (SQLFactory factory) {
        sqlFactory = factory;
    }

    @Override
    public WebServer createWebServer (
        AdministrativeGroup owner,
        String name,
        String hostname,
        int port
    ) throws DataStoreException, DuplicateEntryException {
        // Check name.
        if (SQLWebServerFactory.doesWebServerExist(sqlFactory, name)) {
            // The name is checked before the hostname and port, so a request that clashes on both
            // reports the name clash. Each check opens and frees its own connection.
            throw new DuplicateEntryException(
                WebServer.getNameString()
                + " \"" + name + "\" already exists."
            );
        }
        // Check hostname and port.
        if (SQLWebServerFactory.doesWebServerExist(
            sqlFactory, hostname, port
        )) {
            throw new DuplicateEntryException(
                "A "
                + WebServer.getNameString()
                + " with hostname \""
                + hostname
                + "\" and port \""
                + port
                + "\" already exists."
            );
        }

        if (Debug.isActive()) {
            Debug.println(
                "SQLWebServerFactory.createWebServer: "
                + name
            );
        }

        // Uses the same WEBSERVER that every connection call in this class passes. Keep them in
        // step.
        UniqueIdentifier id
            = sqlFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER);

        return new SQLWebServer(
            sqlFactory,
            owner,
            name,
            hostname,
            port,
            id
        );
    }

    @Override
    public WebServer getWebServerByUniqueIdentifier (UniqueIdentifier id)
            throws DataStoreException, NoSuchEntryException {
        // Only SQL identifiers are accepted. A null id also fails instanceof and throws
        // InvalidStoreTypeException, before any connection is taken.
        if (!(id instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException(
                "WebServer UniqueIdentifier not of type" +
                " SQLUniqueIdentifier"
            );
        }
        Map query = new HashMap();
        query.put("ID", id);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry entry = connection.get(UniqueIdentifier.WEBSERVER, query);
            // The SQLWebServer is built while the connection is still open. It is freed only
            // afterwards, in the finally block.
            return new SQLWebServer(sqlFactory, connection, entry);
        }
        finally {
            connection.free();
        }
    }

    /**
     * Searches for the WebServer with the given name.
     *
     * @param connection An SQLConnection in progress.
     * @param name The name of the WebServer to find.
     * @return The SQLEntry associated with the WebServer.
     * @throws DataStoreException
     * @throws MultipleResultsException If the WebServer name is associated
     * with multiple entries.
     * @throws NoSuchEntryException If there is no such WebServer.
     */
    protected static SQLEntry searchForWebServerByName (
        SQLConnection connection,
        String name
    ) throws DataStoreException, MultipleResultsException,
            NoSuchEntryException {
        Map query = new HashMap();
        query.put("NAME", name);
        // The caller owns the connection and must free it; this method never does.
        return connection.get(UniqueIdentifier.WEBSERVER, query);
    }

    @Override
    public WebServer getWebServerByName (String name)
            throws DataStoreException, NoSuchEntryException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry entry = searchForWebServerByName(connection, name);
            return new SQLWebServer(sqlFactory, connection, entry);
        }
        catch (MultipleResultsException mre) {
            throw new DataStoreException(
                "The "
                + WebServer.getNameString()
                + " named \""
                + name
                + "\" represents multiple entries."
            );
        }
        finally {
            connection.free();
        }
    }

    @Override
    public WebServer getWebServerByUrl (String url)
            throws DataStoreException, NoSuchEntryException {
        String urlPrefix = null;
        try {
            // Lookup is by the prefix derived from url, not by the full url.
            urlPrefix = WebServer.getUrlPrefixForUrl(url);
        }
        catch (InvalidDataException ide) {
            // This is converted before a connection is taken, so there is nothing to free here.
            throw new DataStoreException(ide.getLocalizedMessage());
        }

        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            Map query = new HashMap();
            query.put("URLPREFIX", urlPrefix);
            SQLEntry entry = connection.get(UniqueIdentifier.WEBSERVER, query);
            return new SQLWebServer(sqlFactory, connection, entry);
        }
        finally {
            connection.free();
        }
    }

    @Override
    public List getWebServersForAdministrativeGroup (
        AdministrativeGroup adminGroup,
        ClientUser clientUser
    ) throws DataStoreException, NoSuchEntryException {
        // The group's identifier must be an SQLUniqueIdentifier or the cast fails. This happens
        // before the connection is taken.
        SQLUniqueIdentifier adminUID
            = (SQLUniqueIdentifier) adminGroup.getUniqueIdentifier();
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        Map query = new HashMap();
        query.put("ADMIN_GROUP_ID", adminUID);
        try {
            rs = connection.search(UniqueIdentifier.WEBSERVER, query);
        }
        catch (DataStoreException dse) {
            // The connection is freed here only because the search failed. On success, ownership
            // passes to the result list, which frees it if its buffering fails.
            connection.free();
            throw dse;
        }

        return new SQLWebServerSearchResultList(
            sqlFactory, connection, rs, clientUser
        );
    }

    @Override
    public List getWebServers (ClientUser clientUser)
            throws DataStoreException, NoSuchEntryException {
        // clientUser must not be null. It supplies both the connection and the sort order.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        try {
            rs = connection.getWebServers(clientUser.getSortControl());
        }
        catch (DataStoreException dse) {
            // This is the same hand-off as above: the connection is freed here only when the
            // search fails.
            connection.free();
            throw dse;
        }

        return new SQLWebServerSearchResultList(
            sqlFactory, connection, rs, clientUser
        );
    }

    /**
     * Returns true if a WebServer of the given name already exists.
     * This is a static version which uses knowledge of SQL.
     *
     * @param sqlFactory The SQLFactory to use.
     * @param name The name of the WebServer to find.
     * @return True if exists.
     * @throws DataStoreException
     */
    public static boolean doesWebServerExist (
        SQLFactory sqlFactory,
        String name
    ) throws DataStoreException {
        // Returns true for exactly one match and false for none. More than one match throws
        // DataStoreException.
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            try {
                searchForWebServerByName(connection, name);
                return true;
            }
            catch (MultipleResultsException mre) {
                throw new DataStoreException(
                    "The "
                    + WebServer.getNameString()
                    + " named \""
                    + name
                    + "\" represents multiple entries."
                );
            }
            catch (NoSuchEntryException nsee) {
                // Do nothing with it.
            }
            // Reached only through NoSuchEntryException.
            return false;
        }
        finally {
            connection.free();
        }
    }

    /**
     * Returns true if a WebServer with the given hostname and port already
     * exists.
     * This is a static version which uses knowledge of SQL.
     *
     * @param sqlFactory The SQLFactory to use.
     * @param hostname The hostname of the WebServer to find.
     * @param port The port of the WebServer to find.
     * @return True if exists.
     * @throws DataStoreException
     */
    public static boolean doesWebServerExist (
        SQLFactory sqlFactory,
        String hostname,
        int port
    ) throws DataStoreException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // The scheme is fixed to "http", so only the prefix built with that scheme is looked
            // for.
            String urlPrefix
                = WebServer.getUrlPrefix(
                    "http",
                    hostname,
                    port
                );
            Map query = new HashMap();
            query.put("URLPREFIX", urlPrefix);
            connection.get(UniqueIdentifier.WEBSERVER, query);
            return true;
        }
        catch (NoSuchEntryException nsee) {
            // Not an error.
        }
        finally {
            connection.free();
        }
        // Reached only after NoSuchEntryException; the finally block has already freed the
        // connection.
        return false;
    }

}
