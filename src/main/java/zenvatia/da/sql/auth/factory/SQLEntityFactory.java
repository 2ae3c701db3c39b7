/*
 * Loads users and groups from the SQL store: by identifier, by user name or certificate DN, as the
 * groups an entity belongs to, or as full lists. It also returns federated identity mappings and
 * runs a group-depth check. Single lookups fetch the entry, free the connection, and then build an
 * SQLUser or SQLGroup from the entry alone. getGroups and getUsers instead hand the open
 * connection and their results to a result list object, which keeps them.
 */
package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLGroup;
import zenvatia.da.sql.auth.SQLUser;
import zenvatia.da.sql.auth.util.SQLGroupSearchResultList;
import zenvatia.da.sql.auth.util.SQLUserSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

public class SQLEntityFactory implements EntityFactory {
	private SQLFactory sqlFactory = null;

	public SQLEntityFactory(SQLFactory factory) {
		sqlFactory = factory;
	}

	///
	/// Interface Methods
	///
	public Entity getEntityByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException {
		if (!(uid instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("Entity UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		HashMap query = new HashMap(2);

		query.put("ID", uid);

		SQLConnection connection = sqlFactory.getSQLConnection();
		SQLEntry entry = null;
		try {
			// The query class comes from the requested uid.
			entry = connection.get(uid.getObjectClassIdentifier(), query);
		} finally {
			// The connection is freed before the entity is built, since the SQLUser and SQLGroup
			// constructors used here take only the factory and the entry.
			connection.free();
		}

		// The type is chosen from the class of the fetched entry, not of the requested uid. Class
		// GROUP gives a group, class USER a user, and anything else is an error.
		if (entry.getUniqueIdentifier().getObjectClassIdentifier() == UniqueIdentifier.GROUP) {
			return new SQLGroup(sqlFactory, entry);
		} else if (entry.getUniqueIdentifier().getObjectClassIdentifier() == UniqueIdentifier.USER) {
			return new SQLUser(sqlFactory, entry);
		} else {
			throw new DataStoreException("Entity must be either Group or User");
		}
	}

	public Entity getUserByName(String name) throws DataStoreException, NoSuchEntryException {
		HashMap query = new HashMap(2);

		query.put("NAME", name);

		SQLConnection connection = sqlFactory.getSQLConnection();
		SQLEntry entry = null;
		try {
			// Looks up by name in class USER, the same class that getEntityByUniqueIdentifier maps
			// to SQLUser.
			entry = connection.get(UniqueIdentifier.USER, query);
		} finally {
			connection.free();
		}
		return new SQLUser(sqlFactory, entry);
	}

	public Entity getUserByCertificateDN(String dn)
		throws DataStoreException, NoSuchEntryException {
		HashMap query = new HashMap(2);

		query.put("DN", dn);

		SQLConnection connection = sqlFactory.getSQLConnection();
		SQLEntry entry = null;
		try {
			entry = connection.get(UniqueIdentifier.USER, query);
		} finally {
			connection.free();
		}
		// A DN lookup builds the same SQLUser as a name lookup.
		return new SQLUser(sqlFactory, entry);
	}

	public List getGroupsForEntity(Entity entity)
		throws DataStoreException, NoSuchEntryException {
		SQLUniqueIdentifier entityId = (SQLUniqueIdentifier)entity.getUniqueIdentifier();
		LinkedList nonDeferredList = new LinkedList();
		SQLSearchResults results = null;

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// Phase one copies every raw entry while the connection is open; conversion waits
			// until the results and connection are released.
			results = connection.getGroupsForEntity(entityId, null);
			while (results.hasNext()) {
				nonDeferredList.add(results.next());
			}
		} finally {
			if (results != null) {
				results.abandon();
			}
			connection.free();
		}

		if (nonDeferredList.size() < 1) {
			// An entity with no groups raises NoSuchEntryException instead of returning an empty
			// list.
			throw new NoSuchEntryException("The Entity '" + entity.getName() + " is not a member of any Group.");
		} else {
			ListIterator itty = nonDeferredList.listIterator();
			EntityFactory factory = sqlFactory.getEntityFactory();
			while (itty.hasNext()) {
				SQLEntry entry = (SQLEntry)itty.next();
				// Each entry is replaced in place by its entity through the factory's
				// EntityFactory, so each element costs a separate lookup and the list ends up
				// holding Entity objects.
				itty.set(factory.getEntityByUniqueIdentifier(entry.getUniqueIdentifier()));
			}
		}
		return nonDeferredList;

	}

	public List getGroups()
		throws DataStoreException, NoSuchEntryException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		SQLSearchResults results = null;
		try {
			results = connection.getGroups(null);
		} catch (DataStoreException dse) {
			connection.free();
			throw dse;
		}

		return new SQLGroupSearchResultList(sqlFactory, connection, results);
	}

	public List getUsers()
		throws DataStoreException, NoSuchEntryException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		SQLSearchResults results = null;
		try {
			results = connection.getUsers(null);
		} catch (DataStoreException dse) {
			// Same handoff as getGroups: the connection is freed here only when the query fails.
			connection.free();
			throw dse;
		}

		return new SQLUserSearchResultList(sqlFactory, connection, results);
	}

	public Map getUserMapping(Map user)
		throws DataStoreException {
		Map resultMap = null;
		// The caller's map is modified: PROVIDER_TYPE is set to GENERIC_USER before the map is
		// used as the query.
		user.put("PROVIDER_TYPE", "GENERIC_USER");
		resultMap = getFedIdentityMapping(user);
		return resultMap;
	}

	public Map getFedIdentityMapping(Map user)
		throws DataStoreException {
		Map resultMap = null;
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// The map is passed unchanged to the connection, which builds the returned mapping.
			resultMap = connection.getFedIdentityMapping(user);
		} finally {
			connection.free();
		}
		return resultMap;
	}

	/**
	 *  returns if the level of groups in the db is less than 3 or not 
	 * @return true if the group level is less than 3
	 * @throws DataStoreException
	 */
	public boolean isGroupLevelLessThan3() throws DataStoreException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// The depth check itself is done by the connection; this method only obtains and frees
			// the connection.
			return connection.isGroupLevelLessThan3();
		} finally {
			connection.free();
		}
	}

}
