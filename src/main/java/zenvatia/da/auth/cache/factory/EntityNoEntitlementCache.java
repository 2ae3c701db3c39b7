package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching mechanism for entities without an entitlement.
 */
class EntityNoEntitlementCache extends LRUCache {
	
	/**
	 * Factory that we delegate to.
	 */
	protected EntitlementFactory uncachedFactory;
	
	/**
	 * Standard LRU-like cache that serves to cache special methods 
	 * to the EntitlementFactory
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 */
	public EntityNoEntitlementCache(int size, int cacheTTL, EntitlementFactory factory) {
		super(size, cacheTTL);
		
		uncachedFactory = factory;
	}
		
	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object possibleValue) {
    	// Only UIDs with class identifier ENTITLEMENT count as values, so events about other
    	// objects leave the cache alone.
    	boolean correctType =
        		possibleValue instanceof UniqueIdentifier &&
        		((UniqueIdentifier)possibleValue).getObjectClassIdentifier() == UniqueIdentifier.ENTITLEMENT;	
        
		if (Debug.isActive()) Debug.println("cache", "user/resource cache: value type is " + correctType);
        
        return correctType;
	}	
	
	/**
	 * Flushes the entity of an added or removed entitlement,
	 * or clears the cache on a flush request.
	 *
	 * @param dataUpdateEvent Event that is passed thru
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent) {
		switch(dataUpdateEvent.getEventType()) {
			// Add and update drop one entity, remove changes nothing, and clear empties the cache.
			case DataUpdateEvent.DATA_ADD:
			case DataUpdateEvent.DATA_UPDATE:
				Object objectKey = dataUpdateEvent.getTargetObject();
					
				if(isValueType(objectKey))
					flushEntity((UniqueIdentifier)objectKey);
				
				break;
				
			case DataUpdateEvent.DATA_REMOVE:
				break;
				
			case DataUpdateEvent.DATA_CLEAR:
				clear();
				break;
			
			// An unknown type throws Error out of the handler instead of being logged.
			default:
				throw new Error("Unknown data update event type: " +
					dataUpdateEvent.getEventType());				
		}				
	}
	
	/**
	 * Remove the 'Entity' from the cache if it exists.  If 
	 * the entity does not exist in the cache, then do not do
	 * anything.
	 *
	 * @param entitlementUID UID of the entitlement whose entity is flushed
	 */
	void flushEntity(UniqueIdentifier entitlementUID) {
		try {
			// The cache is keyed by entity, not entitlement, so the entitlement UID from the event
			// must be mapped back through the uncached factory before removal.
			UniqueIdentifier entityUID
				= uncachedFactory.getEntityUIDForEntitlementUID(entitlementUID);				
			
			removeKey(entityUID);
			
			if (Debug.isActive()) Debug.println("cache", "Removed cache key: " + entityUID);
		} catch (DAException ex) {
			if (Debug.isActive()) {
				Debug.println("cache", "Error flushing entitlement: " + entitlementUID);
				Debug.println("cache", ex);
			}
			
			// If the lookup fails, the entry stays until it expires, and the error is reported as
			// a data-store error event instead of being thrown.
			DataStoreErrorEvent event = (DataStoreErrorEvent)
				UserActivityEventFactory.getDataStoreErrorEvent();
				
			event.setException(ex);
			event.fire();
		} 		
	}
}
