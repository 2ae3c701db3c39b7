package zenvatia.da.sql.auth;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * PropertyDefinition based on an JDBC SQL.
 */
public class SQLPropertyDefinition extends PropertyDefinition {

    /**
     * The factory.
     */
protected SQLFactory sqlFactory = null;

protected
	SQLPropertyDefinition( SQLFactory sqlFactory ) {
		this.sqlFactory			= sqlFactory;
	}

/**
 * Construct a <code>SQLPropertyDefinition</code> with the
 * specified SQLEntry.
 *
 * @param sqlFactory factory for this object instance.
 * @param connection SQL connection used to initialize
 *		this object.
 * @param entry SQLEntry to retrieve property definition infomation.
 */
public
SQLPropertyDefinition(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {

	this( sqlFactory );

	uid						= (UniqueIdentifier)(entry.getUniqueIdentifier());
	this.name				= (String)entry.getAttributeValue( "NAME" );
	// EXPORTABLE_STATE must be non-null. EXTERNAL_STATE may be null, which is read as not
	// external.
	this.isExportable		= ((Boolean)entry.getAttributeValue( "EXPORTABLE_STATE" )).booleanValue();

	if ( entry.getAttributeValue( "EXTERNAL_STATE" ) == null) {
			this.isExternal	= false;
	} else {
			this.isExternal	= ((Boolean)entry.getAttributeValue( "EXTERNAL_STATE" )).booleanValue();
	}

	// PROVIDER_NAME is read only for external definitions and must be present then. Otherwise
	// providerName keeps its inherited value.
	if ( isExternal ) {
		providerName	= (String)entry.getAttributeValue( "PROVIDER_NAME" );
		providerName	= providerName.intern();
	}

	definitionType		= (String)entry.getAttributeValue( "DEF_TYPE_NAME" );
	// DEF_TYPE_NAME must be non-null. Interning lets all definitions of one type share a single
	// String.
	definitionType		= definitionType.intern();

	String	entityClassName	= (String)entry.getAttributeValue( "OWNER_TYPE" );

	try {
		entityClass	= EntityClass.getEntityClass( entityClassName );
	}
	catch( InvalidTypeException e ) {
		// An unknown OWNER_TYPE name is reported as DataStoreException with the original message.
		throw new DataStoreException( e.getLocalizedMessage() );
	}
}

}
