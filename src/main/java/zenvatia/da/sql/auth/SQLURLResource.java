/*
 * Builds a URLResource from a resource row. The web server is either looked up by WEB_SERVER_ID
 * through the factory or supplied by the caller. getPropertiesFromEntry then copies the URI, the
 * allow-before-deny flag and the description from the row.
 */
package zenvatia.da.sql.auth;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLURLResource extends URLResource {

protected SQLFactory sqlFactory			= null;

protected
SQLURLResource( SQLFactory sqlFactory ) {
	this.sqlFactory		= sqlFactory;
}

public
SQLURLResource(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
	this(sqlFactory);

	this.uid							= (UniqueIdentifier)(entry.getUniqueIdentifier());

	UniqueIdentifier	webserverUID	= (UniqueIdentifier)entry.getAttributeValue("WEB_SERVER_ID");

		try {
		// A missing web server is rethrown as DataStoreException, so construction fails rather
		// than leaving webServer unset.
		this.webServer		= this.sqlFactory.getWebServerFactory().getWebServerByUniqueIdentifier(webserverUID);
		} catch (NoSuchEntryException nse) {
			throw new DataStoreException( nse.getLocalizedMessage() );
		}
	getPropertiesFromEntry( connection, entry );
}

/**
 * For callers that already hold the web server; this skips the factory lookup, and the
 * WEB_SERVER_ID column is not read.
 */
public
SQLURLResource(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry, WebServer webServer)
		throws DataStoreException, NoSuchEntryException {
	this(sqlFactory);
	this.uid							= (UniqueIdentifier)(entry.getUniqueIdentifier());
	this.webServer						= webServer;
	getPropertiesFromEntry( connection, entry );
}

protected void
getPropertiesFromEntry( SQLConnection connection, SQLEntry entry ) throws DataStoreException {

// these are the only three items (uri, policyAllowBeforeDeny, description)
// taken from the resource table.

	this.uri					= (String)entry.getAttributeValue("URI");
	// This is the same flag reader that function resources and resource groups use.
	this.policyAllowBeforeDeny	= SQLResource.getPolicyAllowBeforeDeny( connection, entry );
	this.description			= (String)entry.getAttributeValue("DESCRIPTION");

}

}
