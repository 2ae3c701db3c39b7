package zenvatia.da.sql.admin;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.util.debug.Debug;

/**
 * Common SQL implementation to handle persistent objects that implements the
 * PersistentObject interface.
 *
 */
public class SQLPersistentObject {
	/**
	 * Method for objects to remove themselves from the store given their UID.
	 *
	 * Use this interface when the exact type of object is not known.
	 *
	 * @param sqlFactory SQLFactory associated with these objects.
	 * @param connection SQLConnection to perform this operation over.
	 * @param uid UniqueIdentifier of the object to be removed.
	 * @exception DataStoreException Thrown if no such object is defined with
	 *   the UniqueIdentifier uid, or if a general data store exception occurred
	 *   that prevented the method from executing.
	 */
	public static void removeFromStore(SQLFactory sqlFactory, SQLConnection connection,
	    UniqueIdentifier uid) throws DataStoreException {
		// uid must be an SQLUniqueIdentifier, because it is cast both here and for the delete.
		if (Debug.isActive())
			Debug.println("SQLPersistentObject.removeFromStore:  Type=\"" +
			    uid.getObjectClassIdentifier() + " with PK =\"" +
			    ((SQLUniqueIdentifier)uid).getSeqNum() + "\"");
		try {
			// The caller owns the connection and must free it. A missing entry becomes a plain
			// DataStoreException, so callers cannot tell it apart by type.
			connection.delete((SQLUniqueIdentifier)uid);
		} catch (NoSuchEntryException nsee) {
			throw new DataStoreException("Entry of Type=\"" +
			    uid.getObjectClassIdentifier() + "with PK=\"" +
			    ((SQLUniqueIdentifier)uid).getSeqNum() + "\"");
		}
	}

}
