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
		// For add, remove and update, the target is cast to UniqueIdentifier. A smart rule target
		// clears the whole cache, and any other target leaves it.
		switch(event.getEventType()) {
			case DataUpdateEvent.DATA_ADD:
			case DataUpdateEvent.DATA_REMOVE:
			case DataUpdateEvent.DATA_UPDATE:
				if (((UniqueIdentifier)event.getTargetObject()).getObjectClassIdentifier()
						== UniqueIdentifier.SMART_RULE)
					clear();
				break;
				
			case DataUpdateEvent.DATA_CLEAR:
				clear();
				break;
						
			// Unknown types are ignored here, whereas EntityNoEntitlementCache throws on them.
			default:
				break;
		}
	}
}
