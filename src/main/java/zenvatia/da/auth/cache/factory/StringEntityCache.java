package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching mechanism for entity lookups
 * by search string.
 */
class StringEntityCache extends LRUCache {
	
	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 */
	public StringEntityCache(int size, int cacheTTL) {
		super(size, cacheTTL);
	}
	
	/**
	 * If an entity is added to the EntityGroup then
	 * make sure to flush the EntityGroup so that it
	 * will be added when fetched again.
	 */
	public boolean isValueType(Object object) {
		// Both class identifiers USER and GROUP count as values, so updates to either reach this
		// cache. Every other target is reported as not a value.
		boolean cacheHit = object instanceof UniqueIdentifier && 
			 ((((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.USER) || 
			 ((((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.GROUP)));
		
		if (Debug.isActive()) Debug.println("cache", "string/entity cache: value type is " + cacheHit);
		return cacheHit;
		
	}
}
