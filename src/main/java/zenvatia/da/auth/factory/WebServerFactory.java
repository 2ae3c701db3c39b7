package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link WebServer} objects.
 */
public interface WebServerFactory
{	
    /**
     * Gets a {@link WebServer} from a given {@link UniqueIdentifier uid}
     * 
     * @param uid Unique identifier of an {@link WebServer}
     * 
     * @return An {@link WebServer} corresponding to the given uid
     * 
     * @throws DataStoreException,NoSuchEntryException
     */
    public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link WebServer} with the specified
     * name.<p/>
     * 
     * All knowledge of {@link ResourceGroup ResourceGroups} is ignored through this query.
     * 
     * @param name A WebServer's name
     * 
     * @return A WebServer with the given name
     * 
     * @throws DataStoreException,NoSuchEntryException
     */
    
    public WebServer getWebServerByName(String name) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Get a List of all {@link WebServer WebServers} for this tenant.
     * 
     * @return A List of all of the {@link WebServer WebServers} for this tenant
     * 
     * @throws DataStoreException
     */
    public List getWebServers() throws DataStoreException, NoSuchEntryException;
}
