package zenvatia.da.sql.auth.factory;

import java.util.HashMap;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLPasswordPolicy;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 *
 * This class is a factory for creation of Java objects for
 * SQLPasswordPolicy entries.
 * <P>
 */

public class SQLPasswordPolicyFactory implements PasswordPolicyFactory {

    private SQLFactory sqlFactory = null;

    public SQLPasswordPolicyFactory(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Get a passwordPolicy based on its given unique identifier.
     *
     * @param uid The unique identifier for that passwordPolicy
     * entry in the data store.
     * @return An Entry with expanded attributes for the given id.
     * @throws NoSuchEntryException Thrown if there is no such entry
     * by that unique id.
     * @throws DataStoreException Thrown when there is some error
     * with the data store interface.
     */

    public PasswordPolicy getByUniqueIdentifier(UniqueIdentifier uid)
    throws DataStoreException, NoSuchEntryException {
        // Identifiers from other stores are rejected before a connection is opened.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException
            ("PasswordPolicy UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        HashMap query = new HashMap(2);
        query.put("ID", uid);
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            SQLEntry entry =
                connection.get(uid.getObjectClassIdentifier(),
                               query);

            return new SQLPasswordPolicy(sqlFactory,
                                        connection,
                                        entry);
        } finally {
            // The connection is freed even when get() throws NoSuchEntryException.
            connection.free();
        }
    }



}
