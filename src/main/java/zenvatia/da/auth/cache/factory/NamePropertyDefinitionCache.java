package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.cache.LRUCache;

/**
 * Special caching mechanism for property definition
 * lookups by name.
 */
class NamePropertyDefinitionCache extends LRUCache {
	
	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 */
	public NamePropertyDefinitionCache(int size, int cacheTTL) {
		super(size, cacheTTL);
	}

	/**
	 * @see zenvatia.util.data.cache.LRUCache#handleDataUpdateEvent(zenvatia.util.data.DataUpdateEvent)
	 */
	public void handleDataUpdateEvent(DataUpdateEvent event) {
		// A clear event or any property definition target clears the whole cache, since entries
		// are never removed one by one. Targets that are not UIDs are ignored.
		if (event.getEventType() == DataUpdateEvent.DATA_CLEAR)
			clear();
		else if (event.getTargetObject() instanceof UniqueIdentifier) {
			if (((UniqueIdentifier)event.getTargetObject()).getObjectClassIdentifier() 
					== UniqueIdentifier.PROPERTY_DEFINITION)
				clear();
		}
	}
}
