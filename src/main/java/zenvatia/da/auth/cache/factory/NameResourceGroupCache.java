package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching wrapper for a ResourceGroupFactory
 * that caches Name -> ResourceGroups.
 */
class NameResourceGroupCache extends LRUCache {
	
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
	public NameResourceGroupCache(int size, int cacheTTL, ResourceGroupFactory factory) {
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
	 * Load a resource group that has been added to the data source into the cache.
	 */
	protected void loadAddedValue(Object key) {
		try {
			// An added group is loaded only while there is room, so a full cache skips it instead
			// of evicting.
			if (!isFull()) {
				ResourceGroup group = 
					delegate.getResourceGroupByUniqueIdentifier(
						(UniqueIdentifier)key);
						
				// The key is the group name exactly as returned, with no lower-casing.
				put(group.getName(), group);
				
				if (Debug.isActive()) Debug.println("cache", "Load added key: " + key);
			} 
		} catch (DAException ex) {
			if (Debug.isActive()) {
				Debug.println("cache", "Error loading resource " + key);
				Debug.println("cache", ex);
			}
			
			// A load failure is reported as an event and not thrown, and the cache simply lacks
			// the entry.
			DataStoreErrorEvent event = (DataStoreErrorEvent)
				UserActivityEventFactory.getDataStoreErrorEvent();
				
			event.setException(ex);
			event.fire();
		} 
	}
}
