package zenvatia.da.sql.admin;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.admin.factory.SQLOwnedURLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

/**
 * SQL implementation for OwnedURL.
 *
 */
public class SQLOwnedURL extends OwnedURL {
	/** SQL Factory associated with this OwnedURL. **/
	protected SQLFactory sqlFactory = null;

	/**
	 * Constructor used by this class to set the initial state.
	 */
	protected SQLOwnedURL(SQLFactory sqlFactory, boolean isNew) {
		// isNew decides whether persistToStore creates a new row or updates an existing one, so
		// every constructor must set it.
		this.sqlFactory = sqlFactory;
		this.isNew = isNew;
	}

	/**
	 * Constructor used by factory.  This constructor will instantiate a new
	 * object but will not persist it.
	 *
	 * @param administrativeGroup Administrative group the new object belongs to.
	 * @param webServer The WebServer this OwnedURL belongs to.
	 * @param uri The URI for this OwnedURL.
	 */
	public SQLOwnedURL(SQLFactory sqlFactory, AdministrativeGroup administrativeGroup,
	    WebServer webServer, String uri, UniqueIdentifier uid) throws DataStoreException {
		// New object: the first persistToStore call creates the entry instead of updating it.
		this(sqlFactory, true);

		this.uid = uid;
		this.administrativeGroup = administrativeGroup;
		// The UID is cached next to the group object because persistToStore writes only the UID,
		// and toString falls back to it when the group object is null.
		this.administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
		this.webServer = webServer;
		this.webServerUID = webServer.getUniqueIdentifier();

		this.uri.setInitialValue(uri);
		// Public state starts as the inverse of the group's default-private flag, so a group that
		// defaults to private yields a non-public URL.
		this.publicState = !administrativeGroup.isDefaultPrivate();
	}

	/**
	 * Constructor used by factory to re-instantiate an already persisted
	 * object.
	 *
	 * @param entry SQLEntry to construct this instance from.
	 */
	public SQLOwnedURL(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry)
	    throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);

		uid = (UniqueIdentifier)entry.getUniqueIdentifier();
		administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
		if (Debug.isActive())
			Debug.println("SQLOwnedURL: OwnedURL (UID=\"" + uid + "\") AdministrativeGroupID: " +
			    administrativeGroupUID.toString());

		// Only the server's UID is loaded here; webServer stays null, so toString prints the UID
		// in its place.
		webServerUID = (SQLUniqueIdentifier)entry.getAttributeValue("WEB_SERVER_ID");

		getPropertiesFromEntry(connection, entry);
	}

	/**
	 * Constructor used by SQLWebServer to re-instantiate an already persisted
	 * object.
	 *
	 * @param entry SQLEntry to construct this instance from.
	 * @param webServer The WebServer this OwnedURL belongs to.
	 */
	public SQLOwnedURL(SQLFactory sqlFactory,
	    SQLConnection connection, SQLEntry entry, WebServer webServer)
	    throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);

		uid = (UniqueIdentifier)entry.getUniqueIdentifier();
		administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
		if (Debug.isActive())
			Debug.println("SQLOwnedURL: OwnedURL (UID=\"" + uid + "\") AdministrativeGroupID: " +
			    administrativeGroupUID.toString());

		// The WEB_SERVER_ID column is not read on this path; the given server's UID is used, so
		// the caller must pass the server that owns this entry.
		webServerUID = webServer.getUniqueIdentifier();
		this.webServer = webServer;

		getPropertiesFromEntry(connection, entry);
	}

	/**
	 * Retrieve properties that are common to both constructors.
	 *
	 * @param entry SQLEntry to construct this instance from.
	 */
	protected void getPropertiesFromEntry(SQLConnection connection, SQLEntry entry)
	    throws DataStoreException {
		uri.setInitialValue((String)entry.getAttributeValue("URI"));
		description.setInitialValue((String)entry.getAttributeValue("DESCRIPTION"));

		publicState = SQLOwnableObject.getPublicState(entry);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Object methods ...
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to persist or update this object to the store.
	 *
	 * @exception DuplicateEntryException Thrown if a OwnedURL with the
	 *   same uri under the same WebServer already exists.
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
		// The URI is required, and this check runs before a connection is taken, so nothing needs
		// freeing on this path.
		if (!uri.isSet())
			throw new IncompleteDataException("The uri was not specified for the OwnedURL.");

		String uriString = uri.getStringValue();

		// Check to be sure name is unique by WebServer
		if (uri.hasChanged()) {
			// Uniqueness is scoped per web server: the same URI may exist under different servers.
			// The lookup runs only when uri.hasChanged() is true.
			if (SQLOwnedURLFactory.doesOwnedURLExist(sqlFactory,
			    (SQLUniqueIdentifier)webServerUID, uriString))
				throw new DuplicateEntryException(OwnedURL.getNameString() + " \"" +
				    uriString + "\" belonging to " + WebServer.getNameString() + " \"" +
				    webServerUID + "\" already exists.");
		}

		SQLConnection connection = sqlFactory.getSQLConnection();

		// The entry is keyed by this object's uid for both create and update.
		SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);
		try {
			SQLOwnableObject.setPublicState(entry, publicState);
			SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);

			entry.addAttributeValue("WEB_SERVER_ID", webServerUID);
			entry.addAttributeValue("URI", uriString);
			// DESCRIPTION is left out of the entry when it is not set.
			if (description.isSet())
				entry.addAttributeValue("DESCRIPTION", description.getStringValue());

			if (isNew)
				// Create entry with the next available uid...
				connection.create(entry);
			else
				// Update an already existing entry by replacing it with the new one...
				connection.update(entry);
		} catch (NoSuchEntryException nsee) {
			// On create, a NoSuchEntryException is swallowed and the method returns normally; only
			// an update turns it into a DataStoreException.
			if (!isNew)
				throw new DataStoreException("Attempting to update URL name=\"" +
				    uri.getStringValue() + "\" but it does not exist");
		} catch (DuplicateEntryException dee) {
			// The store's duplicate error is replaced by one that names the URI.
			throw new DuplicateEntryException("URL name=\"" + uri.getStringValue() +
			    "\" already exists");
		} finally {
			// The connection is released on every path, including the rethrows above.
			connection.free();
		}
	}

	/**
	 * Method to remove this object from the data store.
	 *
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public synchronized void removeFromStore() throws DataStoreException {
		SQLConnection connection = sqlFactory.getSQLConnection();

		try {
			// A missing entry surfaces from this helper as DataStoreException.
			SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
		} finally {
			connection.free();
		}
	}

	/**
	 * Returns a description of this object.
	 */
	public String toString() {
		// toString prefers the loaded group and server objects, otherwise their UIDs; unset URI or
		// description prints "null".
		String string = OwnedURL.getNameString() + ": ";
		if (administrativeGroup == null)
			string += AdministrativeGroup.getNameString() + "=[" + administrativeGroupUID + "]";
		else
			string += AdministrativeGroup.getNameString() + "=[" + administrativeGroup + "]";
		if (webServer == null)
			string += " " + WebServer.getNameString() + "=[" + webServerUID + "]";
		else
			string += " " + WebServer.getNameString() + "=[" + webServer + "]";
		string += " URI=[" + (uri.isSet() ? uri.getStringValue() : "null") + "]";
		string += " Description=[" + (description.isSet() ? description.getStringValue() : "null") + "]";
		string += " PublicState=[" + publicState + "]";

		return string;
	}

}
