package zenvatia.da.sql.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLEntry;

/**
 * Entity based on an EntityClass and JDBC SQL.
 */
public
abstract class SQLEntity extends Entity {

    /**
     * The factory.
     */
    protected SQLFactory sqlFactory					= null;
    /**
     * Read later by getPropertyFromEntry; once a subclass sets it to null, that method returns
     * only empty lists.
     */
    protected SQLEntry entry						= null;
	protected UniqueIdentifier	administrativeGroupUID;

    /**
     * Construct for derived classes. This method is protected
     * since the SQLEntity should not be instantiated outside inheritance.
     *
     * @param sqlFactory factory used to retrieve property
     * definitions for the entity.
     */
    protected
    SQLEntity(SQLFactory sqlFactory) {
        this.sqlFactory		            = sqlFactory;
    }

    /**
     * Constructs a <code>SQLEntity</code> from an SQLEntry
     * with the specified entityClass.
     *
     * @param sqlFactory factory for getting property definitions.
     * @param entry entry for this entity.
     * @param entityClass entity class for this entity.
     */
    public
    SQLEntity(SQLFactory sqlFactory, SQLEntry entry, EntityClass entityClass) throws DataStoreException, NoSuchEntryException {
        this(sqlFactory);
		this.entry = entry;

           // Get properties for this entityClass; none if there are no definitions.
        List propertyDefinitionList			= null;
        // NoSuchEntryException means this entity class has no definitions; an empty list then
        // makes getProperties return an empty map instead of failing the whole entity.
        try {
            propertyDefinitionList			= sqlFactory.getPropertyDefinitionFactory().getPropertyDefinitions(entityClass);
        } catch ( NoSuchEntryException nse ) {
            propertyDefinitionList			= new ArrayList( 1 );
        }

		//
		// always retrieve entity's administrative group.
		administrativeGroupUID	= (UniqueIdentifier)entry.getAttributeValue( "ADMIN_GROUP_ID" );

		//
		// retrieve all properties.
        this.propertyMap				    = getProperties(sqlFactory, entry, entityClass, propertyDefinitionList);

        // Initialize any special property maps based on the
        // entity's role references.

        initSpecialPropertyMaps(propertyDefinitionList);

		this.administrativeGroupUID	= (UniqueIdentifier)entry.getAttributeValue( "ADMIN_GROUP_ID" );
    }

	//
	// this method lets Entity to access this class' administrative group
	// function. Entity does not know anything about how this administrative
	// group is accessed.
	//
	protected
	AdministrativeGroup	getAdministrativeGroup() throws DataStoreException {

		// Only the stored id is kept, so the group is looked up again on every call.
		return ( AdministrativeGroup.getByUniqueIdentifier( administrativeGroupUID ) );
	}


	/**
	 * Extract all properties and export their values to the property map.
	 *
	 * Value retrieval from entry is a row-based operation. The retrieved row
	 * should represent a single (entity, property + restricted-value) set.
	 *
	 * Since there are limited number of columns in the entity table, muliple rows
	 * may be needed to represent a single entity with multiple set of values.
	 */
	protected
	Map		getProperties( SQLFactory sqlFactory, SQLEntry entry, EntityClass entityClass, List propDefList ) throws DataStoreException {

				//
				// propertyMap to be returned.
			HashMap		properties	= new HashMap();

				//
				// if no property exists for this entityClass, return the empty
				// propertyMap.
			if ( 0 == propDefList.size() ) {
				return ( properties );
			}

				//
				// Create iterator over property definitions.
			Iterator	it			= propDefList.iterator();

				//
				// Create a hashmap for propDef lookups, define keys as Unique IDs and
				// values as propDefs themselves.
			Map			propertyDefinitions		= new HashMap( propDefList.size() );
			// Keyed by uid so each row's PROPERTY_DEF_ID can be matched directly; if two
			// definitions share a uid, the later one wins.
			while( it.hasNext() ) {
				PropertyDefinition	propDef		= (PropertyDefinition)( it.next() );
				propertyDefinitions.put( propDef.getUniqueIdentifier(), propDef );
			}

				//
				// Get propdef raw values.
			List		propDefIds	= entry.getAttribute( "PROPERTY_DEF_ID" );
			// With no PROPERTY_DEF_ID values the entity has no property rows, so the map stays
			// empty.
			if ( null == propDefIds ) {
				return ( properties );
			}

				//
				// Extract values from entry and dense them up.
			Iterator[]			propValueIter		= new Iterator[ zenvatia.da.sql.admin.SQLEntity.PROPERTY_COLUMN_NAMES.length ];
			// One iterator per value column. They are advanced in step with the def id iterator,
			// so each column needs at least as many values as there are def ids.
			for( int i=propValueIter.length-1; i >= 0 ; i-- ) {
				String		attrName	= zenvatia.da.sql.admin.SQLEntity.PROPERTY_COLUMN_NAMES[ i ];
				propValueIter[ i ]		= entry.getAttribute(attrName).iterator();
			}

				//
				// Loop over append raw values to the property map.
			Iterator	iterDefIds		= propDefIds.iterator();
			while( iterDefIds.hasNext() ) {

				UniqueIdentifier	defId	= (UniqueIdentifier)iterDefIds.next();
				Object				value	= null;

				// Every column iterator moves once per row so the columns stay lined up with the
				// def id. The value is the first non-null found scanning from the last column
				// down. For example, with columns A, B, C holding x, null, null, the scan checks
				// C, then B, then takes x from A. If every column is null, the value stays null.
				for( int i=propValueIter.length-1; i >= 0; i-- ) {
					if ( null == value ) {
						value	= propValueIter[ i ].next();
					}
					else {
						propValueIter[ i ].next();
					}
				}

					// retrieve propdef based on the defId...
				PropertyDefinition	propDef		= (PropertyDefinition)(propertyDefinitions.get(defId));

					// if propdef is not found let it be...
				if ( null == propDef ) {
					// A row whose definition is not among this entity class's definitions is
					// dropped. The column iterators were already advanced above, so later rows
					// stay aligned.
					continue;
				}

					// propList will be null if we never processed this property's
					// value before.
				LinkedList	propList	= (LinkedList)( properties.get(propDef.getName()) );

					// translate values based on the type...
				String		defType		= propDef.getDefinitionType();

					// property value is boolean. only the first one will be processed
					// and inserted into the propertyMap. the rest of the value belong
					// to this boolean value will be kept the same.
				if ( defType.equals("BOOLEAN") ) {
					// Only the first row of a BOOLEAN property calls setUniqBoolProp. Its result
					// starts the list, and that row's own value is still appended below, so the
					// list then holds two entries.
					if ( null == propList ) {

						Boolean	b	= setUniqBoolProp( propDef.getName(), (Boolean)value );

							// if setUniqBoolProp does not generate a value, skip
							// to the next property.
						if ( null == b ) {
							// A null from setUniqBoolProp skips this row without creating a list,
							// so the next row of the same property goes through this branch again.
							continue;
						}

						propList	= new LinkedList();
						propList.add( boolVal(b) );

						properties.put( propDef.getName(), propList );
					}

					// Every boolean row value, not only the first, goes through boolVal; a value
					// that is not a Boolean raises DataStoreException.
					value	= boolVal(value);
				}
				else if ( defType.equals("STRING") ) {
					// Interning makes equal strings across many entities share one instance. The
					// value must be a String here.
					value	= ((String)value).intern();   // save some space
				}

					// if propList is not defined yet... allocate it here.
				if ( null == propList ) {
					// Values are appended in row order, so a property's list keeps the order in
					// which the rows were returned.
					propList	= new LinkedList();
					properties.put(propDef.getName(), propList);
				}

				propList.add( value );

			}

			return ( properties );

    }

    /**
     * Gets string properties from the entry.
     *
     * @param propName property for which to get attribute value.
     * @return a list of properties (limited to just 1) from
     * the entry for the specified propName, containing 0 or 1
     * elements. The list is empty if there is no entry, no
     * mapping for the property, no value, or a "null_" certdn.
     */
    protected
    List
    getPropertyFromEntry(String propName) {

                // Initialize list to be returned.

            List list           = new ArrayList(1);

            // SQLGroup clears entry at the end of its constructor, so for groups every lookup
            // lands here.
            if(this.entry == null) {
                    return list;
            }

                // Get the attribute name that the entry provides
                // for the property value.
            String attributeName;
                // A property with no attribute mapping in the user config data is treated as
                // having no value.
                try {
            attributeName = this.sqlFactory.getUserConfigData().mapAttribute(propName);
                } catch (NoSuchEntryException nse) {
                    return list;
                }

            // getAttributeValue returns a string or null
            String value = (String) this.entry.getAttributeValue(attributeName);
            if(value != null) {
                // A certdn starting with "null_" counts as no value, while any other property
                // keeps whatever string is stored.
                if(propName.equals("certdn")) {
                    if(!value.startsWith("null_")) {
                        list.add(value);
                    }
                } else {
                    list.add(value);
                }
            }
        return list;
    }

    /**
     * Turns a Boolean into its "true"/"false" text and passes that to PropertyValueTranslator. Any
     * failure, including an argument that is not a Boolean, becomes a DataStoreException.
     */
    private
    Comparable	boolVal( Object obj ) throws DataStoreException {

		try {
			String	s		= ((Boolean)obj).toString();
			int		type	= PropertyValueTranslator.BOOL_TYPE;
			return PropertyValueTranslator.getValueByDefinitionType( type, s );
		}
		catch( Exception e ) {
			throw new DataStoreException("Invalid boolean value: " + e);
		}

    }

}
