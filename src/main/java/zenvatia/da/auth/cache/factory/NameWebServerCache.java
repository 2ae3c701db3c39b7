package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching wrapper for a WebServerFactory
 * that caches WebServerName -> WebServer.
 */
class NameWebServerCache extends LRUCache {
	
	/**
	 * Factory we delegate to.
	 */
	protected WebServerFactory delegate;	
	
	/**
	 * Standard LRU-like cache.
	 *
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes 
	 * @param factory Factory to delegate to
	 */
	public NameWebServerCache(int size, int cacheTTL, WebServerFactory factory) {
		super(size, cacheTTL);
		
		delegate = factory;
	}
	
	/**
	 * @see zenvatia.util.data.cache.LRUCache#isValueType(java.lang.Object)
	 */
	protected boolean isValueType(Object key) {
        // Only UIDs with class identifier WEBSERVER count as values.
        return key instanceof UniqueIdentifier && 
        	((UniqueIdentifier)key).getObjectClassIdentifier() == UniqueIdentifier.WEBSERVER;
	}	
	
	/**
	 * Load a web server that has been added to the data source into the cache,
	 * keyed by its lower-case name.
	 */
	protected void loadAddedValue(Object key) {
		try {
			// An added web server is loaded only while there is room, so a full cache skips it.
			if (!isFull()) {
				WebServer webServer = delegate
					.getWebServerByUniqueIdentifier((UniqueIdentifier)key);

				// The lower-case key must match the form CachingWebServerFactory uses for name
				// lookups, or this entry would never be found.
				put(webServer.getName().toLowerCase(), webServer);
				
				if (Debug.isActive()) Debug.println("cache", "WebServer/Name: Load added value: " + key);
			} 
		} catch (DAException ex) {
			if (Debug.isActive()) {
				Debug.println("cache", "Error loading resource " + key);
				Debug.println("cache", ex);
			}

			// A load failure is reported as an event and not thrown, so the server is simply not
			// cached.
			DataStoreErrorEvent event = (DataStoreErrorEvent)
				UserActivityEventFactory.getDataStoreErrorEvent();

			event.setException(ex);
			event.fire();
		} 
	}
}
