/*
 * Builds a SmartRule from one SQL row. The category and operator names become their typed
 * constants, and the property definition the rule tests is fetched through the factory for its
 * name and type. The first non-null value column becomes the comparison value. Lookup failures are
 * rethrown as DataStoreException.
 */
package zenvatia.da.sql.auth;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.SmartRuleOperator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLSmartRule extends SmartRule {

    protected SQLFactory sqlFactory                     = null;
	/**
	 * Read from PROPERTY_DEF_ID; the definition it names is loaded into propertyDefinition during
	 * construction.
	 */
	protected UniqueIdentifier	propertyDefinitionUID	= null;
    protected String            propertyDefinitionType  = null;
    protected PropertyDefinition        propertyDefinition      = null;



protected
    SQLSmartRule(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
}



/**
 * Construct a <code>SmartRule</code> with the specified values.
 */
public
    SQLSmartRule(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {

    this( sqlFactory );

    this.uid					= (UniqueIdentifier)(entry.getUniqueIdentifier());

    try {
            String	name		= (String)entry.getAttributeValue("CATEGORY");
        this.category			= SmartRuleCategory.getSmartRuleCategory( name );
    }
    catch( InvalidTypeException ix ) {
            // An unknown category name is rethrown as DataStoreException carrying the original
            // message.
            throw new DataStoreException( ix.getMessage() );
    }

    try {
        this.operator			= SmartRuleOperator.getSmartRuleOperator( (String)(entry.getAttributeValue("OPERATOR")) );
    }
    catch( InvalidTypeException e ) {
            throw new DataStoreException( e.getLocalizedMessage() );
    }

    // parse out property definition info

    propertyDefinitionUID	= (SQLUniqueIdentifier)entry.getAttributeValue("PROPERTY_DEF_ID");

    try {
        // A missing definition becomes a DataStoreException, so a built rule always has its
        // property name and type.
        propertyDefinition = this.sqlFactory.getPropertyDefinitionFactory().getPropertyDefinitionByUniqueIdentifier(this.propertyDefinitionUID);
        this.propertyDefinitionName        = propertyDefinition.getName();
        this.propertyDefinitionType        = propertyDefinition.getDefinitionType();
    }
    catch( NoSuchEntryException e ) {
        throw new DataStoreException( e.getLocalizedMessage() );
    }

    // iterate in the same order as SQLEntity PROPERTY_COLUMN_NAMES

    Object filterValue					= null;
    // Scans the value columns from the last index to the first, the same order
    // SQLEntity.getProperties uses, and keeps the first non-null value; if all of them are null,
    // value stays unset.
    for ( int i=zenvatia.da.sql.admin.SQLEntity.PROPERTY_COLUMN_NAMES.length-1; i >= 0; i-- ) {
        filterValue							= entry.getAttributeValue( zenvatia.da.sql.admin.SQLEntity.PROPERTY_COLUMN_NAMES[i] );
        if ( null == filterValue ) {
            continue;
        }

        // Booleans are stored as Integer 1 for TRUE and 0 for FALSE; values of other types are
        // kept as read.
        if (filterValue instanceof Boolean) {
                if (((Boolean) filterValue).equals(Boolean.TRUE)) {
                    filterValue = (new Integer(1));
                } else {
                    filterValue = (new Integer(0));
                }
            }
        // The cast requires the chosen column value to be a Comparable.
        this.value					= (Comparable)filterValue;
        break;
    }

}

}
