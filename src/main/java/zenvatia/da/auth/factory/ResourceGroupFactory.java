package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link ResourceGroup ResourceGroups}
 */
public interface ResourceGroupFactory
{
    /**
     * Gets a {@link ResourceGroup} with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid An {@link UniqueIdentifier uid} from a ResourceGroup
     * 
     * @return A ResourceGroup with the specified {@link UniqueIdentifier uid}
     * 
     * @throws DataStoreException
     */
    public ResourceGroup getResourceGroupByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link ResourceGroup} with the specified name.<P>
     * 
     * If the ResourceGroup does not exist, null will be returned.
     * 
     * @param name A ResourceGroup's name
     * 
     * @return  A ResourceGroup with the specified name
     * 
     * @throws DataStoreException
     */
    public ResourceGroup getResourceGroupByName(String name) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets the {@link ResourceGroup} to which the specified {@link Resource} belongs
     * 
     * @param resource A {@link Resource}
     * 
     * @return The {@link ResourceGroup} to which this Resource belongs
     * 
     * @throws DataStoreException
     */
    public ResourceGroup getResourceGroupForResource(Resource resource) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets all of the {@link ResourceGroup ResourceGroups} from the current tenant
     * 
     * @return All ResourceGroups from the current tenant
     * 
     * @throws DataStoreException
     */
    public List getResourceGroups() throws DataStoreException, NoSuchEntryException;
}
