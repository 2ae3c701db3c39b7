package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.cache.LRUCache;

/**
 * Caching wrapper for a SmartRuleFactory
 * that caches smart rules by resource.
 */
class ResourceSmartRuleCache extends LRUCache {
	
	/**
	 * Factory we delegate to.
	 */
	protected SmartRuleFactory delegate;	
	
	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 * @param factory Factory to delegate to
	 */
	public ResourceSmartRuleCache(int size, int cacheTTL, SmartRuleFactory factory) {
		super(size, cacheTTL);
		
		delegate = factory;
	}
	
	/**
	 * Clear cache for all updates to smart rules and on flush requests.
	 */
	public void handleDataUpdateEvent(DataUpdateEvent event) {
		// For types 0 to 2, the target is cast to UniqueIdentifier. A class-15 target clears the
		// whole cache, and any other target leaves it.
		switch(event.getEventType()) {
			case 0:
			case 1:
			case 2:
				if (((UniqueIdentifier)event.getTargetObject()).getObjectClassIdentifier()
						== 15)
					clear();
				break;
				
			case 3:
				clear();
				break;
						
			// Unknown types are ignored here, whereas EntityNoEntitlementCache throws on them.
			default:
				break;
		}
	}
}
