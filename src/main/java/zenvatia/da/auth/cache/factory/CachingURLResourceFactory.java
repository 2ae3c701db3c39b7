/*
 * Puts two LRU caches in front of a URLResourceFactory delegate: one by unique identifier and one
 * by web server and URI. In place of the inherited shared queues, each cache has its own hit and
 * total queues, and MBean callers pick them through getUidCurrentQueue or getUrlCurrentQueue with
 * a MBeanConstants type. Both caches are registered with the shared DataUpdateEventDispatcher when
 * the factory is built. Preload takes every web server from the AuthDA singleton, then each
 * server's URL list from the delegate, and seeds both caches until they are full.
 */
package zenvatia.da.auth.cache.factory;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;

public class CachingURLResourceFactory extends CachingFactory implements URLResourceFactory {
    protected URLResourceFactory delegate;
    protected LRUCache uidCache;
    protected LRUCache urlCache;
    /**
     * Keeping separate queues lets the uid and URI hit ratios be measured independently.
     */
    protected LoadMeasureQueue uidCacheHitsQ;
    protected LoadMeasureQueue uidTotalHitsQ;
    protected LoadMeasureQueue urlCacheHitsQ;
    protected LoadMeasureQueue urlTotalHitsQ;

    public CachingURLResourceFactory(int size, int cacheTTL, URLResourceFactory factory) {
        delegate = factory;
        uidCache = new UniqueIdentifierURLCache(size, cacheTTL, factory);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidCache);
        urlCache = new URLCache(size, cacheTTL);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(urlCache);
        uidCacheHitsQ = new LoadMeasureQueue();
        uidTotalHitsQ = new LoadMeasureQueue();
        urlCacheHitsQ = new LoadMeasureQueue();
        urlTotalHitsQ = new LoadMeasureQueue();
    }

    public URLResource getURLResourceByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException {
        // A missing resource is not cached, so repeated lookups for it reach the delegate each
        // time.
        Object cachedObject = uidCache.get(uid);
        uidTotalHitsQ.addEvent();
        if (cachedObject != null) {
            uidCacheHitsQ.addEvent();
            return (URLResource)cachedObject;
        }
        URLResource url = delegate.getURLResourceByUniqueIdentifier(uid);
        uidCache.put(uid, url);
        return url;
    }

    public URLResource getURLResourceByURI(WebServer webServer, String uri) throws DataStoreException, NoSuchEntryException {
        // The web server is part of the key, so the same URI on two servers takes two entries.
        KeyTuple cacheKey = new KeyTuple(webServer, uri);
        Object cachedObject = urlCache.get(cacheKey);
        urlTotalHitsQ.addEvent();
        if (cachedObject != null) {
            urlCacheHitsQ.addEvent();
            return (URLResource)cachedObject;
        }
        URLResource url = delegate.getURLResourceByURI(webServer, uri);
        urlCache.put(cacheKey, url);
        return url;
    }

    public int getCacheSize() {
        // Only the URI cache is reported here; the uid cache size is available from
        // getUidCacheSize.
        return getUrlCacheSize();
    }

    public List getURLResourcesForWebServer(WebServer webServer) throws DataStoreException, NoSuchEntryException {
        // Not cached, so each call, including each one made during preload, goes to the delegate.
        return delegate.getURLResourcesForWebServer(webServer);
    }

    public void performCachePreload(boolean logIdealSize) throws DataStoreException {
        try {
            // A NoSuchEntryException from the web server factory is handled by the outer catch,
            // which means there are no servers to preload.
            List webServers = AuthDA.getInstance().getWebServerFactory().getWebServers();
            Iterator webServerIterator = webServers.iterator();
            int preloadCount = 0;
            while (webServerIterator.hasNext() && !allCachesFull()) {
                WebServer webServer = (WebServer) webServerIterator.next();
                try {
                    List urls = getURLResourcesForWebServer(webServer);
                    Iterator urlResourceIterator = urls.iterator();
                    // Both loops test allCachesFull, so preload can stop partway through one
                    // server's URL list.
                    while (urlResourceIterator.hasNext() && !allCachesFull()) {
                        URLResource url = (URLResource)urlResourceIterator.next();
                        // The count is raised before either put, so it includes URLs that a full
                        // cache skipped.
                        preloadCount++;
                        if (!uidCache.isFull()) {
                            uidCache.put(url.getUniqueIdentifier(), url);
                        }
                        if (!urlCache.isFull()) {
                            // The key is built the same way as in getURLResourceByURI, so later
                            // lookups with the same server and URI find the preloaded entries.
                            KeyTuple cacheKey = new KeyTuple(webServer, url.getURI());
                            urlCache.put(cacheKey, url);
                        }
                    }
                } catch (NoSuchEntryException nse) {
                    // If there are no urls, continue.
                }
            }
            if (webServerIterator.hasNext() && allCachesFull()) {
                // The overflow log receives the web-server iterator, not a URL iterator, together
                // with the number of URLs loaded so far.
                logCacheOverflow(preloadCount, webServerIterator, logIdealSize);
            }
        } catch (NoSuchEntryException nse) {
            // If there are no web servers, don't do anything.
        }
    }

    /**
     * Counts the URLs of every server left in the iterator by asking the delegate for each
     * server's list, using up the iterator as it goes; for example, servers with 3 URLs and with
     * none give 3.
     */
    protected int getRemainingResultCount(Iterator it) throws DataStoreException {
        int remainingResults = 0;
        while (it.hasNext()) {
            WebServer webServer = (WebServer) it.next();
            try {
                List urls = getURLResourcesForWebServer(webServer);
                Iterator uit = urls.iterator();
                while (uit.hasNext()) {
                    uit.next();
                    remainingResults++;
                }
            } catch (NoSuchEntryException nse) {
                // If there are no urls, continue.
            }
        }
        return remainingResults;
    }

    protected boolean allCachesFull() {
        // Preload stops only when both caches are full.
        return uidCache.isFull() && urlCache.isFull();
    }

    protected String getObjectType() {
        return "Application URL";
    }

    public int getUidCacheSize() {
        return uidCache.size();
    }

    /**
     * The hits type gives the hit queue and the total type the total queue. Any other value returns
     * null.
     */
    public LoadMeasureQueue getUidCurrentQueue(int type) {
        // These queues receive events only from getURLResourceByUniqueIdentifier; preload puts add
        // none.
        if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
            return uidCacheHitsQ;
        }
        if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
            return uidTotalHitsQ;
        }
        return null;
    }

    public int getUrlCacheSize() {
        return urlCache.size();
    }

    /**
     * Same type convention as getUidCurrentQueue: hits, totals, otherwise null.
     */
    public LoadMeasureQueue getUrlCurrentQueue(int type) {
        // These queues receive events only from getURLResourceByURI.
        if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
            return urlCacheHitsQ;
        }
        if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
            return urlTotalHitsQ;
        }
        return null;
    }

}
