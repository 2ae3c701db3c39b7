/*
 * Decorates an AdministrativeRoleFactory: creation and lookups pass straight through. The
 * per-group and per-user role listings are handed, with the client's role comparator, to the
 * inherited sortIfNeeded. The listing of roles for all groups is returned as the delegate produced
 * it.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingAdministrativeRoleFactory
    extends SortingFactory
    implements AdministrativeRoleFactory {

    /**
     * The wrapped factory performs all reads and writes.
     */
    public SortingAdministrativeRoleFactory(AdministrativeRoleFactory delegate) {
        this.delegate = delegate;
    }

    
    public AdministrativeRole createAdministrativeRole(
        AdministrativeGroup owner, String name)
        throws DataStoreException, DuplicateEntryException {
        return delegate.createAdministrativeRole(owner, name);
    }
    
    
    public AdministrativeRole getAdministrativeRoleByUniqueIdentifier(
        UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeRoleByUniqueIdentifier(id);
    }
    
    
    public AdministrativeRole getAdministrativeRoleByName(
        AdministrativeGroup owner, String name)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeRoleByName(owner, name);
    }
    
    
    /**
     * Roles can be ordered by SORT_BY_ADMIN_GROUP or SORT_BY_NAME. The comparator is looked up on
     * each call from the client's current sort control.
     */
    public List getAdministrativeRolesForAdministrativeGroup(
        AdministrativeGroup adminGroup, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        List adminRoles = delegate.getAdministrativeRolesForAdministrativeGroup(
            adminGroup, clientUser);
        return sortIfNeeded(adminRoles, clientUser, ComparatorFactory.getAdministrativeRoleComparator(clientUser));
    }

    
    /**
     * Uses the same ordering as the per-group listing, so both role lists follow one sort setting.
     */
    public List getAdministrativeRolesForAdministrativeUser(
        AdministrativeUser adminUser, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        List adminRoles = delegate.getAdministrativeRolesForAdministrativeUser(
            adminUser, clientUser);
        return sortIfNeeded(adminRoles, clientUser, ComparatorFactory.getAdministrativeRoleComparator(clientUser));
    }

    
    /**
     * No comparator is applied here; the result keeps the delegate's order.
     */
    public List getAdministrativeRolesForAllAdministrativeGroups(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getAdministrativeRolesForAllAdministrativeGroups(
            clientUser);
    }
    
    
    /**
     * Exposes the wrapped factory for callers that need to reach it directly.
     */
    public AdministrativeRoleFactory getDelegate() {
        return delegate;
    }
    
    private AdministrativeRoleFactory delegate;
}
