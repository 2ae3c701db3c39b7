package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching Mechanism for Resource/Entity Keys.
 */
class EntityResourceEntitlementCache extends LRUCache {
	
	/**
	 * Factory that we delegate to.
	 */
	protected EntitlementFactory uncachedFactory;
	
	/**
	 * Standard LRU-like cache that serves to cache 
	 * entitlements by entity and resource.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 */
	public EntityResourceEntitlementCache(int size, int cacheTTL, EntitlementFactory factory) {
		super(size, cacheTTL);
		
		uncachedFactory = factory;
		initializePartialKeyCache(0, false);
	}
		
	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object possibleValue) {
    	// Only UIDs with class identifier ENTITLEMENT count as values.
    	boolean correctType =
        		possibleValue instanceof UniqueIdentifier &&
        		((UniqueIdentifier)possibleValue).getObjectClassIdentifier() == UniqueIdentifier.ENTITLEMENT;	
        
		if (Debug.isActive()) Debug.println("cache", "user/resource cache: value type is " + correctType);
        
        return correctType;
	}	
	
	/**
	 * If its an Entitlement we are interested in.
	 *
	 * @param dataUpdateEvent Event that is passed thru
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent) {
		switch(dataUpdateEvent.getEventType()) {
			case DataUpdateEvent.DATA_ADD:
			// An entitlement target removes one entity/resource key. Other targets of these types
			// are dropped here and never reach the base class.
			case DataUpdateEvent.DATA_UPDATE: {
				Object objectKey = dataUpdateEvent.getTargetObject();
					
				if(isValueType(objectKey)) {
					if (Debug.isActive()) Debug.println("cache", "Flushing EntityResourceCache: " + objectKey);
					flushEntityResource((UniqueIdentifier)objectKey);
				}
				break;			
			}	
			
			// Every other event type uses LRUCache's own handling.
			default:
				super.handleDataUpdateEvent(dataUpdateEvent);
				break;
		}					
	}
	
	/**
	 * Remove any Entity/Resource key related to this Entitlement UID.
	 *
	 * @param entitlementUID UID of the entitlement to flush
	 */
	void flushEntityResource(UniqueIdentifier entitlementUID) {
		try {
			// Both lookups go to the uncached factory, and if either one fails, nothing is
			// removed.
			UniqueIdentifier resourceUID =
				uncachedFactory.getResourceUIDForEntitlementUID(entitlementUID);
			UniqueIdentifier entityUID =
				uncachedFactory.getEntityUIDForEntitlementUID(entitlementUID);
				
			// The tuple order, entity then resource, must match the order used when entries are
			// put, or the removal silently misses.
			KeyTuple cacheKey = new KeyTuple(entityUID, resourceUID);
			
			if (Debug.isActive()) {			
				Debug.println("cache", "Removing cache key: " + entityUID 
					+ resourceUID);
				// The containsKey checks run only in debug mode, to show whether the removal took
				// effect.
				Debug.println("cache", "Cache contains key returns before remove  " + containsKey(cacheKey));
			}
			
			removeKey(cacheKey);
			
			if (Debug.isActive())
				Debug.println("cache", "Cache contains key returns after remove " + containsKey(cacheKey));			
		} catch (DAException ex) {
			if (Debug.isActive()) {
				Debug.println("cache", "Error flushing entitlement: " + entitlementUID);
				Debug.println("cache", ex);
			}
			
			// Failures are reported as events, and the stale key stays until it expires.
			DataStoreErrorEvent event = (DataStoreErrorEvent)
				UserActivityEventFactory.getDataStoreErrorEvent();
				
			event.setException(ex);
			event.fire();
		} 		
	}
}
