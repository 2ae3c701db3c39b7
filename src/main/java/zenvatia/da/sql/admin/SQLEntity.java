package zenvatia.da.sql.admin;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.util.password.HashLibrary;

/**
 * <code>SQLEntity</code> helps out <code>SQLUser</code> and
 * <code>SQLGroup</code>.
 *
 */


public class SQLEntity {
	// Keywords for password expiration
	/** keywords for the state of the previously existing password */
    public static final String[] PASSWORD_EXPIRATION_STATUS_KEYWORD = {
    	"NormalExpiration",
		"NewUserExpiration",
		"NormalForcedExpiration",
		"NotExpired"
    };
    /** keywords for the type of the new password state */
    public static final String[] PASSWORD_EXPIRATION_STATE_KEYWORD = {
        "Forced",
		"PasswordPolicy"
    };

	/**
	 * Column names of the property values, one per value type.
	 */
	public static final String[] PROPERTY_COLUMN_NAMES={
        "BOOLEAN_VALUE",
        "INT_VALUE",
        "STRING_VALUE",
        "FLOAT_VALUE",
        "DATE_VALUE"
	};

	/**
	 * Collects PropertyDefinitions and Values of a user or group together into
	 * a <code>HashMap.<code>
	 *
	 * @param sqlFactory
	 *            reference to the SQLFactory
	 * @param entity
	 *            the entity
	 * @param entityClass
	 *            the class of the entity
	 * @param clientUser
	 *            ClientUser who initiated the operation
	 * @exception DataStoreException
	 *                is thrown for internal errors
	 * @returns Map Properties
	 */
	public static Map getProperties(
		SQLFactory sqlFactory,
		Entity entity,
		EntityClass entityClass,
		ClientUser clientUser)
		throws DataStoreException {

			List propertyUIDs = null;
			HashMap propertyValues = null;

			if(entityClass == EntityClass.GROUP) {
				SQLGroup group = (SQLGroup) entity;
				propertyUIDs = group.getPropertyUIDs();
				propertyValues = group.getPropertyValues();

			} else if(entityClass == EntityClass.USER) {
                // Need to check both SQLUser & SQLAdminUser
                if(entity instanceof SQLAdministrativeUser) {
    				SQLAdministrativeUser user = (SQLAdministrativeUser) entity;
    				propertyUIDs = user.getPropertyUIDs();
    				propertyValues = user.getPropertyValues();
                } else {
    				SQLUser user = (SQLUser) entity;
    				propertyUIDs = user.getPropertyUIDs();
    				propertyValues = user.getPropertyValues();
                }
			}

			Map properties = new HashMap();
			List propertyDefinitionList = null;

			try {
				propertyDefinitionList = PropertyDefinition.getForEntity(entityClass, clientUser);
			} catch (NoSuchEntryException nsee1) {
				return new HashMap();
			} 

			// Build a HashMap with PropertyDefinitionUID as Key and a List of Values as Value
			HashMap allProperties = new HashMap();
			// Even if there is no property defined, e.g. no property values in DB for this entity,
			// we need to return  a HashMap of: PropertyDefinition - Property
			// A property with no value is just a property that is not set
			if(propertyUIDs!=null && propertyValues!=null) {
				Iterator propDefIter = propertyUIDs.iterator();
				Iterator[] propValueIter = new Iterator[PROPERTY_COLUMN_NAMES.length];

				// Fill the array with one value iterator per property column
				for(int i=PROPERTY_COLUMN_NAMES.length-1; i>=0; i--) {
					propValueIter[i] = ((List)propertyValues.get(PROPERTY_COLUMN_NAMES[i])).iterator();
				}

				while(propDefIter.hasNext()) {
					SQLUniqueIdentifier propDefUID = (SQLUniqueIdentifier) propDefIter.next();
					List values = (List)allProperties.get(propDefUID);
					if(values==null)
						values = new LinkedList();
					
					for(int i=PROPERTY_COLUMN_NAMES.length-1; i>=0; i--) {
						Object value = propValueIter[i].next();
						if(value!=null)
							values.add(value);
					}

					allProperties.put(propDefUID, values);
				}
			}


			// Add PropertyDefinition and its values to property HashMap
			Iterator propDefIter = propertyDefinitionList.iterator();
			while(propDefIter.hasNext()) {
				PropertyDefinition propertyDefinition = (PropertyDefinition) propDefIter.next();
				List values = (List) allProperties.get((SQLUniqueIdentifier) propertyDefinition.getUniqueIdentifier());

				if(values==null) {
					// Property is not set
					values = new LinkedList();
					values.add(new Property(propertyDefinition, entity));
					properties.put(propertyDefinition, values);
				} else {
					// Property has a value
					properties.put(propertyDefinition, getPropertyValues(propertyDefinition, entity, values));
				}
			}
			return properties;
	}

	/**
	 * Fills a List with the entity's property values
	 *
	 * @param propertyDefinition
	 *            the property definition
	 * @param entity
	 *            the entity
	 * @param values
	 *            a List of the entity's values for the specified definition
	 * @returns List Property values
	 */
	public static List getPropertyValues(
		PropertyDefinition propertyDefinition,
		Entity entity,
		List values) {

			ArrayList propertyValues = new ArrayList(values.size());

			Iterator valueIter = values.iterator();
			try {
				while(valueIter.hasNext())
					propertyValues.add(new Property(propertyDefinition, entity, valueIter.next()));
			} catch(InvalidTypeException ite) {}
			return propertyValues;
	}

	/**
	 * Create Property Attributes on the <code>SQLEntry</code>.
	 * 
	 * @param sqlEntry
	 *            The <code>SQLEntry</code> on which to add attribute-value
	 *            pairs describing the Property
	 * @param propertyMap
	 *            <code>HashMap</code> containing <code>PropertyDefinition</code>
	 *            -> <code>List</code> of <code>Property</code> mapping.
	 * @throws DataStoreException
	 *             thrown for internal errors
	 */
	public static void createPropertyAttributes(
		SQLEntry sqlEntry,
		Map propertyMap )
		throws DataStoreException {
			String[] definitionTypes = PropertyDefinition.getAllDefinitionTypes();
			LinkedList[] values = new LinkedList[definitionTypes.length];
			LinkedList propertyDefUIDs = new LinkedList();
			LinkedList updatedPropertyDefUIDs = new LinkedList();
			int i = 0;
			for (i=0; i < values.length; i++) {
				values[i] = new LinkedList();
			}
            
			Iterator properties = propertyMap.entrySet().iterator();
			while (properties.hasNext()) {
				Map.Entry	entry = (Map.Entry)properties.next();
				PropertyDefinition propertyDefinition = (PropertyDefinition) entry.getKey();
                SQLUniqueIdentifier propertyDefinitionUID = (SQLUniqueIdentifier) propertyDefinition.getUniqueIdentifier();
				if ( propertyDefinition.isReadOnly() )
					continue;
				String definitionType = propertyDefinition.getDefinitionType();
				Iterator valueIter = ((List) entry.getValue()).iterator();
				while (valueIter.hasNext()) {
					Property property = (Property) valueIter.next();
					//  We need to keep track of the properties which have changed
					//    AND have been previously set (so we can figure out which
					//    ones must be updated during a persist.)
					if ( property.isNew() == false && property.hasChanged() )
                    	updatedPropertyDefUIDs.add( propertyDefinitionUID );
					
					if ( property.isSet() && property.hasChanged() ) {
						if(property.getValues().length > 1 ) {
                            throw new DataStoreException("Multivalued user properties are not supported by SQL data store.");
						} else {
							propertyDefUIDs.add( propertyDefinitionUID );
							for ( i=0; i < definitionTypes.length; i++ ) {
								if ( definitionType.equalsIgnoreCase(definitionTypes[i]) ) {
									values[i].add( property.getValue() );
								} else {
									values[i].add( null );
								}
							}
						}
					}
					
				}
			}

			// Set all the attributes on the SQLEntry
			sqlEntry.putAttribute( "UPDATED_PROPERTY_DEF_IDS", updatedPropertyDefUIDs );
			sqlEntry.putAttribute( "PROPERTY_DEF_IDS", propertyDefUIDs );
			for ( i=0; i < definitionTypes.length; i++ ) {
				sqlEntry.putAttribute( definitionTypes[i]+ "_VALUES", values[i] );
			}
	}

	/**
	 * Returns <CODE>true</CODE> if the password has been used before by the
	 * user.
	 * 
	 * <P>
	 * The password is hashed with each supported algorithm and the hashes,
	 * together with the clear password, are checked against the user's
	 * password history.
	 * 
	 * @return <CODE>true</CODE> if password has been previously used,
	 *         otherwise <CODE>false</CODE>
	 * @param connection
	 *            the connection used to access the data store
	 * @param aPassword
	 *            the password in clear text
	 * @param historySize
	 *            the number of passwords that the system saves
	 * @exception DataStoreException
	 *                is thrown for internal errors
	 */
	public static boolean isPasswordOld(
		SQLConnection connection,
		Entity entity,
		String aPassword,
		int historySize )
		throws DataStoreException {
			try {
				String[] hashedPasswords = new String[6];
				hashedPasswords[0] = HashLibrary.hashPassword(aPassword,"MD5");
				hashedPasswords[1] = HashLibrary.hashPassword(aPassword,"SHA");
				hashedPasswords[2] = HashLibrary.hashPassword(aPassword,"CRYPT");
				hashedPasswords[3] = HashLibrary.hashPassword(aPassword,"CLEAR");
				hashedPasswords[4] = HashLibrary.hashPassword(aPassword,"SYNTEGRA");
				hashedPasswords[5] = aPassword;
				return connection.checkPassword((SQLUniqueIdentifier) entity.getUniqueIdentifier(),
												hashedPasswords,
												historySize);
			} catch ( NoSuchAlgorithmException nsa ) {
			}
		return false;
	}

}
