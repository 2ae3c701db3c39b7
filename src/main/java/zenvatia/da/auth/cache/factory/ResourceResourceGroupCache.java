package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching wrapper for a ResourceGroupFactory
 * that caches Resource -> ResourceGroup
 */
class ResourceResourceGroupCache extends LRUCache {

	/**
	 * Factory we delegate to.
	 */
	protected ResourceGroupFactory delegate;

	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes
	 * @param factory Factory to delegate to
	 */
	public ResourceResourceGroupCache(int size, int cacheTTL, ResourceGroupFactory factory) {
		super(size, cacheTTL);

		delegate = factory;
	}

	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object key) {
        // Only UIDs with class identifier APPLICATION count as values.
        return key instanceof UniqueIdentifier &&
        		((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION;
	}

	/**
	 * @see zenvatia.util.data.cache.LRUCache#isKeyType(java.lang.Object)
	 */
	protected boolean isKeyType(Object key) {
        // Keys are UIDs with class identifier APPLICATION_URL or APPLICATION_FUNCTION, and
        // loadAddedKey relies on this to choose the resource type.
        return key instanceof UniqueIdentifier &&
        	(((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL ||
        	 ((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_FUNCTION);
	}

	/**
	 * Load the resource group of a resource that has been added to the data source into the cache.
	 */
	protected void loadAddedKey(Object key) {
		try {
			if (!isFull()) {
				Resource resource = null;

				// APPLICATION_URL loads a URLResource, and anything else loads a FunctionResource.
				// This is sound only because isKeyType admits just APPLICATION_URL and
				// APPLICATION_FUNCTION.
				if (((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL)
					resource = URLResource.getByUniqueIdentifier(
									(UniqueIdentifier)key);
				else
					resource = FunctionResource.getByUniqueIdentifier(
									(UniqueIdentifier)key);

				ResourceGroup group =
					delegate.getResourceGroupForResource(resource);

				// The stored key is the Resource object, not the incoming UID, so lookups must use
				// Resource objects.
				put(resource, group);

				if (Debug.isActive()) Debug.println("cache", "Load added key: " + key);
			}
		} catch (DAException ex) {
			if (Debug.isActive()) {
				Debug.println("cache", "Error loading application/resource group " + key);
				Debug.println("cache", ex);
			}

			// A failure is reported as a data-store error event and not thrown, so the group is
			// simply not cached.
			DataStoreErrorEvent event = (DataStoreErrorEvent)
				UserActivityEventFactory.getDataStoreErrorEvent();

			event.setException(ex);
			event.fire();
		}
	}
}
