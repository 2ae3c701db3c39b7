/*
 * Stores a web server definition as one SQL row, with the hostname and port folded into a single
 * URLPREFIX column on write and split back out of it on read. One constructor builds a new,
 * unsaved server and another rebuilds one from a stored entry; the isNew flag they set decides
 * whether persistToStore creates or updates the row. persistToStore checks required fields and
 * uniqueness before it borrows a connection from the factory, and both store methods free that
 * connection in a finally block.
 */
package zenvatia.da.sql.admin;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.admin.factory.SQLWebServerFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

public class SQLWebServer extends WebServer {

    protected SQLFactory sqlFactory = null;

    /**
     * Shared by both public constructors; isNew is later read by persistToStore to choose between
     * create and update.
     */
    protected SQLWebServer(SQLFactory sqlFactory, boolean isNew) {
	this.sqlFactory = sqlFactory;
	this.isNew = isNew;
    }

    /**
     * The public state is the inverse of the group's default-private flag. Protocol prefix and
     * manufacturer are not set here, so persistToStore throws IncompleteDataException until
     * callers set them.
     */
    public SQLWebServer(SQLFactory sqlfactory, AdministrativeGroup administrativeGroup,
		     String name, String hostname, int port, UniqueIdentifier uid) throws DataStoreException {
		this(sqlfactory, true);

		this.uid = uid;
		this.administrativeGroup = administrativeGroup;
		this.administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
		this.name.setInitialValue(name);
		this.hostname.setInitialValue(hostname);
		this.port.setInitialValue(new Integer(port));
		this.publicState = !administrativeGroup.isDefaultPrivate();
    }

    /**
     * The admin group UID is read straight from ADMIN_GROUP_ID, and hostname and port are both
     * parsed out of the one stored URLPREFIX value.
     */
    public SQLWebServer(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry)
		throws DataStoreException {
	this(sqlFactory, false);

	uid = entry.getUniqueIdentifier();
	administrativeGroupUID = (SQLUniqueIdentifier)entry.getAttributeValue("ADMIN_GROUP_ID");

	name.setInitialValue((String)entry.getAttributeValue("NAME"));
	description.setInitialValue((String)entry.getAttributeValue("DESCRIPTION"));
	String urlPrefix = (String)entry.getAttributeValue("URLPREFIX");
	hostname.setInitialValue(WebServer.getHostnameFromUrlPrefix(urlPrefix));
	port.setInitialValue(new Integer(WebServer.getPortFromUrlPrefix(urlPrefix)));
	manufacturer.setInitialValue((String)entry.getAttributeValue("MANUFACTURER"));

	publicState = SQLOwnableObject.getPublicState(entry);

	if (Debug.isActive())
	    Debug.println("SQLWebServer: WebServer (Name=\"" + name.getStringValue() + "\") AdministrativeGroupID: " + administrativeGroupUID.toString());
    }

    /**
      * Writes the information contained by this <code>WebServer</code>
      * instance to the data store.  A new web server definition is added to
      * the data store; an existing definition is updated.
      *
      * @exception  DataStoreException Thrown to indicate that an error occured
      *                                accessing or updating the data store.
      * @exception  DuplicateEntryException Thrown if this entity being persisted
      *                                     had a field which required
      *                                     uniqueness but is not unique.
    */

    public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException
    {
	// All five fields must be set before any store access; description is the only optional value
	// written.
	if (!name.isSet() || !protocolPrefix.isSet() || !hostname.isSet() || !port.isSet() || !manufacturer.isSet()) {
	    throw new IncompleteDataException("A required field was not specified for the WebServer.");
	}

	// The name lookup runs only when name.hasChanged() reports a change; clashes the store itself
	// reports are handled by the DuplicateEntryException catch below.
	if (name.hasChanged()) {
	    if (SQLWebServerFactory.doesWebServerExist(sqlFactory, name.getStringValue())) {
		throw new DuplicateEntryException("A " + WebServer.getNameString() + " with the name \""
						  + name.getStringValue() + "\" already exists.");
	    }
	}

	// Hostname and port are checked as a pair, so a change to either one triggers a lookup of the
	// combined value.
	if (hostname.hasChanged() || port.hasChanged()) {
	    if (SQLWebServerFactory.doesWebServerExist(sqlFactory, hostname.getStringValue(), port.getIntValue())) {
		throw new DuplicateEntryException("A " + WebServer.getNameString() + " with hostname \""
						  + hostname.getStringValue() + "\" and port \"" + port
						  + "\" already exists.");
	    }
	}

	// If the full URL Prefix is specified, get rid of it and enforce the hostname+protocolPrefix sanity
	int protocolIndex = hostname.getStringValue().indexOf("://");
	// A hostname that holds a scheme, such as one given as a full URL, is cut down to its host
	// part so the prefix built next does not repeat the protocol.
	if(protocolIndex != -1) {
	    String truncatedHostname = WebServer.getHostnameFromUrlPrefix(hostname.getStringValue());
	    hostname.setValue(truncatedHostname);
	}

	// This combined prefix is the only place hostname, port and protocol are persisted.
	String urlPrefix = WebServer.getUrlPrefix(protocolPrefix.getStringValue(),
						  hostname.getStringValue(), port.getIntValue());

	SQLConnection connection = sqlFactory.getSQLConnection();

	try {
	    SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);

	    entry.addAttributeValue("ADMIN_GROUP_ID", administrativeGroupUID);
	    entry.addAttributeValue("NAME", name.getStringValue());

	    entry.addAttributeValue("URLPREFIX", urlPrefix);
	    if (description.isSet())
		entry.addAttributeValue("DESCRIPTION", description.getStringValue());

	    entry.addAttributeValue("MANUFACTURER", manufacturer.getStringValue());

	    SQLOwnableObject.setPublicState(entry, this.publicState);

	    if (isNew)
		connection.create(entry);
	    else
		connection.update(entry);
	}
	catch(NoSuchEntryException nsee) {
	    // A missing row is reported only on update; for a new server this exception is swallowed
	    // and the method returns normally.
	    if (!isNew) {
		throw new DataStoreException("Attempting to update " + WebServer.getNameString()
					     + " name=\"" + name.getStringValue() + "\" but it does not exist");
	    }
        }
        catch (DuplicateEntryException dee) {
	    // Any duplicate raised by the store is reported against the name, even when the clash came
	    // from another column.
	    throw new DuplicateEntryException(WebServer.getNameString() + " name=\"" + name.getStringValue()
					      + "\" already exists");
        }
	finally
	{
	    connection.free();
	}
    }

    /**
      * Removes the web server entry information from the data store.
      *
      * @exception  DataStoreException Thrown to indicate that an error occured
      *                                accessing information from the data store.
   */

    public synchronized void removeFromStore()
    throws DataStoreException
    {
	SQLConnection connection = sqlFactory.getSQLConnection();
	try {
	    // Deletion is by UID alone; the connection is freed even if the removal throws.
	    SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
	} finally {
	    connection.free();
	}
    }
}
