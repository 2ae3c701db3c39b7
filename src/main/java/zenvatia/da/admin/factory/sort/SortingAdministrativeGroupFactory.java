/*
 * Wraps another AdministrativeGroupFactory so that the full list of administrative groups comes
 * back ordered by the client's sort settings. Creation, lookups, the default-group accessors and
 * the password-policy listing go straight to the delegate. Only getAdministrativeGroups passes its
 * result, together with a comparator from ComparatorFactory, to the inherited sortIfNeeded.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingAdministrativeGroupFactory
    extends SortingFactory
    implements AdministrativeGroupFactory {
    
    /**
     * The wrapped factory does all data access; this class only adds ordering.
     */
    public SortingAdministrativeGroupFactory(AdministrativeGroupFactory delegate) {
        this.delegate = delegate;
    }
    

    public AdministrativeGroup createAdministrativeGroup(String name)
        throws DataStoreException, DuplicateEntryException {
        return delegate.createAdministrativeGroup(name);
    }
    
    
    public AdministrativeGroup getAdministrativeGroupByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeGroupByUniqueIdentifier(id);
    }
    
    
    public AdministrativeGroup getAdministrativeGroupByName(String name)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeGroupByName(name);
    }
    
    
    /**
     * Returned in the delegate's order; no comparator is applied to this list.
     */
    public List getAdministrativeGroupsForPasswordPolicy(PasswordPolicy passwordPolicy, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeGroupsForPasswordPolicy(passwordPolicy, clientUser);
    }

    
    public AdministrativeGroup getDefaultAdministrativeGroup()
        throws DataStoreException {
        return delegate.getDefaultAdministrativeGroup();
    }
    
    
    public void setDefaultAdministrativeGroup(AdministrativeGroup adminGroup)
        throws DataStoreException {
        delegate.setDefaultAdministrativeGroup(adminGroup);
    }
    
    
    /**
     * The comparator comes from the administrative-group map, so SORT_BY_NAME and
     * SORT_BY_QUALIFIED_NAME apply. Any other key yields the comparator that treats all groups as
     * equal.
     */
    public List getAdministrativeGroups(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        List adminGroups = delegate.getAdministrativeGroups(clientUser);
        return sortIfNeeded(adminGroups, clientUser, ComparatorFactory.getAdministrativeGroupComparator(clientUser));
    }

    
    /**
     * Gives callers the wrapped factory, whose listings are not passed through sortIfNeeded.
     */
    public AdministrativeGroupFactory getDelegate() {
        return delegate;
    }
    
    
    private AdministrativeGroupFactory delegate;
}
