/*
 * Builds a ResourceGroup from an application row. The same constructor also loads the
 * application's property definitions, querying through a connection and wrapping each result row
 * in an SQLPropertyDefinition.
 */
package zenvatia.da.sql.auth;

import java.util.LinkedList;

import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

public class SQLResourceGroup extends ResourceGroup {

	protected SQLFactory sqlFactory = null;

protected
SQLResourceGroup( SQLFactory sqlFactory ) {
	this.sqlFactory		= sqlFactory;
}

public
SQLResourceGroup(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {

	this(sqlFactory);
	
	this.uid				= (UniqueIdentifier)entry.getUniqueIdentifier();
	this.name				= (String)entry.getAttributeValue("NAME");
	this.policyAllowBeforeDeny	= SQLResource.getPolicyAllowBeforeDeny( connection, entry );

// load the application's property definitions from the database
	SQLConnection conn							= null;
	SQLEntry rsentry							= null;
	SQLSearchResults	rs						= null;

	// The list is filled only while it is still null, so a list that is already populated is left
	// as it is.
	if ( null == propDefList ) {
		propDefList		= new LinkedList();

		// a blocked connection cannot be reused; use a separate one
		if ( connection.isConnectionBlocked() ) {
			// A fresh connection is taken from the factory when the given one is blocked, and the
			// finally block frees it.
			conn	= this.sqlFactory.getSQLConnection();
		}
		else {
			conn	= connection;
		}

	try {
		rs	= conn.getPropertyDefinitionForApplication( entry.getUniqueIdentifier(), null );
		while ( rs.hasNext() ) {
			rsentry			= rs.next();
			propDefList.add( new SQLPropertyDefinition(sqlFactory, conn, rsentry) ) ;
		}

	} finally {
		if ( null != rs ) {
			// Abandon runs even when building a definition throws, before the exception leaves the
			// constructor.
			rs.abandon();
		}

		// Re-checks the blocked flag to tell whether conn came from the factory, so the caller's
		// own connection is never freed here.
		if ( connection.isConnectionBlocked() && (conn != null)) {
			conn.free();
		}
	}
	}	// if null

}

/**
 * SQLFunctionResource reads this to fill its application name.
 */
public String	getName()		{ return name; }

}
