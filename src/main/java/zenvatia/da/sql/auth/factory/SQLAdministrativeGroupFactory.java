/*
 * Looks up administrative groups in the SQL store by identifier, by the fixed default group name,
 * or by the user they own. Each fetched entry is wrapped in an SQLAdministrativeGroup. Every
 * method takes a pooled connection from the shared SQLFactory and frees it in a finally block. The
 * group is constructed with that connection before the connection is freed.
 */
package zenvatia.da.sql.auth.factory;

import java.util.HashMap;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLAdministrativeGroup;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLAdministrativeGroupFactory implements AdministrativeGroupFactory {
	private SQLFactory sqlFactory = null;

	private final static String DEFAULT_ADMIN_GROUP_NAME = "Default Administrative Group";

	public SQLAdministrativeGroupFactory(SQLFactory factory) {
		sqlFactory = factory;
	}

	///
	/// Interface Methods
	///
	public AdministrativeGroup getByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException {
		// Non-SQL identifiers are rejected before a connection is taken, so nothing needs freeing.
		if (!(uid instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("AdministrativeGroup  UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		HashMap query = new HashMap(2);

		query.put("ID", uid);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// The table is chosen by the identifier's own object class.
			SQLEntry entry = connection.get(uid.getObjectClassIdentifier(), query);
			return new SQLAdministrativeGroup(sqlFactory, connection, entry);
		} finally {
			connection.free();
		}
	}

	public AdministrativeGroup getDefaultAdministrativeGroup() throws DataStoreException {
		HashMap query = new HashMap();

		query.put("NAME", DEFAULT_ADMIN_GROUP_NAME);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLEntry entry = connection.get(UniqueIdentifier.ADMINISTRATIVE_GROUP, query);
			return new SQLAdministrativeGroup(sqlFactory, connection, entry);
		} catch (NoSuchEntryException nsee) {
			// A missing default group is reported as a store error, so callers of this method only
			// handle DataStoreException.
			throw new DataStoreException(nsee.getLocalizedMessage());
		} finally {
			connection.free();
		}
	}

	public AdministrativeGroup getForUserUniqueIdentifier(UniqueIdentifier userUID)
		throws DataStoreException, NoSuchEntryException {
		if (!(userUID instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("AdministrativeGroup UniqueIdentifier not of type SQLUniqueIdentifier");
		}

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// Fetches the group entry that owns the given user's entry.
			SQLEntry entry =
				connection.getAdminGroupForOwnableObject((SQLUniqueIdentifier)userUID);
			return new SQLAdministrativeGroup(sqlFactory, connection, entry);
		} finally {
			connection.free();
		}
	}
}
