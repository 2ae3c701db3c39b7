package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLURLResource;
import zenvatia.da.sql.auth.SQLWebServer;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.da.util.DisposeUtils;

/**
 * The SQL implementation of the URLResourceFactory.
 *
 */
public class SQLURLResourceFactory implements URLResourceFactory {
    /**
     * Shared by every SQLURLResource this factory creates.
     */
    private SQLFactory sqlFactory = null;

    /**
     * Constructor.
     *
     * @param sqlFactory SQLFactory object
     */
    public SQLURLResourceFactory(final SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Return the URLResource for the given UniqueIdentifier.
     *
     * @param uid the key identifying the URLResource
     *
     * @return the URLResource
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data with the given UniqueIdentifier exists
     */
    public URLResource getURLResourceByUniqueIdentifier(final UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // A null uid fails this check as well and is reported as the wrong store type.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("URLResource UniqueIdentifier not of type SQLUniqueIdentifier");
        }

        HashMap query = new HashMap(2);
        query.put("ID", uid);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            SQLEntry entry = connection.get(UniqueIdentifier.APPLICATION_URL, query);

            return new SQLURLResource(this.sqlFactory, connection, entry);
        } finally {
            // Freed whether the lookup returns or throws. The resource has already been built with
            // the connection by then.
            connection.free();
        }
    }

    /**
     * Return the URLResource with the given URI.
     *
     * The given WebServer object is handed on to the new URLResource.
     *
     * @param webServer a WebServer object
     * @param uri the URI of the URLResource
     *
     * @return the URLResource
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data with the given URI exists
     */
    public URLResource getURLResourceByURI(final WebServer webServer, final String uri)
        throws DataStoreException, NoSuchEntryException {
        // The web server must be an SQLWebServer with an SQL identifier; anything else fails with
        // a ClassCastException.
        SQLUniqueIdentifier websvrID = (SQLUniqueIdentifier) ((SQLWebServer) webServer).getUniqueIdentifier();
        HashMap query = new HashMap(4);
        query.put("WEB_SERVER_ID", websvrID);
        // Both keys go into one query, so the same URI under a different web server does not
        // match.
        query.put("URI", uri);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            SQLEntry entry = connection.get(UniqueIdentifier.APPLICATION_URL, query);

            // Passing webServer gives the new resource the caller's object, not a newly loaded
            // one.
            return new SQLURLResource(this.sqlFactory, connection, entry, webServer);
        } finally {
            connection.free();
        }
    }

    /**
     * Return all URLResources for the given WebServer.
     *
     * @param webServer the WebServer to search
     *
     * @return a list of URLResources
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data matching the query were found
     */
    public List getURLResourcesForWebServer(final WebServer webServer)
        throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier websrvID = (SQLUniqueIdentifier) ((SQLWebServer) webServer).getUniqueIdentifier();

        HashMap query = new HashMap(2);
        query.put("WEB_SERVER_ID", websrvID);

        // Every entry becomes a URLResource before the connection is freed. This differs from
        // getWebServers(), which returns a list that keeps the connection.
        LinkedList nonDeferredList = new LinkedList();
        SQLSearchResults results   = null;

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            results = connection.search(UniqueIdentifier.APPLICATION_URL, query);

            while (results.hasNext()) {
                SQLEntry entry = results.next();
                nonDeferredList.add(new SQLURLResource(this.sqlFactory, connection, entry));
            }
        } finally {
            // The results stay null if search() throws.
            if (null != results) {
                results.abandon();
            }

            connection.free();
            // Runs after abandon() and after the connection is freed.
            DisposeUtils.disposeObject(results);
        }

        // An empty result is reported only after cleanup. The message names the server by name and
        // by identifier.
        if (nonDeferredList.size() < 1) {
            throw new NoSuchEntryException(new StringBuffer().append(
                    "There are no URL resources for the given webserver '").append(
                    webServer.getName()).append("' (").append(webServer.getUniqueIdentifier()).append(")").toString());
        }

        return nonDeferredList;
    }
}
