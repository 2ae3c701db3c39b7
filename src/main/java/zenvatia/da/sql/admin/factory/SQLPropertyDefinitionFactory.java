package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLPropertyDefinition;
import zenvatia.da.sql.admin.util.SQLPropDefSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 *
 * This class implements the built-in PropertyDefinition factory for SQL databases.
 */
public class SQLPropertyDefinitionFactory implements PropertyDefinitionFactory {

	private SQLFactory sqlFactory = null;


	public SQLPropertyDefinitionFactory(SQLFactory sqlFactory) {
		this.sqlFactory = sqlFactory;
	}

        /**
        * This function creates a new PropertyDefinition.
        * The create operation does not store the object to disk.
        * The caller must call PropertyDefinition.save() to store the object.
        * @param adminGroup AdministrativeGroup that owns the new PropertyDefinition.
        * @param entityClass Type of Entity the PropertyDefinition will apply to.
        * @param name Name of the new PropertyDefinition.
        * @return A new PropertyDefinition object that is not yet a part of the data store.
        * @throws DuplicateEntryException If the new property definition violates the principle 
	* of uniqueness.
        * @throws DataStoreException General datastore error.
        */
	public PropertyDefinition createPropertyDefinition(AdministrativeGroup adminGroup, EntityClass entityClass, String name)
		throws DuplicateEntryException, DataStoreException {

		UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION);
		return new SQLPropertyDefinition(sqlFactory, adminGroup, entityClass, name, id);
	}

        /**
        * This function retrieves a PropDef from the data store with its unique identifier.
        * @param id A UniqueIdentifier for the target PropDef.
        * @return A PropDef object from the data store.
        * @throws NoSuchEntryException If there is no PropDef in the datastore
        *                              that matches the specified id.
        * @throws DataStoreException General datastore error.
        * @see zenvatia.da.admin.PropertyDefinition#getUniqueIdentifier
        */
	public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException {

		if (! (id instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("PropertyDefinition UniqueIdentifier not of type SQLUniqueIdentifier");
		}
		HashMap query = new HashMap();
		query.put("ID", id);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to propagate upwards.
			SQLEntry entry =
			connection.get(UniqueIdentifier.PROPERTY_DEFINITION, query);
			return new SQLPropertyDefinition(sqlFactory, connection, entry);
		} finally {
			connection.free();
		}
	}

	protected static SQLEntry searchForPropertyDefinitionByName(SQLConnection connection, EntityClass entityClass, String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException {

		// USER maps to UniqueIdentifier.USER and GROUP to UniqueIdentifier.GROUP. Any other entity
		// class, including null, throws DataStoreException, and doesPropertyDefinitionExist
		// propagates it instead of returning false.
		if (entityClass == EntityClass.USER)
			return connection.getPropertyDefinitionByName(UniqueIdentifier.USER, name);
		else if (entityClass == EntityClass.GROUP)
			return connection.getPropertyDefinitionByName(UniqueIdentifier.GROUP, name);
		else
			throw new DataStoreException("Entity must be of either Group or User type.");
	}

        /**
        * Looks up the PropertyDefinition with the name belonging to the entity.
        * @param entityClass The type of entity to which this property definition applies
        * @param name Name of the desired PropertyDefinition
        * @return A PropertyDefinition with the given name.
        * @throws NoSuchEntryException If there is no such PropertyDefinition in the data store
        * @throws DataStoreException There was an error accessing the data store.
        */
	public PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String name)
		throws DataStoreException, NoSuchEntryException {

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to percolate upwards.

			SQLEntry entry = searchForPropertyDefinitionByName(connection, entityClass, name);
			return new SQLPropertyDefinition(sqlFactory, connection, entry);
		} catch (MultipleResultsException mre) {
			// MultipleResultsException is not declared by this method, so duplicate names surface
			// as DataStoreException.
			throw new DataStoreException("The " + PropertyDefinition.getNameString() +
				" named " + "\"" + name + "\" represents multiple entries.");
		} finally {
			connection.free();
		}
	}

        /**
        * Checks if the data store contains a PropertyDefinition with the given name.
        * @param sqlFactory A factory from which to retrieve a SQLConnection to execute the query
        * @param entityClass The type of entity to which the PropertyDefinition applies
        * @param name Name of the target PropertyDefinition.
        * @return true if the data store contains the PropertyDefinition, false otherwise.
        * @throws DataStoreException General datastore error.
        * @see zenvatia.da.admin.PropertyDefinition#getName
	*/
	public static boolean doesPropertyDefinitionExist(SQLFactory sqlFactory, EntityClass entityClass, String name)
		throws DataStoreException {

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// Try to find the attempted name in the database.
			searchForPropertyDefinitionByName(connection, entityClass, name);

			// Since this didn't throw a NoSuchEntryException,
			// we know that an entry with this name exists.
			return true;
		} catch (MultipleResultsException mre) {
			// Two or more definitions with one name count as a store error, not as existing.
			throw new DataStoreException("The " + PropertyDefinition.getNameString() +
				" named " + "\"" + name + "\" represents multiple entries.");
		} catch (NoSuchEntryException nse) {
			// do nothing.
		} finally {
			connection.free();
		}
		return false;
	}

        /** This is an internal validation function which ensures the type of
         * SortControl that is passed in is a valid SortControl. It ensures the
         * SortControl has the property to do the sort correctly.
         * @param sc sort control to be verified
         */

	private boolean verifySortControl(SortControl sc) {
		// Only SORT_BY_NAME, SORT_BY_EXPORT_FLAG and SORT_BY_EXTERNAL_FLAG pass. A null control or
		// any other key returns false.
		if (sc != null) {
			String sortKey = sc.getSortKey();
                        if (sortKey.equals("SORT_BY_NAME") || sortKey.equals(
					"SORT_BY_EXPORT_FLAG") || sortKey.equals("SORT_BY_EXTERNAL_FLAG"))
                                return true;
		}
		return false;
	}

        /**
        * Lists all PropertyDefinitions that belong to a given AdministrativeGroup.
        * @param administrativeGroup AdministrativeGroup that owns the desired PropertyDefinitions.
        * @param clientUser Client that is using the data stores
        * @return A List containing some PropertyDefinitions.
        * @throws NoSuchEntryException If there are no PropertyDefinitions in the data store
        *                              that are owned by that AdministrativeGroup
        */
	public List getPropertyDefinitionsForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
		SQLUniqueIdentifier adminGroupUID = (SQLUniqueIdentifier)administrativeGroup.getUniqueIdentifier();

		SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
		SQLSearchResults rs = null;

		SortControl sc = null;
		// An unsupported sort key is dropped rather than rejected, so the query then runs with a
		// null SortControl.
		if (verifySortControl(clientUser.getSortControl()))
			sc = clientUser.getSortControl();
		try {
			rs = connection.getForAdminGroup(UniqueIdentifier.PROPERTY_DEFINITION, adminGroupUID, sc);
		} catch (DataStoreException e) {
			connection.free();
			throw e;
		}
		// On success the connection stays with SQLPropDefSearchResultList. It is freed here only
		// when the query throws.
		return new SQLPropDefSearchResultList(sqlFactory, connection, rs, clientUser);
	}

	public List getPropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
		SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
		SQLSearchResults rs = null;
		// propList stays null until the results are known to be non-empty.
		LinkedList propList = null;

		SortControl sc = null;
		if (verifySortControl(clientUser.getSortControl()))
			sc = clientUser.getSortControl();
		try {
			// An entity class other than USER or GROUP throws NoSuchEntryException here. The name
			// lookups throw DataStoreException for the same input.
			if (entityClass == EntityClass.USER)
				rs = connection.getPropertyDefinitions(UniqueIdentifier.USER, sc);
			else if (entityClass == EntityClass.GROUP)
				rs = connection.getPropertyDefinitions(UniqueIdentifier.GROUP, sc);
			else
				throw new NoSuchEntryException("Entity can either be of type Group or User.");

			// An empty result is reported as NoSuchEntryException, never as an empty list.
			if (! rs.hasNext())
				throw new NoSuchEntryException("There are no members");
			propList = new LinkedList();
			// The whole result is read inside try, so every entry is turned into an object before
			// the finally block frees the connection.
			while (rs.hasNext()) {
				SQLEntry entry = rs.next();
				PropertyDefinition propertyDef = new SQLPropertyDefinition(sqlFactory, connection, entry);
				// Each definition receives the caller's client user before it is returned.
				propertyDef.setClientUser(clientUser);
				propList.add(propertyDef);
			}
		} finally {
			// abandon() runs even after a full read and always before free(). rs is null only if
			// the entity class was rejected or the query threw.
			if (null != rs)
				rs.abandon();
			connection.free();
		}
		return propList;
	}
	
	// This is for returning only the attributes which can be exported 
	public List getExportablePropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
		// Same flow as getPropertyDefinitionsForEntity, but through
		// getExportablePropertyDefinitions. An entity class with no exportable definitions gets
		// NoSuchEntryException.
		SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
		SQLSearchResults rs = null;
		LinkedList propList = null;

		SortControl sc = null;
		if (verifySortControl(clientUser.getSortControl()))
			sc = clientUser.getSortControl();
		try {
			if (entityClass == EntityClass.USER)
				rs = connection.getExportablePropertyDefinitions(UniqueIdentifier.USER, sc);
			else if (entityClass == EntityClass.GROUP)
				rs = connection.getExportablePropertyDefinitions(UniqueIdentifier.GROUP, sc);
			else
				throw new NoSuchEntryException("Entity can either be of type Group or User.");

			if (! rs.hasNext())
				throw new NoSuchEntryException("There are no members");
			propList = new LinkedList();
			while (rs.hasNext()) {
				SQLEntry entry = rs.next();
				PropertyDefinition propertyDef = new SQLPropertyDefinition(sqlFactory, connection, entry);
				propertyDef.setClientUser(clientUser);
				propList.add(propertyDef);
			}
		} finally {
			if (null != rs)
				rs.abandon();
			connection.free();
		}
		return propList;
	}

}
