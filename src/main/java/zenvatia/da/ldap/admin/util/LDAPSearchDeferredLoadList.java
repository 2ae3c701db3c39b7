package zenvatia.da.ldap.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPAbstractSearchDeferredLoadList;
import zenvatia.da.ldap.util.LDAPConnection;

/**
 * This represents a class that defers loading its contents until the time the
 * contents are needed.
 */
public abstract class LDAPSearchDeferredLoadList extends
        LDAPAbstractSearchDeferredLoadList
{
    /**
     * Field initializers run before the constructor body, so the assignments in the constructor
     * are not overwritten by these nulls.
     */
    protected LDAPFactory ldapFactory = null;

    /**
     * Constructs a search deferred load list with the specified query and
     * connection parameters. The data is buffered right away only when
     * sufficient optional parameters are present.
     * 
     * @param ldapFactory -
     *            the LDAP factory
     * @param connection -
     *            the LDAP connection
     * @param searchFilter -
     *            the search filter
     * @param attributes -
     *            the array of attributes to include in the search
     * @param clientUser -
     *            the clientUser object to check the current user's rights
     * @throws DataStoreException
 *             if the list of entries cannot be retrieved
     */
    public LDAPSearchDeferredLoadList(LDAPFactory ldapFactory,
            LDAPConnection connection, String searchFilter, ClientUser clientUser, String []attributes)
            throws DataStoreException, NoSuchEntryException
    {
        // The delegated constructor may buffer data already. That happens before the attributes
        // below are assigned.
        this(ldapFactory, connection, searchFilter, clientUser);
        this.attrs = attributes;
    }
    
    /**
     * Constructs a search deferred load list with the specified query and
     * connection parameters. The data is buffered right away only when
     * sufficient optional parameters are present.
     * 
     * @param ldapFactory -
     *            the LDAP factory
     * @param connection -
     *            the LDAP connection
     * @param searchFilter -
     *            the search filter
     * @param clientUser -
     *            the clientUser object to check the current user's rights
     * @throws DataStoreException
 *             if the list of entries cannot be retrieved
     */
    public LDAPSearchDeferredLoadList(LDAPFactory ldapFactory,
            LDAPConnection connection, String searchFilter, ClientUser clientUser)
            throws DataStoreException, NoSuchEntryException
    {
        // All fields must be set before hasSufficientOptionalParameters and bufferData run,
        // because loading can happen inside this constructor.
        this.ldapFactory = ldapFactory;
        this.connection = connection;
        this.searchFilter = searchFilter;
        this.clientUser = clientUser;

        // This runs during construction, so a subclass override of it executes before the
        // subclass's own field initializers.
        if (hasSufficientOptionalParameters())
        {
            bufferData();
        }
    }

    /**
     * The clientUser object to check the current user's rights
     */
    protected ClientUser clientUser = null;

    /**
     * Checks to see that the current user has the rights to view the object
     * 
     * @return true if the current user can view the object, false otherwise
     */
    protected boolean checkVisibility(PersistentObject object)
    throws DataStoreException
    {
        // This default allows every object. Subclasses override it to filter results by the client
        // user's rights.
        return true;
    }
    
    /**
     * Performs any required operations (beyond constructor-based) to
     * initialize the object.
     * 
     * @param object -
     *            the object that was just loaded
     * @return true if the object is fully initializable, or false if it was
     *         skipped.
     */
    protected boolean initializeLoadedObject(Object object)
            throws DataStoreException
    {
        // An object that is not a PersistentObject is reported as skipped.
        if (object instanceof PersistentObject)
        {
            PersistentObject persistentObject = (PersistentObject) object;
            // The client user is attached before the visibility check so that the check, and later
            // use of the object, can rely on it.
            persistentObject.setClientUser(clientUser);
            return (checkVisibility(persistentObject));
        }
        return (false);
    }
}
