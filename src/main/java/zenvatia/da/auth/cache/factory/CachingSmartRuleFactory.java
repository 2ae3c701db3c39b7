/*
 * Puts two LRU caches in front of a SmartRuleFactory delegate: single rules by unique identifier,
 * and rule lists by category and resource. Lookups record the request and any hit in the inherited
 * queues and fall back to the delegate on a miss. Only the list lookup remembers a
 * NoSuchEntryException, as the NO_SUCH_ENTRY marker. Preload does nothing, so both caches fill
 * only as lookups are made. No lookup here takes a lock, so concurrent misses for one key can each
 * call the delegate.
 */
package zenvatia.da.auth.cache.factory;

import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

public class CachingSmartRuleFactory extends CachingFactory implements SmartRuleFactory {
    protected LRUCache uidSmartRuleCache;
    protected LRUCache resourceSmartRuleCache;
    protected SmartRuleFactory delegate;

    public CachingSmartRuleFactory(int size, int cacheTTL, SmartRuleFactory delegate) {
        this.delegate = delegate;
        uidSmartRuleCache = new UIDSmartRuleCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidSmartRuleCache);
        resourceSmartRuleCache = new ResourceSmartRuleCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(resourceSmartRuleCache);
        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }

    public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException {
        // A missing rule is not cached, so each repeated lookup for it reaches the delegate.
        Object cachedObject = uidSmartRuleCache.get(uid);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            cacheHitsQ.addEvent();
            return (SmartRule)cachedObject;
        }
        SmartRule group = delegate.getSmartRuleByUniqueIdentifier(uid);
        uidSmartRuleCache.put(uid, group);
        return group;
    }

    public List getSmartRulesForResource(SmartRuleCategory category, Resource resource) throws DataStoreException, NoSuchEntryException {
        // The category is part of the key, so one resource queried under two categories takes two
        // separate cache entries.
        KeyTuple cacheKey = new KeyTuple(category, resource);
        Object cachedObject = resourceSmartRuleCache.get(cacheKey);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            // The marker means the delegate threw for this pair earlier, and the exception is
            // raised again without calling it.
            if (!cachedObject.equals(NO_SUCH_ENTRY)) {
                if (Debug.isActive()) Debug.println("cache", "Smart Rule/Resource cache hit");
                cacheHitsQ.addEvent();
                return (List)cachedObject;
            } else {
                throw new NoSuchEntryException("");
            }
        }
        if (Debug.isActive()) Debug.println("cache", "Smart Rule/Resource cache miss");
        try {
            List rules = delegate.getSmartRulesForResource(category, resource);
            resourceSmartRuleCache.put(cacheKey, rules);
            return rules;
        } catch (NoSuchEntryException e) {
            // The marker is stored before the exception is rethrown, so the next lookup for this
            // category and resource fails from the cache.
            resourceSmartRuleCache.put(cacheKey, NO_SUCH_ENTRY);
            throw e;
        }
    }

    /**
     * Nothing is preloaded, so the first lookup for each key always goes to the delegate.
     */
    public void performCachePreload(boolean logIdealSize) throws DataStoreException {
    }

    protected String getObjectType() {
        return "Smart Rule";
    }

    public int getCacheSize() {
        // Entries from both caches are summed.
        return uidSmartRuleCache.size() +
                resourceSmartRuleCache.size();
    }

}
