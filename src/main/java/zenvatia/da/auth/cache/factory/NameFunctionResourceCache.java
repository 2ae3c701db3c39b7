package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.cache.LRUCache;

/**
 * Resource -> FunctionResource lookup by Name cache.
 */
class NameFunctionResourceCache extends LRUCache {

	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes
	 */
	public NameFunctionResourceCache(int size, int cacheTTL) {
		super(size, cacheTTL);
	}

	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object key) {
        // Only UIDs with class identifier APPLICATION_FUNCTION count as values. Updates to other
        // objects leave entries untouched.
        return key instanceof UniqueIdentifier &&
        		((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_FUNCTION;
	}
}
