/*
 * Reads entitlement rows from the SQL store. A single allow/deny entitlement can be fetched by its
 * identifier or by an entity and resource pair. The factory can also return the entity or resource
 * identifier an entitlement refers to, test whether an entity has any entitlements, and list the
 * entitlements inherited through parent groups up to a given level. Every method takes a
 * connection from the shared SQLFactory and frees it in finally; the list method also abandons its
 * result set there. Each result is built from a row identifier and its ALLOW flag.
 */
package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLEntitlement;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

public class SQLEntitlementFactory implements EntitlementFactory {
	private SQLFactory sqlFactory = null;

	public SQLEntitlementFactory(SQLFactory factory) {
		sqlFactory = factory;
	}

	///
	/// Interface Methods
	///
	public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException {
		// Only SQL identifiers are accepted; other types fail before a connection is taken.
		if (!(uid instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		HashMap query = new HashMap(2);

		query.put("ID", uid);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLEntry entry = connection.get(UniqueIdentifier.ENTITLEMENT, query);

			// The returned entitlement reuses the caller's uid rather than the identifier of the
			// fetched entry.
			return new SQLEntitlement(uid, (Boolean)entry.getAttributeValue("ALLOW"));
		} finally {
			connection.free();
		}
	}

	public Entitlement getEntitlementForResource(Entity entity, Resource resource)
		throws NoSuchEntryException, DataStoreException {
		SQLUniqueIdentifier resourceId = (SQLUniqueIdentifier)resource.getUniqueIdentifier();
		SQLUniqueIdentifier entityId = (SQLUniqueIdentifier)entity.getUniqueIdentifier();

		HashMap query = new HashMap(4);

		// The query matches both resource and entity, so an entitlement another entity holds on
		// the same resource is not returned.
		query.put("RESOURCE_ID", resourceId);
		query.put("ENTITY_ID", entityId);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLEntry entry = connection.get(UniqueIdentifier.ENTITLEMENT, query);

			// Here the entitlement identifier comes from the fetched row.
			return new SQLEntitlement(entry.getUniqueIdentifier(), (Boolean)entry.getAttributeValue("ALLOW"));
		} finally {
			connection.free();
		}
	}

	public UniqueIdentifier getEntityUIDForEntitlementUID(UniqueIdentifier entitlementUID)
		throws NoSuchEntryException, DataStoreException {
		UniqueIdentifier entityUID = null;
		if (!(entitlementUID instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		HashMap query = new HashMap(2);

		query.put("ID", entitlementUID);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLEntry entry = connection.get(UniqueIdentifier.ENTITLEMENT, query);
			entityUID = (SQLUniqueIdentifier)entry.getAttributeValue("ENTITY_ID");
			// The entity identifier read from the entry gets object class ENTITY before it is
			// returned. That object itself is modified.
			entityUID.setObjectClassIdentifier(UniqueIdentifier.ENTITY);
			return entityUID;
		} finally {
			connection.free();
		}
	}

	public UniqueIdentifier getResourceUIDForEntitlementUID(UniqueIdentifier entitlementUID)
		throws NoSuchEntryException, DataStoreException {
		UniqueIdentifier resourceUID = null;
		if (!(entitlementUID instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		HashMap query = new HashMap(2);

		query.put("ID", entitlementUID);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLEntry entry = connection.get(UniqueIdentifier.ENTITLEMENT, query);
			// Unlike the entity lookup, the resource identifier is returned with whatever object
			// class the entry gave it.
			resourceUID = (SQLUniqueIdentifier)entry.getAttributeValue("RESOURCE_ID");
			return resourceUID;
		} finally {
			connection.free();
		}
	}

	public boolean doesEntityHaveEntitlements(Entity entity) throws DataStoreException {
		UniqueIdentifier entityUID = null;
		HashMap query = new HashMap(2);
		int count = 0;
		boolean bResult = false;
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			entityUID = (SQLUniqueIdentifier)entity.getUniqueIdentifier();
			query.put("ENTITY_ID", entityUID);
			count = connection.getCountOfEntitlements(query);
			// Any count above zero gives true; zero gives false.
			bResult = (count > 0);
			return bResult;
		} finally {
			connection.free();
		}
	}

	public List getForParentGroups(Entity entity, Resource resource, int level)
		throws DataStoreException {
		SQLSearchResults rs = null;
		LinkedList entitleList = null;
		Entitlement entitlement = null;

		HashMap query = new HashMap(4);

		query.put("RESOURCE_ID",
			(SQLUniqueIdentifier)resource.getUniqueIdentifier());

		query.put("ENTITY_ID",
			(SQLUniqueIdentifier)entity.getUniqueIdentifier());

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// level is passed to the connection unchanged, and the connection decides how far up
			// the group chain it searches.
			rs =
				connection.getEntitlementsForParentGroups(query, level);
			// With a null or empty result the method returns null, not an empty list.
			if ((rs != null) && rs.hasNext()) {
				entitleList = new LinkedList();
				while (rs.hasNext()) {
					try {
						SQLEntry entry = rs.next();
						entitlement =
							new SQLEntitlement(entry.getUniqueIdentifier(),
							(Boolean)entry.getAttributeValue("ALLOW"));
						entitleList.add(entitlement);
					} catch (NoSuchEntryException nsee) {
						// this should never happen unless the data has changed
						// during this method execution
						throw new DataStoreException(
							"getForParentGroups: should never happen error, next object not found!");
					}
				}
			}
		} finally {
			// The result set is abandoned before the connection is freed, also when converting a
			// row throws.
			if (null != rs) {
				rs.abandon();
			}
			connection.free();
		}
		return entitleList;
	}

}
