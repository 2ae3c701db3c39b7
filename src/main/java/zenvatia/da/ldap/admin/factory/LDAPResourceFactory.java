package zenvatia.da.ldap.admin.factory;

import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.Resource;
import zenvatia.da.admin.factory.ResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPApplication;
import zenvatia.da.ldap.admin.LDAPApplicationFunction;
import zenvatia.da.ldap.admin.LDAPApplicationURL;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * LDAP specific implementation of class to create Resources.
 *
 */
public class LDAPResourceFactory implements ResourceFactory
{

    // The LDAPFactory
    private LDAPFactory ldapFactory = null;

    /**
     * Constructor
     *
     * @param ldapFactory The LDAPFactory.
     * @exception DataStoreException if there is a problem with the datastore.
     */
    public LDAPResourceFactory(LDAPFactory ldapFactory) throws DataStoreException
    {
        this.ldapFactory = ldapFactory;
    }

    /**
     * Returns the Resource that is associated with
     * the DN.
     *
     * @param dn Distinguished Name of Resource to be returned.
     * @return Resource Resource associated with DN.
     * @exception DataStoreException if there is a problem with the datastore.
     * @exception NoSuchEntryException if the specified DN is not associated with
     *               a "Resource".
     */
    public synchronized Resource getResourceByDN(String dn)
         throws DataStoreException, NoSuchEntryException
    {
        // The method is synchronized on the factory, so reads by DN run one at a time. The
        // UniqueIdentifier lookup reaches this lock only through its DN fallback.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();

        try
        {
            LDAPEntry entry = connection.read(dn);

            // The objectclass tests run in this order, so an entry carrying more than one of these
            // classes is built as the first match. An entry with none of them raises
            // NoSuchEntryException rather than returning null.
            if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscResourceGroup"))
            {
                return new LDAPApplication(ldapFactory, connection, entry);
            }
            else if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscApplicationFunction"))
            {
                return new LDAPApplicationFunction(ldapFactory, connection, entry);
            }
            else if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscApplicationUrl"))
            {
                return new LDAPApplicationURL(ldapFactory, connection, entry);
            }
            else
            {
                throw new NoSuchEntryException("Resource can either be of type Application, " +
                                    "ApplicationFunction or ApplicationURL.");
            }
        }
        finally
        {
            // The connection is freed on every path, including the exception branch. Each resource
            // is built before this runs.
            connection.free();
        }
    }

    /**
     * Returns the Resource with the specified UniqueIdentifier.
     *
     * @param id UniqueIdentifier of Resource to be returned.
     * @return Resource identified by UniqueIdentifier.
     * @exception DataStoreException If there is a problem with the datastore.
     * @exception NoSuchEntryException If the specified UniqueIdentifier is not associated with
     *               a valid Resource.
     */
    public Resource getResourceByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        // Identifiers from another store type are rejected before any lookup. Object class ids
        // APPLICATION, APPLICATION_FUNCTION and APPLICATION_URL go to the application, function and
        // URL factories. Any other id falls back to an objectclass check on the entry read by DN.
        if (!(id instanceof LDAPUniqueIdentifier))
        {
            throw new InvalidStoreTypeException("Resource UniqueIdentifier not " +
                                "of type LDAPUniqueIdentifier");
        }
        else if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION)
        {
            // ask the ApplicationFactory to get and return the Application
            return ldapFactory.getApplicationFactory().getApplicationByUniqueIdentifier(id);
        }
        else if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_FUNCTION)
        {
            // ask the ApplicationFunctionFactory to get and return the ApplicationFunction
            return ldapFactory.getApplicationFunctionFactory().
                getApplicationFunctionByUniqueIdentifier(id);
        }
        else if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL)
        {
            // ask the ApplicationURLFactory to get and return the ApplicationURL
            return ldapFactory.getApplicationURLFactory().getApplicationURLByUniqueIdentifier(id);
        }
        else
        {
            // look the Resource up by its DN
            return getResourceByDN(((LDAPUniqueIdentifier)id).getDN());
        }
    }
}
