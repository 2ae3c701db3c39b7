package zenvatia.da.ldap.admin;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.util.debug.Debug;

/**
 *  This is a utility class which contains utility operations on
 *  LDAPPersistentObjects.
 *
 */
public class LDAPPersistentObject {
    /**
     * Removes an object from the LDAP store. This is necessary when you
     * have a UniqueIdentifier for an object instead of the object itself.
     * @param ldapFactory the LDAPFactory that is creating this object.
     * @param connection the connection to be used for the remove.
     * @param uid unique identifier for the persistent object to be
     *        removed from the store
     * @throws DataStoreException a general purpose data store error occured
     */
    public static void removeFromStore(LDAPFactory ldapFactory,
            LDAPConnection connection, UniqueIdentifier uid)
            throws DataStoreException {
        // uid must be an LDAPUniqueIdentifier, otherwise the cast throws before anything is
        // deleted.
        String dn = ((LDAPUniqueIdentifier) uid).getDN();
        removeFromStore(ldapFactory, connection, dn);
    }

    /**
     * Removes the entry with the given DN from the LDAP store.
     * @param ldapFactory the LDAPFactory that is creating this object.
     * @param connection the connection to be used for the remove.
     * @param dn the DN of the object to be removed
     * @throws DataStoreException a general purpose data store error occured
     */
    public static void removeFromStore(LDAPFactory ldapFactory,
            LDAPConnection connection, String dn)
            throws DataStoreException {
        if (Debug.isActive())
            Debug.println("LDAPPersistentObject.removeFromStore:  DN=\"" + dn + "\"");
        // The caller owns the connection and must free it, as both persistent classes do in a
        // finally block.
        connection.delete(dn);
    }
}
