/*
 * Puts LRU caches in front of a PropertyDefinitionFactory delegate, one per kind of lookup: by
 * unique identifier, by entity class and name, a list per entity class, and a lowercase-name map
 * per entity class. Each lookup checks its cache first and records the request in totalHitsQ and
 * any hit in cacheHitsQ. On a miss it asks the delegate and stores the answer. Every cache is
 * registered with the shared DataUpdateEventDispatcher when the factory is built.
 * getPropertyDefinitionsMap is built on getPropertyDefinitions, so a map miss can also fill the
 * list cache, and preload seeds two caches from the USER entity class list.
 */
package zenvatia.da.auth.cache.factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;

public class CachingPropertyDefinitionFactory extends CachingFactory implements PropertyDefinitionFactory {
    protected PropertyDefinitionFactory delegate;
    protected LRUCache uidCache;
    protected LRUCache nameCache;
    /**
     * This is a second instance of the same cache type as nameCache, so the list and the map for
     * one entity class can sit under the same key without overwriting each other.
     */
    protected LRUCache nameCachePropMap;
    /**
     * Keyed by a KeyTuple of entity class and name, and holds single definitions rather than
     * lists.
     */
    protected LRUCache entityClassCache;

    public CachingPropertyDefinitionFactory(int size, int cacheTTL, PropertyDefinitionFactory delegate) {
        this.delegate = delegate;
        uidCache = new UniqueIdentifierPropertyDefinitionCache(size, cacheTTL, delegate);
        // Each cache is added as a data-update listener on the dispatcher singleton, so building a
        // second factory adds a second set of listeners.
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidCache);
        nameCache = new NamePropertyDefinitionCache(size, cacheTTL);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameCache);
        nameCachePropMap = new NamePropertyDefinitionCache(size, cacheTTL);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameCachePropMap);
        entityClassCache = new EntityClassPropertyDefinitionCache(size, cacheTTL, delegate);
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(entityClassCache);
        // The inherited hit and total queues are assigned here because every lookup calls addEvent
        // on both.
        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }

    public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException {
        // No missing-entry marker is used here, so a NoSuchEntryException from the delegate
        // propagates, nothing is stored, and the next call for that uid goes to the delegate
        // again.
        Object cachedValue = uidCache.get(uid);
        totalHitsQ.addEvent();
        if (cachedValue != null) {
            cacheHitsQ.addEvent();
            return (PropertyDefinition)cachedValue;
        }
        PropertyDefinition definition = delegate.getPropertyDefinitionByUniqueIdentifier(uid);
        uidCache.put(uid, definition);
        return definition;
    }

    public PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String name) throws DataStoreException, NoSuchEntryException {
        KeyTuple cacheKey = new KeyTuple(entityClass, name);
        Object cachedValue = entityClassCache.get(cacheKey);
        totalHitsQ.addEvent();
        if (cachedValue != null) {
            cacheHitsQ.addEvent();
            return (PropertyDefinition)cachedValue;
        }
        // Threads that missed at the same time queue on the delegate's monitor; the first one
        // loads and stores the definition, and the rest find it in the second check instead of
        // calling the delegate again.
        synchronized (delegate) {
            cachedValue = entityClassCache.get(cacheKey);
            totalHitsQ.addEvent();
            if (cachedValue != null) {
                cacheHitsQ.addEvent();
                return (PropertyDefinition)cachedValue;
            }
            PropertyDefinition definition = delegate.getPropertyDefinitionByName(entityClass, name);
            entityClassCache.put(cacheKey, definition);
            return definition;
        }
    }

    public List getPropertyDefinitions(EntityClass entityClass) throws DataStoreException, NoSuchEntryException {
        Object cachedObject = nameCache.get(entityClass);
        totalHitsQ.addEvent();
        if (cachedObject != null) {
            // NO_SUCH_ENTRY marks an entity class for which the delegate previously threw, so the
            // exception is raised again without reaching the delegate for as long as that entry
            // stays cached.
            if (!cachedObject.equals(NO_SUCH_ENTRY)) {
                cacheHitsQ.addEvent();            
                return (List)cachedObject;
            }
            throw new NoSuchEntryException("");
        }
        synchronized (delegate) {
            cachedObject = nameCache.get(entityClass);
            totalHitsQ.addEvent();        
            if (cachedObject != null) {
                if (!cachedObject.equals(NO_SUCH_ENTRY)) {
                    cacheHitsQ.addEvent();
                    return (List)cachedObject;
                }
                throw new NoSuchEntryException("");
            }
            try {
                List list = delegate.getPropertyDefinitions(entityClass);
                nameCache.put(entityClass, list);
                return list;
            } catch (NoSuchEntryException e) {
                // The marker is stored before rethrowing so that later calls take the cached
                // failure path.
                nameCache.put(entityClass, NO_SUCH_ENTRY);
                throw e;
            }
        }
    }

    public Map getPropertyDefinitionsMap(EntityClass entityClass) throws DataStoreException, NoSuchEntryException {
        Object cachedObject = nameCachePropMap.get(entityClass);
        totalHitsQ.addEvent();        
        if (cachedObject != null) {
            cacheHitsQ.addEvent();
            return (Map)cachedObject;
        }
        // This locks on the factory itself, and getPropertyDefinitions below then locks the
        // delegate, so the locks are always taken in the order factory then delegate.
        synchronized (this) {
            cachedObject = nameCachePropMap.get(entityClass);
            totalHitsQ.addEvent();
            if (cachedObject != null) {
                cacheHitsQ.addEvent();                
                return (Map)cachedObject;
            }
            List propsList = getPropertyDefinitions(entityClass);
            Map propsMap = new HashMap();
            Iterator it = propsList.iterator();
            while (it.hasNext()) {
                PropertyDefinition propDefinition = (PropertyDefinition)it.next();
                // Keys are lowercased, so callers must lowercase a name before looking it up; if
                // two definitions differ only in case, the later one in the list replaces the
                // earlier.
                propsMap.put(propDefinition.getName().toLowerCase(), propDefinition);
            }
            nameCachePropMap.put(entityClass, propsMap);
            return propsMap;
        }
    }

    public List getPropertyDefinitionsForResource(String url) throws DataStoreException, NoSuchEntryException {
        return delegate.getPropertyDefinitionsForResource(url);
    }

    public void performCachePreload(boolean logIdealSize) throws DataStoreException {
        try {
            int preloadCount = 0;
            // Only USER definitions are preloaded, and fetching them through
            // getPropertyDefinitions also stores the list in nameCache.
            Iterator it = getPropertyDefinitions(EntityClass.USER).iterator();
            // preloadCount counts each definition visited, even when one of the two caches was
            // already full and skipped it.
            while (it.hasNext() && !allCachesFull()) {
                PropertyDefinition propertyDefinition = (PropertyDefinition)it.next();
                if (!uidCache.isFull()) {
                    uidCache.put(propertyDefinition.getUniqueIdentifier(), propertyDefinition);
                }
                if (!entityClassCache.isFull()) {
                    KeyTuple cacheKey = new KeyTuple(propertyDefinition.getEntityClass(), propertyDefinition.getName());
                    entityClassCache.put(cacheKey, propertyDefinition);
                }
                preloadCount++;
            }
            if (it.hasNext() && allCachesFull()) {
                // The definitions that did not fit are passed on as the live iterator, together
                // with the number already loaded.
                logCacheOverflow(preloadCount, it, logIdealSize);
            }
        } catch (NoSuchEntryException nse) {
        }
    }

    protected boolean allCachesFull() {
        return uidCache.isFull() && nameCache.isFull() && entityClassCache.isFull();
    }

    protected String getObjectType() {
        return "Property Definition";
    }

    public int getCacheSize() {
        // This sums the entries across all four caches, so one definition held in several caches
        // is counted more than once.
        return uidCache.size() + nameCache.size() + nameCachePropMap.size() + entityClassCache.size();
    }

}
