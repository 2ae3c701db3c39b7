package zenvatia.da.auth.cache.factory;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * Caching wrapper for a WebServerFactory.
 * 
 * @see zenvatia.da.auth.factory.WebServerFactory
 * @see zenvatia.da.auth.WebServer
 */
public class CachingWebServerFactory extends CachingFactory implements WebServerFactory {

	/** Cache using unique identifiers for keys */
	protected LRUCache uidWebServerCache;
	
	/** Cache using names for keys */
	protected LRUCache nameWebServerCache;
	
	protected WebServerFactory delegate;
	
	/**
	 * Sole constructor.
	 * 
	 * @param size Size of the cache
	 * @param cacheTTL ZenvatiaAM TTL of entity objects in minutes.
	 * @param factory Factory used to access master data source.
	 */
	public CachingWebServerFactory(int size, int cacheTTL, WebServerFactory factory) {
		// The same factory serves misses here, both caches' reloads and the uncached web server
		// list, so all of them agree.
		delegate = factory;
			
		// Each cache is registered with the update dispatcher right after it is built, so data
		// changes can reach it.
		uidWebServerCache = new UIDWebServerCache(size, cacheTTL, factory);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidWebServerCache);
		
		nameWebServerCache = new NameWebServerCache(size, cacheTTL, factory);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameWebServerCache);
		
		// Both counters must exist before the first lookup. totalHitsQ records every lookup, and
		// cacheHitsQ records only the ones answered from a cache.
		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	}
	
	/**
	 * @see zenvatia.da.auth.factory.WebServerFactory#getWebServerByUniqueIdentifier(zenvatia.da.common.UniqueIdentifier)
	 */
	public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException,
			NoSuchEntryException {
				
		// A null from the cache is treated as a miss, so every null result goes on to the
		// delegate.
		Object cachedObject = uidWebServerCache.get(uid);
		totalHitsQ.addEvent();
		
		if (cachedObject != null) {
			cacheHitsQ.addEvent();
			return (WebServer)cachedObject;
		}
		
		WebServer webServer = delegate.getWebServerByUniqueIdentifier(uid);
		// A miss fills only the UID cache. The name cache is filled only by name lookups, preloads
		// and added-value loads.
		uidWebServerCache.put(uid, webServer);
		
		return webServer;
	}
	
	/**
	 * @see zenvatia.da.auth.factory.WebServerFactory#getWebServerByName(java.lang.String)
	 */
	public WebServer getWebServerByName(String name)
		throws DataStoreException,
			NoSuchEntryException {
				
		// Names are keyed in lower case, so "Main" and "MAIN" share one entry. The put below must
		// use the same form, while the delegate gets the name as given.
		Object cachedObject = nameWebServerCache.get(name.toLowerCase());
		totalHitsQ.addEvent();
		
		if (cachedObject != null) {
			if (Debug.isActive()) Debug.println("cache", "WebServer: Cache hit");
			cacheHitsQ.addEvent();
			return (WebServer)cachedObject;
		} 
		if (Debug.isActive()) Debug.println("cache", "WebServer: Cache miss");

		
		WebServer webServer = delegate.getWebServerByName(name);
		nameWebServerCache.put(name.toLowerCase(), webServer);
		
		return webServer;
	}
	/**
	 * @see zenvatia.da.auth.factory.WebServerFactory#getWebServers()
	 */
	public List getWebServers()
		throws DataStoreException,
			NoSuchEntryException {
		// This is not cached, so every call reaches the delegate.
		return delegate.getWebServers();
	}

	/**
	 * Preloads the cache with as many webservers as possible.
	 */
	public void performCachePreload(boolean logIdealSize) throws DataStoreException {

		int preloadedCount = 0;
		try {
			List allWebServers = getWebServers();
			
			Iterator it = allWebServers.iterator();
		
			boolean allCachesFull = false;
			
			// The loop stops once both caches are full. A web server is counted even if only one
			// cache still had room for it.
			while (it.hasNext() && !allCachesFull()) {
				WebServer webServer = (WebServer) it.next();
				
				++preloadedCount;
				
				if (!nameWebServerCache.isFull()) {
					nameWebServerCache.put(webServer.getName().toLowerCase(), webServer);
				}
				
				if (!uidWebServerCache.isFull()) {
					uidWebServerCache.put(webServer.getUniqueIdentifier(), webServer);
				}
			}
			
			// Overflow is logged only when web servers are left over after both caches filled.
			if (allCachesFull() && it.hasNext()) {
				logCacheOverflow(preloadedCount, it, logIdealSize);
			}
		} catch (NoSuchEntryException nse) {
			// pass this one, it'll happen and it's ok
		}
		
		// A NoSuchEntryException from the listing is ignored, so this line still reports whatever
		// count was reached, possibly 0.
		if (Debug.isActive()) Debug.println("cache", "Preloaded " + preloadedCount + " webservers");
	}
	
	/**
	 * @return true if all the caches are full
	 */
	protected boolean allCachesFull() {
		return nameWebServerCache.isFull() &&
						uidWebServerCache.isFull();
	}
	
	/**
	 * Get the type of object that this factory creates
	 * 
	 * @return an object type name
	 */
	protected String getObjectType() {
		return "Web Server";	
	}

	/**
	 * Get the size of the underlying cache(s)
	 * 
	 * @return the combined number of entries in both caches
	 */
	public int getCacheSize() {
		// A web server held in both caches counts twice.
		return this.uidWebServerCache.size() + this.nameWebServerCache.size();
	}

}
