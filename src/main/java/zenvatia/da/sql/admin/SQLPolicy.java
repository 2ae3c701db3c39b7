/*
 * Reads one stored policy entry, fetched by the policy's UID over a connection taken from the
 * factory, and returns the resource UID held in its RESOURCE_ID attribute.
 */
package zenvatia.da.sql.admin;

import java.util.HashMap;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

/**
 * Common SQL helpers for policies.
 *
 */
public class SQLPolicy
{
	/**
	 * Returns the UID of the resource referenced by the given policy.
	 */
	public static UniqueIdentifier getResource(SQLFactory sqlFactory,
	    SQLUniqueIdentifier policyUID) throws DataStoreException, NoSuchEntryException {
		Debug.println("SQLPolicyStore.getResource: Policy UID=\"" + policyUID + "\"");
		SQLConnection connection = sqlFactory.getSQLConnection();
		UniqueIdentifier id = null;
		try {
			HashMap identifiers = new HashMap(1);
			identifiers.put("ID", policyUID);
			// The object class identifier of the UID selects which kind of entry to read, and the
			// single "ID" key narrows the lookup to this policy.
			SQLEntry ctscPolicy = connection.get(policyUID.getObjectClassIdentifier(), identifiers);
			id = (SQLUniqueIdentifier)ctscPolicy.getAttributeValue("RESOURCE_ID");
		} finally {
			// Freed in finally so the connection is released even when the lookup throws, such as
			// NoSuchEntryException.
			connection.free();
		}

		return id;
	}
}
