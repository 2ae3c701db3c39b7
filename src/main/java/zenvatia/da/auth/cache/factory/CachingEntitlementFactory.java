package zenvatia.da.auth.cache.factory;

import java.util.List;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caches entitlements by UID and by entity-resource pair, and records per entity whether it has
 * any entitlements. Negative results are stored as NO_SUCH_ENTRY so repeated misses skip the
 * delegate.
 */
public class CachingEntitlementFactory 
    extends CachingFactory 
    implements EntitlementFactory 
{
    protected EntitlementFactory delegate = null;

    protected LRUCache uidCache = null;
    protected LRUCache entityCache = null; 
    protected LRUCache entityNoEntitlementCache = null;

    public CachingEntitlementFactory( int size,
				      int cacheTTL,
				      EntitlementFactory delegate ) 
    {
	this.delegate = delegate;

	this.uidCache = new UniqueIdentifierEntitlementCache( size, cacheTTL, delegate );
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener( uidCache );

	this.entityCache = new EntityResourceEntitlementCache( size, cacheTTL, delegate );
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener( entityCache );

        this.entityNoEntitlementCache = new EntityNoEntitlementCache( size, cacheTTL, delegate );
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener( entityNoEntitlementCache );

     	cacheHitsQ = new LoadMeasureQueue();
	totalHitsQ = new LoadMeasureQueue();
    }



    public Entitlement getEntitlementByUniqueIdentifier( UniqueIdentifier id )
	throws DataStoreException, NoSuchEntryException
    {
	Object cachedValue = uidCache.get( id );
	totalHitsQ.addEvent();
	// A NoSuchEntryException from the delegate propagates and nothing is cached, so misses by UID
	// are always sent to the delegate again.
	if( cachedValue != null )
	{
	    cacheHitsQ.addEvent();
	    return (Entitlement) cachedValue;
	}

	// cache it if we found it
	Entitlement entitlement = delegate.getEntitlementByUniqueIdentifier( id );
	uidCache.put( id, entitlement );

	return entitlement;
    }
    

    
    /**
     * This method is used to get an entitlement for a given resource-entity
     * combination.
     *
     * @param   entity      Entity for which to retrieve entitlement.
     * @param   resource    Resource for which to retrive entitlement.
     * @return  Entitlement for the given entity, resource combination.
     */

    public Entitlement getEntitlementForResource( Entity    entity, 
						  Resource  resource )
	throws DataStoreException, NoSuchEntryException
    {
        // Besides the [entity, resource] --> entitlement cache, a second cache
        // maps entityUID --> entityUID or NO_SUCH_ENTRY, recording whether a
        // given entity has any entitlements at all.
	boolean bNoEntitleCacheContainsKey = false;
        
        UniqueIdentifier resourceUID = null;
        UniqueIdentifier entityUID = null;

        // resource class identifier is forced to the resource class
	resourceUID = (UniqueIdentifier)  resource.getUniqueIdentifier().clone();
        // The class is changed on a clone so the resource keeps its own identifier.
        resourceUID.setObjectClassIdentifier( UniqueIdentifier.RESOURCE );

        // entity class identifier is forced to the entity class, since
        // entities can come in with entity, group or user class identifiers
    	entityUID = (UniqueIdentifier)  entity.getUniqueIdentifier().clone();
        // For example, a user identifier with class USER becomes class ENTITY here, so the same
        // entity shares cache entries whichever class it arrives with.
        entityUID.setObjectClassIdentifier( UniqueIdentifier.ENTITY );
                
        KeyTuple cacheKey = new KeyTuple (entityUID, resourceUID);

	// This code will try and get entitlement for a given entity and
	//for a given resource.
        Object cachedValue = entityCache.get( cacheKey );
	totalHitsQ.addEvent();
	if( cachedValue != null )
	{
	    // Both positive and negative hits are counted in cacheHitsQ.
	    cacheHitsQ.addEvent();
	    if( ! cachedValue.equals( NO_SUCH_ENTRY ) )
	    {
		if (Debug.isActive())	Debug.println( "cache", "Entitlement: Cache Hit : Has Entitlement" );
		return (Entitlement) cachedValue;
	    }
            
            if (Debug.isActive())
            {
                Debug.println( "cache", "Found "+ cacheKey + "  in the cache" );
                Debug.println( "cache", "Entitlement: Cache Hit: Does Not Have Entitlement" );
            }
            
            // a cache hit on having no entitlement
	    throw new NoSuchEntryException ("");
        }

        // check whether the entity is known to have any entitlements at all;
        // this cache is keyed by the entity UID alone
        cachedValue = entityNoEntitlementCache.get (entityUID);

	// An entry here only answers "none at all". A "has some" marker still falls through to the
	// delegate for this resource, yet is counted as a cache hit.
	if( cachedValue != null )
	{
	    bNoEntitleCacheContainsKey = true;

	    cacheHitsQ.addEvent();
	    if (cachedValue.equals (NO_SUCH_ENTRY))
	    {
                if (Debug.isActive ())
		{
		    Debug.println( "cache", "Entitlement: Any Entitlement Cache Hit : Have NO Entitlements" );
		} 
		throw new NoSuchEntryException("");
	    }
            
            if (Debug.isActive ())
            {
		Debug.println ("cache", "Entitlement: Any Entitlement Cache Hit: Have some entitlements");
            }
	}

        if (Debug.isActive ())
	{
	    Debug.println( "cache", "Entitlement: Cache miss" );
	}


	// the final try
        Entitlement entitlement = null;
        try
        {
	    entitlement = delegate.getEntitlementForResource( entity, resource );
            // the entity has at least this entitlement
            entityCache.put( cacheKey, entitlement );
            // The entity-wide marker is written only if it was not present at the check above, so
            // it is not rewritten on each positive lookup.
            if (! bNoEntitleCacheContainsKey)
                entityNoEntitlementCache.put( entityUID, entityUID );
            if (Debug.isActive()) Debug.println( "cache", "Entitlement : Cache Write : Have Req Entitlement" );
            return entitlement;
        }
        catch( NoSuchEntryException e )
        {
            boolean bEntityHasEntitlements = false;
            if (Debug.isActive()) 
            {
                Debug.println( "cache", "Putting cachekey+NO_SUCH_ENTRY in entityResource cache");
                Debug.println( "cache", "Putting cache key: "+entityUID+resourceUID);
            }
            // The pair's negative result is cached before the entity-wide check. The original
            // exception is rethrown at the end whatever that check finds.
            entityCache.put( cacheKey, NO_SUCH_ENTRY );

            // record whether the entity has any entitlements at all
            if (! entityNoEntitlementCache.containsKey( entityUID) )
            { 
	        List lstEntitlements = null;
                // on a DataStoreException nothing is cached
                try
                {
                    // The delegate is asked only when the entity-wide cache has no entry for this
                    // entity.
                    bEntityHasEntitlements = delegate.doesEntityHaveEntitlements( entity);
		    if( bEntityHasEntitlements)
                    {
                        // User have some entitlements
                        entityNoEntitlementCache.put( entityUID, entityUID);
                        if (Debug.isActive()) Debug.println( "cache", "Entitlement: Cache Write : Have Some" );
                    }
		    else
                    {
                        // User does not have any entitlements
                        entityNoEntitlementCache.put( entityUID, NO_SUCH_ENTRY );
                        if (Debug.isActive()) Debug.println( "cache", "Entitlement: Cache Write : Have None ");
                    }
                }
                catch (DataStoreException e1)
                {
                    // Swallowed so the caller still gets the original NoSuchEntryException. No
                    // entity-wide entry is written, so the question is asked again on the next
                    // miss.
                    if (Debug.isActive()) Debug.println( "cache", "Eating DSE "+e1.toString());
                }
            }
            throw e;
        }
    }



    public void performCachePreload( boolean logIdealSize )
	throws DataStoreException
    {
    }
    

    /**
     * Get the name of the object type being cached.
     *
     * @return  Returns the name of the object type being cached.
     */
    protected String getObjectType()
    {
        return "Entitlement";
    }

    /**
     * Get the total number of elements in the cache.
     *
     * @return Returns the total number of elements in the caches.
     */
    public int getCacheSize()
    {
        // Sum over all three caches, so one entity can be counted in several of them.
        return uidCache.size() +
            entityCache.size() +
            entityNoEntitlementCache.size();
    }

    // Delegated methods...
    public UniqueIdentifier getEntityUIDForEntitlementUID (UniqueIdentifier entitlementUID)
     throws NoSuchEntryException, DataStoreException
    {
          // The delegated methods below are not cached.
          return delegate.getEntityUIDForEntitlementUID (entitlementUID);
    }

    public UniqueIdentifier getResourceUIDForEntitlementUID (UniqueIdentifier entitlementUID) 
      throws NoSuchEntryException, DataStoreException
    {
          return delegate.getResourceUIDForEntitlementUID (entitlementUID);
    }

      public boolean doesEntityHaveEntitlements (Entity entity) 
       throws DataStoreException
      {
          return delegate.doesEntityHaveEntitlements (entity);
      }
      
      public List getForParentGroups( Entity entity, Resource resource, int level )
      	throws DataStoreException
      {
      	return delegate.getForParentGroups( entity, resource, level);
      }
}
