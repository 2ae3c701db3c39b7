package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * This class caches administrative groups, by user UID and by group UID.
 **/
public class CachingAdministrativeGroupFactory extends CachingFactory implements AdministrativeGroupFactory
{
    protected AdministrativeGroupFactory delegate;

    protected LRUCache userToAdministrativeGroupCache;
    protected LRUCache uidAdministrativeGroupCache;

    public CachingAdministrativeGroupFactory( int size, int cacheTTL, AdministrativeGroupFactory delegate )
    {
        this.delegate = delegate;
    
        this.userToAdministrativeGroupCache = new UserToAdministrativeGroupCache( size, cacheTTL, delegate );
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(userToAdministrativeGroupCache);

        this.uidAdministrativeGroupCache = new UIDAdministrativeGroupCache( size, cacheTTL, delegate );
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidAdministrativeGroupCache);

        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }


    public AdministrativeGroup getForUserUniqueIdentifier( UniqueIdentifier userUID )
	throws DataStoreException, NoSuchEntryException
    {
	AdministrativeGroup adminGroup = null;
	UniqueIdentifier adminGroupUID = null;

	// This cache maps a user UID to the group's UID, not to the group. A hit resolves through
	// getByUniqueIdentifier, which adds to totalHitsQ again, so one call can count two lookups and
	// two hits.
	Object cachedObject = userToAdministrativeGroupCache.get( userUID );
	totalHitsQ.addEvent();
	    
	if( cachedObject != null )
	{
	    Debug.println( "cache", "AdministrativeGroupCache::getForUserUniqueIdentifier: Cache hit!!" );
	    adminGroupUID = (UniqueIdentifier) cachedObject;
	    adminGroup = getByUniqueIdentifier( adminGroupUID );
	    cacheHitsQ.addEvent();
	}
        else
        {
            Debug.println( "cache", "AdministrativeGroupCache::getForUserUniqueIdentifier: Cache missed!!" );
	    try
	    {
		adminGroup = delegate.getForUserUniqueIdentifier( userUID );
	    }
	    catch( NoSuchEntryException e )
	    {
		// A user without a group gets the default group. That mapping is cached like any other, so
		// later calls for the user skip the delegate until the entry leaves the cache.
		adminGroup = getDefaultAdministrativeGroup();
	    }
	    adminGroupUID = adminGroup.getUniqueIdentifier();

            // prefer an already cached instance of the group
            cachedObject = uidAdministrativeGroupCache.get( adminGroupUID );
            // Reuse an instance already in the UID cache so both caches share one object per group
            // UID.
            if( cachedObject != null )
            {
                // if yes, then use the cache version of the object...
                adminGroup = (AdministrativeGroup) cachedObject;
                adminGroupUID = adminGroup.getUniqueIdentifier();
            }

            // cache it
	    userToAdministrativeGroupCache.put( userUID, adminGroupUID );
	    // Both caches are written on every miss, even when the group was already cached by UID.
	    uidAdministrativeGroupCache.put( adminGroupUID, adminGroup );
        }	    

	return adminGroup;
    }

    public AdministrativeGroup getByUniqueIdentifier( UniqueIdentifier uid )
	throws DataStoreException, NoSuchEntryException
    {
	AdministrativeGroup adminGroup = null;
	
	Object cachedObject = uidAdministrativeGroupCache.get( uid );
	totalHitsQ.addEvent();
	
	if( cachedObject != null )
	{
	    Debug.println( "cache", "AdministrativeGroupCache::getByUniqueIdentifier: Cache hit!!" );
	    adminGroup = (AdministrativeGroup) cachedObject;
	    cacheHitsQ.addEvent();
	}
        else
        {
            Debug.println( "cache", "AdministrativeGroupCache::getByUniqueIdentifier: Cache miss!!" );
	    adminGroup = delegate.getByUniqueIdentifier( uid );
	    uidAdministrativeGroupCache.put( uid, adminGroup );
        }

	return adminGroup;
    }

    
    /*
     * This keeps the UID for the default admin group once it has been looked up.
     */
    private static UniqueIdentifier defaultAdministrativeGroupUID = null;
    
    /**
     * The default group's UID is static, shared by all instances and never cleared. Once found, a
     * different default group in the store is not picked up. The group object itself still comes
     * through the UID cache and may be reloaded from the delegate.
     */
    public  AdministrativeGroup getDefaultAdministrativeGroup() throws DataStoreException
    {
	AdministrativeGroup adminGroup = null;

	if (defaultAdministrativeGroupUID == null)
	{
	    Debug.println( "cache", "AdministrativeGroupCache::getDefaultAdministrativeGroup: Cache miss!!!" );
	    // The first call goes straight to the delegate and is not counted in totalHitsQ.
	    adminGroup = delegate.getDefaultAdministrativeGroup();
	    defaultAdministrativeGroupUID = adminGroup.getUniqueIdentifier();
	    uidAdministrativeGroupCache.put( defaultAdministrativeGroupUID, adminGroup );
	}
	else
	{
	    try
	    {
		adminGroup = getByUniqueIdentifier( defaultAdministrativeGroupUID );
	    }
	    catch( NoSuchEntryException e )
	    {
		// This method does not declare NoSuchEntryException, so a default UID that no longer
		// resolves is reported as a DataStoreException.
		throw new DataStoreException( e.getLocalizedMessage() );
	    }
	}
	return adminGroup;
    }	

    
    

    public void performCachePreload( boolean logIdealSize )
	throws DataStoreException
    {
    }
    
    /**
     * Check to see if all the caches are full or not.
     *
     * @return  Returns true if all the caches are full.
     */
    protected boolean allCachesFull()
    {
        // True only when both caches are full.
        return (userToAdministrativeGroupCache.isFull() &&
                uidAdministrativeGroupCache.isFull());
    }

    /**
     * Get the name of the object type being cached.
     *
     * @return  Returns the name of the object type being cached.
     */
    protected String getObjectType()
    {
        return "Administrative Group";
    }

    /**
     * Get the total number of elements in the cache.
     *
     * @return Returns the total number of elements in the caches.
     */
    public int getCacheSize()
    {
        // A group reached by user and by UID is counted once in each cache.
        return userToAdministrativeGroupCache.size() +
            uidAdministrativeGroupCache.size();
    }

}
