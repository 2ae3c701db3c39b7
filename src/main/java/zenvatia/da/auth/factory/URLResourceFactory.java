package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link URLResource URLResources}
 */
public interface URLResourceFactory
{
    /**
     * Gets an {@link URLResource} object with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid An {@link UniqueIdentifier uid}
     * 
     * @return A {@link URLResource} object with the specified {@link UniqueIdentifier uid}
     * 
     * @throws DataStoreException,NoSuchEntryException
     */
    public URLResource getURLResourceByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link URLResource} object with the specified URI against the specified
     * {@link WebServer}
     * 
     * @param webS A {@link WebServer}
     * @param uri A URLResource's URI
     * 
     * @return A {@link URLResource} with the specified URI against the specified {@link WebServer}.
     * 
     * @throws DataStoreException,NoSuchEntryException
     */
    public URLResource getURLResourceByURI(WebServer webS, String uri) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Get a List of all of the {@link URLResource URLResources} for this {@link WebServer}.<p/>
     * 
     * {@link URLResource URLResources} are not dependent on {@link ResourceGroup ResourceGroups}
     * 
     * @param webS A {@link WebServer}
     * 
     * @return List of all of the {@link URLResource URLResources} for this {@link WebServer}
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public List getURLResourcesForWebServer(WebServer webS) throws DataStoreException, NoSuchEntryException;
}
