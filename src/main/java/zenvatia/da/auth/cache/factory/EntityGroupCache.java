package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.cache.LRUCache;

/**
 *	Special caching mechanism for entity group lookups.
 */
class EntityGroupCache extends LRUCache {
	
	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 */
	public EntityGroupCache(int size, int cacheTTL) {
		super(size, cacheTTL);
	}
	
	/**
	 * @see zenvatia.util.data.cache.LRUCache#isKeyType(java.lang.Object)
	 */
	public boolean isKeyType(Object object) {
		
		// Only UIDs with class identifier USER or GROUP are accepted as keys.
		return object instanceof UniqueIdentifier && 
			 (((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.USER || 
			 ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.GROUP);
	}
	
	/**
	 * Any change to an entity group clears the whole cache;
	 * values are never matched individually.
	 *
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	public boolean isValueType(Object object) {
		// Clearing is a side effect of the type check. Because the method always returns false, a
		// GROUP UID empties the whole cache and no single value is ever matched.
		if (object instanceof UniqueIdentifier && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.GROUP) {
			clear();
		}
		
		return false;
	}
}
