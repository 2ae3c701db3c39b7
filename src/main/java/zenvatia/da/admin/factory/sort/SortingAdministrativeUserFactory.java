/*
 * Decorates an AdministrativeUserFactory so that each of its three user listings is handed, with a
 * comparator built from the client's sort control, to the inherited sortIfNeeded. Creation and
 * single-user lookups go straight to the delegate. All listings use the user comparator map, so
 * the sort keys are SORT_BY_ADMIN_GROUP, SORT_BY_FIRST_NAME, SORT_BY_LAST_NAME and SORT_BY_ID.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeUserFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingAdministrativeUserFactory
    extends      SortingFactory
    implements   AdministrativeUserFactory
{
   
    /**
     * All data access goes through this wrapped factory.
     */
    public SortingAdministrativeUserFactory(AdministrativeUserFactory delegate)
    {
        this.delegate = delegate;
    }
    
    
    public AdministrativeUser createAdministrativeUser(AdministrativeGroup owner, String name)
    	throws DataStoreException, DuplicateEntryException
    {
        return this.delegate.createAdministrativeUser(owner, name);
    }
    
    
    public AdministrativeUser getAdministrativeUserByUniqueIdentifier(UniqueIdentifier id)
    	throws DataStoreException, NoSuchEntryException
    {
        return this.delegate.getAdministrativeUserByUniqueIdentifier(id);
    }
    
    
    public AdministrativeUser getAdministrativeUserByName(String name)
    	throws DataStoreException, NoSuchEntryException
    {
        return this.delegate.getAdministrativeUserByName(name);
    }
    
    
    /**
     * Lists the users holding one administrative role; the delegate fetches them, and the
     * comparator is chosen before sortIfNeeded runs.
     */
    public List getAdministrativeUsersForAdministrativeRole(AdministrativeRole adminRole, ClientUser clientUser)
    	throws DataStoreException, NoSuchEntryException
    {
        List adminUsers = this.delegate.getAdministrativeUsersForAdministrativeRole(adminRole, clientUser);
        return sortIfNeeded(adminUsers, clientUser, ComparatorFactory.getAdministrativeUserComparator(clientUser));
    }


    public List getAdministrativeUsersForAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser)
    	throws DataStoreException, NoSuchEntryException
    {
        List adminUsers = delegate.getAdministrativeUsersForAdministrativeGroup(adminGroup, clientUser);
        return sortIfNeeded(adminUsers, clientUser, ComparatorFactory.getAdministrativeUserComparator(clientUser));
    }

    
    /**
     * Unfiltered listing, ordered the same way as the role and group listings.
     */
    public List getAdministrativeUsers(ClientUser clientUser)
    	throws DataStoreException, NoSuchEntryException
    {
        List adminUsers = delegate.getAdministrativeUsers(clientUser);
        return sortIfNeeded(adminUsers, clientUser, ComparatorFactory.getAdministrativeUserComparator(clientUser));
    }
    
    /**
     * Set only by the constructor; a null delegate makes every method fail with
     * NullPointerException.
     */
    private AdministrativeUserFactory delegate;

}
