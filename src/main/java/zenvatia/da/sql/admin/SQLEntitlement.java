package zenvatia.da.sql.admin;

import java.util.HashMap;

import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * <code>SQLEntitlement</code> implements a SQL specific version of
 * <code>Entitlement</code>.
 * 
 */
public class SQLEntitlement extends Entitlement {
	/**
	 * Reference to the SQL factory that is responsible for creating this
	 * SQLEntitlement.
	 */
	protected SQLFactory sqlFactory = null;

	/**
	 * Basic constructor, sets the sqlFactory.
	 * 
	 * @param sqlFactory
	 *            reference to the SQLFactory that is responsible for creating
	 *            this SQLEntitlement.
	 */
	protected SQLEntitlement(SQLFactory sqlFactory, boolean isNew) {
		this.sqlFactory = sqlFactory;
		this.isNew = isNew;
	}

	/**
	 * Creates a new, unsaved entitlement of an entity on a resource.
	 * 
	 * @param sqlFactory
	 * @param resource
	 * @param entity
	 * @param uid
	 * @throws DataStoreException
	 */
	public SQLEntitlement(final SQLFactory sqlFactory, final Resource resource,
			final Entity entity, final UniqueIdentifier uid)
			throws DataStoreException {
		this(sqlFactory, true);
		this.uid = uid;
		this.resource = resource;
		this.resourceUID = resource.getUniqueIdentifier();
		this.entity = entity;
		this.entityUID = entity.getUniqueIdentifier();
	}

	/**
	 * This constructor gets the entitlement from a SQLEntry.
	 * 
	 * @param sqlFactory
	 * @param connection
	 * @param entry
	 * @throws DataStoreException
	 * @throws NoSuchEntryException
	 */
	public SQLEntitlement(final SQLFactory sqlFactory,
			final SQLConnection connection, final SQLEntry entry)
			throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);
		uid = entry.getUniqueIdentifier();
		resourceUID = (SQLUniqueIdentifier) entry.getAttributeValue("RESOURCE_ID");
		entityUID = (SQLUniqueIdentifier) entry.getAttributeValue("ENTITY_ID");
		getPropertiesFromEntry(connection, entry);
	}

	/**
	 * Loads an existing entitlement by its unique identifier.
	 * 
	 * @param sqlFactory
	 * @param connection
	 * @param resourceUID
	 * @param entityUID
	 * @param entitlementUID
	 * @throws DataStoreException
	 * @throws NoSuchEntryException
	 */
	public SQLEntitlement(final SQLFactory sqlFactory,
			final SQLConnection connection,
			final SQLUniqueIdentifier resourceUID,
			final SQLUniqueIdentifier entityUID,
			final SQLUniqueIdentifier entitlementUID)
			throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);
		HashMap identifiers = new HashMap(1);
		identifiers.put("ID", entitlementUID);
		SQLEntry entry = connection.get
				(UniqueIdentifier.ENTITLEMENT, identifiers);
		this.resourceUID = resourceUID;
		this.entityUID = entityUID;
		uid = entitlementUID;
		getPropertiesFromEntry(connection, entry);
	}

	/**
	 * Gets a value of the allowentitlement property from a <code>SQLEntry</code>.
	 * 
	 * @param connection
	 *            the connection used to access the data source
	 * @param entry
	 *            data store entry from which to get the property value
	 * @throws DataStoreException
	 *             thrown for internal errors
	 */
	protected void getPropertiesFromEntry(SQLConnection connection, SQLEntry entry)
			throws DataStoreException {
		this.allowEntitlement = (Boolean) 
				entry.getAttributeValue("ALLOW");
	}

	/**
	 * Persists a new or update entitlement to the data store.
	 * 
	 * @exception DataStoreException
	 *                thrown if an error occurs in the data store
	 * @exception DuplicateEntryException
	 *                thrown if an entry within data store uses the same primary
	 *                keys
	 */
	public synchronized void persistToStore() throws DataStoreException,
			DuplicateEntryException {
		// Create the entry
		SQLEntry sqlEntry = new SQLEntry((SQLUniqueIdentifier) uid);
		sqlEntry.addAttributeValue("ALLOW", allowEntitlement);
		sqlEntry.addAttributeValue("ENTITY_ID", entityUID);
		sqlEntry.addAttributeValue("RESOURCE_ID", resourceUID);
		sqlEntry.addAttributeValue("NAME", "Entitlement");
		sqlEntry.addAttributeValue("STATUS", new Short((short) 1));
		sqlEntry.addAttributeValue("PRIORITY", new Short((short) 0));
		// get the connection to use
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			if (isNew) {
				connection.create(sqlEntry);
			} else {
				connection.update(sqlEntry);
			}
		} catch (NoSuchEntryException nsee) {
			if (!isNew)
				throw new DataStoreException(
						"Attempting to update Entitlement on Entity UID=\""
								+ entityUID + "\" on Resource UID=\""
								+ resourceUID + "\" but it does not exist");
		} catch (DuplicateEntryException dee) {
			throw new DuplicateEntryException("Entitlement already exists");
		} finally {
			connection.free();
		}
	}

	/**
	 * Removes the object from the data store.
	 * 
	 * @exception DataStoreException
	 *                thrown if an error occurs in the data store
	 */
	public synchronized void removeFromStore() throws DataStoreException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
		} finally {
			connection.free();
		}
	}

	/**
	 * Helper method to find out if a specific entitlement exists.
	 * 
	 * @param sqlFactory
	 *            reference to the SQLFactory
	 * @param resourceUID
	 *            unique identifier of the resource.
	 * @param entityUID
	 *            unique identifier of the entity.
	 * @exception DataStoreException
	 *                is thrown when an error occurs in the data store
	 */
	public static boolean doesEntitlementExist(SQLFactory sqlFactory,
			SQLUniqueIdentifier resourceUID, SQLUniqueIdentifier entityUID)
			throws DataStoreException {
		SQLEntry resourceEntry = null;
		HashMap searchStrings = new HashMap(2);
		searchStrings.put("RESOURCE_ID", resourceUID);
		searchStrings.put("ENTITY_ID", entityUID);
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			resourceEntry = connection.get
					(UniqueIdentifier.ENTITLEMENT, searchStrings);
		} catch (NoSuchEntryException nsee) {
			// no entitlement exists
			return false;
		} finally {
			connection.free();
		}
		return true;
	}
	

	/**
	 * Returns a string representation of this object.
	 */
	public String toString() {
		String string = "Entitlement:";
		if(resource==null)
			string += " Resource=[" + resourceUID + "]";
		else
			string += " Resource=[" + resource + "]";
		if(entity==null)
			string += " Entity=[" + entityUID + "]";
		else
			string += " Entity=[" + entity + "]";
		string += " Authorization=[" + allowEntitlement + "]";
		return string;
	}
	
}
