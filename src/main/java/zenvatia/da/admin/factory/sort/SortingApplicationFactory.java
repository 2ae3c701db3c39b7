/*
 * Decorates an ApplicationFactory: creation, lookups and the per-group listing are forwarded
 * unchanged. Only getApplications passes its result to the inherited sortIfNeeded, along with an
 * application comparator chosen from the client's sort settings.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.ApplicationFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingApplicationFactory
    extends SortingFactory
    implements ApplicationFactory {

    /**
     * The wrapped factory supplies every result.
     */
    public SortingApplicationFactory(ApplicationFactory delegate) {
        this.delegate = delegate;
    }
    

    public Application createApplication(AdministrativeGroup owner, String name)
        throws DataStoreException, DuplicateEntryException {
        return delegate.createApplication(owner, name);
    }
    
    
    public Application getApplicationByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getApplicationByUniqueIdentifier(id);
    }
    

    public Application getApplicationByName(String name)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getApplicationByName(name);
    }
    

    /**
     * Returned in the delegate's order, without a comparator.
     */
    public List getApplicationsForAdministrativeGroup(
        AdministrativeGroup adminGroup,
        ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        return delegate.getApplicationsForAdministrativeGroup(adminGroup, clientUser);
    }

    
    /**
     * Applications can only be ordered by SORT_BY_NAME; with any other key, the comparator treats
     * all applications as equal.
     */
    public List getApplications(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {
        List applications = delegate.getApplications(clientUser);
        return sortIfNeeded(applications, clientUser, ComparatorFactory.getApplicationComparator(clientUser));
    }
    
    
    private ApplicationFactory delegate;
}
