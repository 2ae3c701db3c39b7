/*
 * Puts LRU caches in front of a ResourceGroupFactory delegate, with lookups by unique identifier,
 * by name and by resource. Each lookup records the request and any hit in the inherited queues,
 * and on a miss asks the delegate and stores what it returns. The three caches are registered with
 * the shared DataUpdateEventDispatcher when the factory is built. Preload walks the delegate's
 * full group list and seeds only the name and uid caches.
 */
package zenvatia.da.auth.cache.factory;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

public class CachingResourceGroupFactory extends CachingFactory implements ResourceGroupFactory {
    protected LRUCache uidResourceGroupCache;
    protected LRUCache nameResourceGroupCache;
    protected LRUCache resourceResourceGroupCache;
    protected ResourceGroupFactory delegate;

    public CachingResourceGroupFactory(int size, int cacheTTL, ResourceGroupFactory delegate) {
        this.delegate = delegate;
        // Each cache is handed the delegate when it is created, as well as the size and TTL.
        uidResourceGroupCache = new UIDResourceGroupCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidResourceGroupCache);
        nameResourceGroupCache = new NameResourceGroupCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameResourceGroupCache);
        resourceResourceGroupCache = new ResourceResourceGroupCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(resourceResourceGroupCache);
        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }

    public ResourceGroup getResourceGroupByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException {
        // A NoSuchEntryException from the delegate is not cached, so every repeated lookup for a
        // missing group reaches the delegate.
        Object cachedObject = uidResourceGroupCache.get(uid);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            cacheHitsQ.addEvent();
            return (ResourceGroup)cachedObject;
        }
        ResourceGroup group = delegate.getResourceGroupByUniqueIdentifier(uid);
        uidResourceGroupCache.put(uid, group);
        return group;
    }

    public ResourceGroup getResourceGroupByName(String name) throws DataStoreException, NoSuchEntryException {
        Object cachedObject = nameResourceGroupCache.get(name);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            cacheHitsQ.addEvent();
            return (ResourceGroup)cachedObject;
        }
        ResourceGroup group = delegate.getResourceGroupByName(name);
        nameResourceGroupCache.put(name, group);
        return group;
    }

    public ResourceGroup getResourceGroupForResource(Resource resource) throws DataStoreException, NoSuchEntryException {
        Object cachedObject = resourceResourceGroupCache.get(resource);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            // The trace lines under the "cache" category are built only while Debug is active.
            if (Debug.isActive()) Debug.println("cache", "Resource group/Resource cache hit");
            cacheHitsQ.addEvent();    
            return (ResourceGroup)cachedObject;
        }
        if (Debug.isActive()) Debug.println("cache", "Resource group/Resource cache miss");
        ResourceGroup group = delegate.getResourceGroupForResource(resource);
        resourceResourceGroupCache.put(resource, group);
        return group;
    }

    public List getResourceGroups() throws DataStoreException, NoSuchEntryException {
        // The full list is never cached, so each call, including the one made during preload, goes
        // to the delegate.
        return delegate.getResourceGroups();
    }

    public void performCachePreload(boolean logIdealSize) throws DataStoreException {
        int preloadCount = 0;
        try {
            List resourceGroups = getResourceGroups();
            Iterator it = resourceGroups.iterator();
            // The resource-keyed cache is not seeded here, and its fill level does not count in
            // allCachesFull, so preload stops once the name and uid caches are both full.
            while (it.hasNext() && !allCachesFull()) {
                ResourceGroup resourceGroup = (ResourceGroup) it.next();
                if (!nameResourceGroupCache.isFull()) {
                    nameResourceGroupCache.put(resourceGroup.getName(), resourceGroup);
                }
                if (!uidResourceGroupCache.isFull()) {
                    uidResourceGroupCache.put(resourceGroup.getUniqueIdentifier(), resourceGroup);
                }
                // The count includes groups that one of the two caches skipped because it was
                // full.
                preloadCount++;
            }
            if (Debug.isActive()) Debug.println("cache", "Preloaded " + preloadCount + " resource groups");
            if (it.hasNext() && allCachesFull()) {
                logCacheOverflow(preloadCount, it, logIdealSize);
            }
        } catch (NoSuchEntryException nse) {
        }

    }

    protected boolean allCachesFull() {
        return nameResourceGroupCache.isFull() && uidResourceGroupCache.isFull();
    }

    protected String getObjectType() {
        return "Resource Group";
    }

    public int getCacheSize() {
        // Entries are summed over all three caches, so one group held in several caches is counted
        // once per cache.
        return uidResourceGroupCache.size() +
                nameResourceGroupCache.size() +
                resourceResourceGroupCache.size();
    }

}
