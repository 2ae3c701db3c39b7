package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.data.cache.LRUCache;

/**
 * Special caching mechanism for use with the PropertyDefinitionFactory
 */
abstract class PropertyDefinitionCache extends LRUCache {

	/**
	 * Factory we delegate to for un-cached requests
	 */
	protected PropertyDefinitionFactory delegate;

	/**
	 * Standard LRU-like cache.
	 * 
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes
	 * @param delegate Factory to delegate to
	 */
	public PropertyDefinitionCache(int size, int cacheTTL, PropertyDefinitionFactory delegate) {
		super(size, cacheTTL);
		
		this.delegate = delegate;
	}

	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object value) {
		// Only UIDs with class identifier PROPERTY_DEFINITION count as values.
		return value instanceof UniqueIdentifier
				&& ((UniqueIdentifier) value).getObjectClassIdentifier() == UniqueIdentifier.PROPERTY_DEFINITION;
	}
	
	/**
	 * Return the cache key for a property definition.
	 * 
	 * @param propertyDefinition propertyDefinition to return cache key for.
	 * @return cache key
	 * @throws DataStoreException
	 */
	protected abstract Object getCacheKeyForPropertyDefinition(PropertyDefinition propertyDefinition)
		throws DataStoreException;
	
	/**
	 * Load newly added property definitions into the cache without waiting to be called externally
	 */
	protected void loadAddedValue(Object value) {
		try {
			// Unlike the name and web server caches, this load has no isFull check.
			PropertyDefinition definition =
				delegate.getPropertyDefinitionByUniqueIdentifier((UniqueIdentifier) value);
				// The key comes from the subclass, so each subclass stores the definition under
				// its own key form.
				put(getCacheKeyForPropertyDefinition(definition), definition);
		} catch (DataStoreException dse) {
			// Both exceptions are logged as internal errors and not rethrown, and the definition
			// is simply not cached.
			InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
			event.setThrowable(dse);
			LogEventDispatcher.getInstance().fireLogEvent(event);
		} catch (NoSuchEntryException nse) {
			InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
			event.setThrowable(nse);
			LogEventDispatcher.getInstance().fireLogEvent(event);				
		}
	}	
	
}
