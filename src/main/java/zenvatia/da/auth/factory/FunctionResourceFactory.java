package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link FunctionResource FunctionResources}
 */
public interface FunctionResourceFactory
{
    /**
     * Gets a {@link FunctionResource} with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid A FunctionResource's {@link UniqueIdentifier}
     * 
     * @return A FunctionResource with the specified {@link UniqueIdentifier uid}
     * 
     * @throws DataStoreException
     */
    public FunctionResource getFunctionResourceByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link FunctionResource} with the specified name in the specified {@link ResourceGroup}
     * 
     * @param fnRgroup A ResourceGroup containing the desired FunctionResource
     * @param name The name of the desired FunctionResource
     * 
     * @return The FunctionResource with the specified name and {@link ResourceGroup}
     * 
     * @throws DataStoreException
     */
    public FunctionResource getFunctionResourceByName(ResourceGroup fnRgroup, String name) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets all of the {@link FunctionResource Functions} in the specified {@link ResourceGroup ResourceGroups}
     * 
     * @param fnRgroup A {@link ResourceGroup} from which to retrieve {@link FunctionResource Functions}
     * 
     * @return A list of {@link FunctionResource Functions} from the given {@link ResourceGroup}
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public List getFunctionResourcesForResourceGroup(ResourceGroup fnRgroup) throws DataStoreException, NoSuchEntryException;
    
}
