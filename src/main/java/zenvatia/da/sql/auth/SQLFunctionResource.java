/*
 * Builds a FunctionResource from a resource row. The owning resource group is either looked up by
 * the row's APP_ID or supplied by the caller, and its name becomes the application name.
 * getPropertiesFromEntry then copies the function name, the allow-before-deny flag and the
 * description from the same row.
 */
package zenvatia.da.sql.auth;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLFunctionResource extends FunctionResource {

protected SQLFactory sqlFactory			= null;
protected ResourceGroup resourceGroup	= null;

protected
SQLFunctionResource(SQLFactory sqlFactory) {
	this.sqlFactory		= sqlFactory;
}

public
SQLFunctionResource(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
	this(sqlFactory);
	this.uid							= (UniqueIdentifier)(entry.getUniqueIdentifier());
	UniqueIdentifier resourceGroupUID	= (UniqueIdentifier)entry.getAttributeValue("APP_ID");
	// The group comes from the factory, and the cast on the next line requires it to be an
	// SQLResourceGroup, otherwise a ClassCastException is thrown.
	this.resourceGroup					= sqlFactory.getResourceGroupFactory().getResourceGroupByUniqueIdentifier(resourceGroupUID);

	this.applicationName				= ((SQLResourceGroup)resourceGroup).getName();
	getPropertiesFromEntry( connection, entry );
}

/**
 * For callers that already hold the group, this skips the factory lookup and the APP_ID column;
 * the group must still be an SQLResourceGroup for the cast.
 */
public
SQLFunctionResource(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry, ResourceGroup resourceGroup)
		throws DataStoreException, NoSuchEntryException {
	this(sqlFactory);
	this.uid				= (UniqueIdentifier)(entry.getUniqueIdentifier());
	this.resourceGroup		= resourceGroup;
	this.applicationName	= ((SQLResourceGroup)resourceGroup).getName();
	getPropertiesFromEntry( connection, entry );

}

protected void
getPropertiesFromEntry( SQLConnection connection, SQLEntry entry ) throws DataStoreException {

// these are the only three items (name, policyAllowBeforeDeny, description)
// taken from the resource table.
	this.functionName				   	= (String)entry.getAttributeValue("NAME");
	// Delegates to SQLResource so function resources, URL resources and resource groups all read
	// ALLOW_BEFORE_DENY the same way.
	this.policyAllowBeforeDeny			= SQLResource.getPolicyAllowBeforeDeny( connection, entry );
	this.description					= (String)entry.getAttributeValue("DESCRIPTION");
}

}
