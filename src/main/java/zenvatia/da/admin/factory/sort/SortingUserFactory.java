/*
 * Wraps another UserFactory and forwards each call to it unchanged, except getUsers. In getUsers,
 * the delegate's list goes through the inherited sortIfNeeded along with the user comparator that
 * ComparatorFactory supplies for the calling client user. The other list methods return lists in
 * the delegate's own order. Exceptions from the delegate pass through untouched.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Sorting version of class for delegated object.
 *
 */
public class SortingUserFactory extends SortingFactory implements
	UserFactory {

    /**
     * Set once by the constructor and never replaced, so every call reaches the same wrapped
     * factory. It is not null-checked, and each method dereferences it.
     */
    private UserFactory delegate;

    public SortingUserFactory(UserFactory delegate) {
	this.delegate = delegate;
    }

    public User createUser(AdministrativeGroup owner, String name)
	    throws DataStoreException, DuplicateEntryException {
	return delegate.createUser(owner, name);
    }

    public User getUserByUniqueIdentifier(UniqueIdentifier id)
	    throws DataStoreException, NoSuchEntryException {
	return delegate.getUserByUniqueIdentifier(id);
    }

    public User getUserByName(String name) throws DataStoreException,
	    NoSuchEntryException {
	return delegate.getUserByName(name);
    }

    public User getUserByCertDN(String dn) throws DataStoreException,
     	NoSuchEntryException {
    	return delegate.getUserByCertDN(dn);
    }
    
    /**
     * Group lists, like the group and role member lists below, are not passed to sortIfNeeded
     * here.
     */
    public List getGroupsForUser(User user, ClientUser clientUser)
	    throws DataStoreException, NoSuchEntryException {
	return delegate.getGroupsForUser(user, clientUser);
    }

    public List getUsersForAdministrativeGroup(AdministrativeGroup adminGroup,
	    ClientUser clientUser) throws DataStoreException,
	    NoSuchEntryException {
	return delegate.getUsersForAdministrativeGroup(adminGroup, clientUser);
    }

    public List getUsersForAdministrativeRole(AdministrativeRole adminRole,
	    ClientUser clientUser) throws DataStoreException,
	    NoSuchEntryException {
	return delegate.getUsersForAdministrativeRole(adminRole, clientUser);
    }

    public List getUsers(ClientUser clientUser) throws DataStoreException,
	    NoSuchEntryException {
	// The full list is fetched first. Sorting is then left to sortIfNeeded, which receives the
	// client user so it can pick whether and how to order the result.
	List users = delegate.getUsers(clientUser);
	return sortIfNeeded(users, clientUser, ComparatorFactory
		.getUserComparator(clientUser));
    }

    /**
     * Federated identity mapping creation and the three deletions below only forward their
     * arguments; no ordering applies to writes.
     */
    public void createFedIdentityMapping(String providerType,
 	    UniqueIdentifier ctUser, Map mappedIdentity) 
 	throws DataStoreException, DuplicateEntryException {
 	delegate.createFedIdentityMapping(providerType, ctUser, mappedIdentity);
     }

     public void deleteFedIdentityMapping(String providerType,
 	    UniqueIdentifier ctUser, String mappedDomain) 
 	throws DataStoreException {
 	delegate.deleteFedIdentityMapping(providerType, ctUser, 
 		mappedDomain);
     }

     public void deleteFedUserIdentityMappings(String providerType,
 	    UniqueIdentifier ctUser) 
 	throws DataStoreException {
 	delegate.deleteFedUserIdentityMappings(providerType, ctUser);
     }

     public void deleteFedSecurityProviderIdentityMappings(
    	    String providerType, String mappedDomain) 
    	throws DataStoreException {
    	delegate.deleteFedSecurityProviderIdentityMappings(providerType, 
    		mappedDomain);
     }
     
    /**
     * Gives callers the wrapped factory, for example to reach it without the getUsers sorting
     * step.
     */
    public UserFactory getDelegate() {
	return delegate;
    }

}
