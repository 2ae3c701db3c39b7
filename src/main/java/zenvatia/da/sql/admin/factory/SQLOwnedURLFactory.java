package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.OwnedURLFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLOwnedURL;
import zenvatia.da.sql.admin.util.SQLOwnedURLSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 *
 * This class implements the built-in OwnedURL factory for SQL databases.
 */
public class SQLOwnedURLFactory implements OwnedURLFactory {

	private SQLFactory sqlFactory = null;


	/**
	 * All data access goes through sqlFactory. It is not checked for null here, so a null factory
	 * fails at the first call that needs a connection or an identifier.
	 */
	public SQLOwnedURLFactory(SQLFactory sqlFactory) throws DataStoreException {
		this.sqlFactory = sqlFactory;
	}

        /**
        * This function creates a new OwnedURL.
        * The create operation does not store the object to disk.
        * The caller must call OwnedURL.save() to store the object.
        * @param owner AdministrativeGroup that is the owner of the new OwnedURL.
        * @param webServer WebServer of which the new OwnedURL will be a part.
        * @param uri URI that describes the new OwnedURL.
        * @return A new OwnedURL object that is not yet a part of the data store.
        * @throws DuplicateEntryException If the new OwnedURL violates the principle of
        *                                 uniqueness.
        * @throws DataStoreException General datastore error.
        */
	public OwnedURL createOwnedURL(AdministrativeGroup owner, WebServer webServer, String uri)
		throws DataStoreException, DuplicateEntryException { 

		// The cast assumes the web server's identifier comes from the SQL store. Any other
		// identifier type throws ClassCastException before a query runs.
		SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();

		// Uniqueness is per web server and URI, so the same URI under a different web server
		// passes this check. If more than one stored entry matches, doesOwnedURLExist throws
		// DataStoreException instead of returning true.
		if (doesOwnedURLExist(sqlFactory, webServerUID, uri)) 
			throw new DuplicateEntryException(OwnedURL.getNameString() + " \"" + uri + "\" belonging to " + 
							WebServer.getNameString() + " \"" + webServer.getName() + "\" already exists.");
		if ( Debug.isActive() ) Debug.println("SQLOwnedURLFactory.createOwnedURL: " + webServerUID.toString());
        	// The OWNED_URL here is the same class value every lookup in this factory passes to the
        	// connection. New identifiers and queries must keep it in step.
        	UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.OWNED_URL);
		return new SQLOwnedURL(sqlFactory, owner, webServer, uri, id);
	}

        /**
        * This function retrieves a OwnedURL from the data store with its unique identifier.
        * @param id A UniqueIdentifier for the target OwnedURL.
        * @return A OwnedURL object from the data store.
        * @throws NoSuchEntryException If there is no OwnedURL in the datastore
        *                              that matches the specified id.
        * @throws DataStoreException General datastore error.
        */
	public OwnedURL getOwnedURLByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException {

		// A null id also fails instanceof. It is rejected with InvalidStoreTypeException before
		// any connection is taken.
		if (! (id instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("OwnedURL UniqueIdentifier not of type SQLUniqueIdentifier");
		}
		HashMap query = new HashMap();
		query.put("ID", id);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to propagate upwards.
			SQLEntry entry = 
			connection.get(UniqueIdentifier.OWNED_URL, query);
			// The object is built from the entry while the connection is still held. free() runs
			// afterwards on success and failure alike.
			return new SQLOwnedURL(sqlFactory, connection, entry);
		} finally {
			connection.free();
		}
	}

	/**
	 * Matches on both WEB_SERVER_ID and URI. get() yields a single entry; no match throws
	 * NoSuchEntryException and several throw MultipleResultsException, and each caller decides how
	 * to report these.
	 */
	protected static SQLEntry searchForOwnedURLByURI(SQLConnection connection, SQLUniqueIdentifier webServerUID, String uri)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException {

		HashMap query = new HashMap();
		query.put("WEB_SERVER_ID", webServerUID);
		query.put("URI", uri);
		return connection.get(UniqueIdentifier.OWNED_URL, query);
	}

        /**
        * This function retrieves a OwnedURL from the data store with its URI and WebServer.
        * @param webServer WebServer to which the OwnedURL belongs
        * @param uri Full URI of this OwnedURL.
        * @return A OwnedURL object from the data store.
        * @throws NoSuchEntryException If there is no OwnedURL in the datastore with that URI.
        * @throws DataStoreException General datastore error.
        */
	public OwnedURL getOwnedURLByURI(WebServer webServer, String uri)
		throws DataStoreException, NoSuchEntryException {

		SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to percolate upwards.

			SQLEntry entry = searchForOwnedURLByURI(connection, webServerUID, uri);
			return new SQLOwnedURL(sqlFactory, connection, entry, webServer);
		} catch (MultipleResultsException exc) {
			// The interface method declares only DataStoreException and NoSuchEntryException, so
			// an ambiguous lookup is reported as a general store error.
			throw new DataStoreException(exc.toString());
		} finally {
			connection.free();
		}
	}


        /**
        * Checks if the data store contains a OwnedURL with the given URI.
        * @param sqlFactory A factory from which to retrieve a SQLConnection to execute the query
        * @param webServerUID UniqueIdentifier of the WebServer the OwnedURL belongs to.
        * @param uri URI of the target OwnedURL.
        * @return true if the data store contains the OwnedURL, false otherwise.
        * @throws DataStoreException General datastore error.
	*/
	public static boolean doesOwnedURLExist(SQLFactory sqlFactory, 
			SQLUniqueIdentifier webServerUID, String uri)
		throws DataStoreException {

		SQLConnection connection = sqlFactory.getSQLConnection();
		// Each call takes and frees its own connection, so this static check needs no connection
		// from the caller. Only the NoSuchEntryException path reaches the return false below.
		try {
			// Try to find the attempted URI in the database.
			searchForOwnedURLByURI(connection, webServerUID, uri);

			// Since this didn't throw a NoSuchEntryException,
			// we know that an entry with this URI exists.
			return true;
		} catch (MultipleResultsException mre) {
			throw new DataStoreException("The " + ApplicationURL.getNameString() + 
				" with URI " + "\"" + uri + "\" represents multiple entries.");
		} catch (NoSuchEntryException nse) {
			// do nothing.
		} finally {
			connection.free();
		}
		return false;
	}

        /**
        * Lists all OwnedURLs that belong to a given AdministrativeGroup.
        * @param administrativeGroup AdministrativeGroup that owns the desired OwnedURLs.
        * @param clientUser Client that is using the data stores
        * @return A List containing some OwnedURLs
        * @throws NoSuchEntryException If there are no OwnedURLs in the data store
        *                              that are owned by that AdministrativeGroup
        */
	public List getOwnedURLsForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		// On success the connection is not freed here. It is handed to SQLOwnedURLSearchResultList
		// with the open results, and it is freed here only when the query itself throws.
		SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
		SQLUniqueIdentifier adminGroupUID = (SQLUniqueIdentifier)administrativeGroup.getUniqueIdentifier();
		SQLSearchResults rs = null;
		try {
			// The client's sort control is passed as is; the property-definition lists filter
			// theirs through verifySortControl.
			rs = connection.getForAdminGroup(UniqueIdentifier.OWNED_URL,
		                adminGroupUID, clientUser.getSortControl());
		} catch (DataStoreException e) {
			connection.free();
			throw e;
		}
		return new SQLOwnedURLSearchResultList(sqlFactory, connection, rs, clientUser);
	}


        /**
        * Lists all OwnedURLs that belong to a given WebServer.
        * @param webServer WebServer that owns the desired OwnedURLs.
	* @param clientUser Client that is using the data stores
        * @return A List containing some OwnedURLs.
        * @throws NoSuchEntryException If there are no OwnedURLs in the data store
        *                              that belong to that WebServer
        */
	public List getOwnedURLsForWebServer(WebServer webServer, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
		SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();
		SQLSearchResults rs = null;
		HashMap query = new HashMap();
		query.put("WEB_SERVER_ID", webServerUID);
		try {
			// A search on WEB_SERVER_ID alone covers every OwnedURL of that server. As with the
			// admin-group list, the connection stays with the returned list.
			rs = connection.search(UniqueIdentifier.OWNED_URL, query);
		} catch (DataStoreException e) {
			connection.free();
			throw e;
		}
		return new SQLOwnedURLSearchResultList(sqlFactory, connection, rs, clientUser);
	}

}
