/*
 * Caches property definitions of the user entity class in front of a delegate
 * PropertyDefinitionFactory, using a UID map and a name map guarded by the instance lock. The
 * first getPropertyDefinitionsForEntity call for EntityClass.USER, normally made by preloadCaches
 * as the system user, loads the definitions. After that, user lookups by UID or by name come only
 * from the maps, and a miss throws NoSuchEntryException. Other entity classes, administrative
 * group lists and exportable lists go to the delegate without caching. Lookups on the maps feed
 * the hit and total queues returned by getCurrentQueue.
 */
package zenvatia.da.admin.cache.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.debug.Debug;

public class CachingPropertyDefinitionFactory extends CachingFactory implements PropertyDefinitionFactory {

    private PropertyDefinitionFactory delegate;
    private final Map uidToPropertyDefinitionCache;
    /**
     * A TreeMap keyed by name alone, with no entity class in the key, so
     * getPropertyDefinitionsForEntity returns user definitions in ascending name order.
     */
    private final Map nameToPropertyDefinitionCache;
    /**
     * Becomes true only once every user definition from the delegate has been added.
     */
    private boolean preloaded = false;

    private LoadMeasureQueue cacheHitsQ;
    private LoadMeasureQueue totalHitsQ;

    public CachingPropertyDefinitionFactory(PropertyDefinitionFactory delegate) {
        this.delegate = delegate;
        uidToPropertyDefinitionCache = new HashMap();
        nameToPropertyDefinitionCache = new TreeMap();
        // Registers for data update events; shouldProcessEvent accepts only property definitions.
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);
        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }

    /**
     * Returns null instead of throwing when the delegate fails with DAException; the message is
     * logged even when Debug is inactive.
     */
    protected Object getObjectFromDelegate(UniqueIdentifier uid) {
        PropertyDefinition propertyDefinition = null;
        try {
            propertyDefinition = delegate.getPropertyDefinitionByUniqueIdentifier(uid);
        } catch (DAException dae) {
            Debug.println("cache", "Could not retrieve Property Definition from delegate. " +
                dae.getMessage());
        }
        return propertyDefinition;
    }

    /**
     * getName is called once for the debug line and again for the name key. A later definition
     * with the same UID or the same name replaces the earlier one in that map.
     */
    protected synchronized void addCacheEntry(UniqueIdentifier uid, Object propertyDefinition) {
        try {
            if (Debug.isActive()) {
                Debug.println("cache", "Property Definition Cache: Adding " +
                    ((PropertyDefinition)propertyDefinition).getName());
            }

            uidToPropertyDefinitionCache.put(uid, propertyDefinition);
            nameToPropertyDefinitionCache.put(
                ((PropertyDefinition)propertyDefinition).getName(), propertyDefinition);
        } catch (DAException dae) {
            if (Debug.isActive()) {
                Debug.println("cache", "Could not add entry to Property Definition Cache! "
                + dae.getMessage());
            }
        }
    }

    /**
     * Removes by UID first, then uses the removed object's name to clear the name map. An unknown
     * UID yields null and nothing else changes. If getName throws DataStoreException, the UID
     * entry is already gone and only a message is logged.
     */
    protected synchronized void removeCacheEntry(UniqueIdentifier uid) {
        PropertyDefinition propertyDefinition =
            (PropertyDefinition)uidToPropertyDefinitionCache.remove(uid);
        try {
            if (propertyDefinition != null) {
                if (Debug.isActive()) {
                    Debug.println("cache", "Property Definition Cache: Removing " +
                        propertyDefinition.getName());
                }
                nameToPropertyDefinitionCache.remove(propertyDefinition.getName());
            }
        } catch (DataStoreException dse) {
            Debug.println("cache", "Could not remove entry from Property Definition Cache!");
        }
    }

    /**
     * Counts entries in the UID map, the same figure that preloadCaches prints.
     */
    public int getCacheSize() {
        int size = uidToPropertyDefinitionCache.size();
        if (Debug.isActive()) {
            Debug.println("cache", "Property Definition Cache: size " + size);
        }
        return size;
    }

    /**
     * The hits type counts cache hits and the total type counts every lookup; any other type gives
     * null.
     */
    public LoadMeasureQueue getCurrentQueue(int type) {
        if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
            return cacheHitsQ;
        } else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
            return totalHitsQ;
        } else {
            return null;
        }
    }

    /**
     * Accepts only the property definition data type and returns false for every other type.
     */
    protected boolean shouldProcessEvent(int dataType) {
        return (dataType == UniqueIdentifier.PROPERTY_DEFINITION);
    }

    /**
     * Answered only from the UID map, never the delegate. A hit adds to both queues; a miss adds
     * one total and throws. So 4 hits and 1 miss give 5 totals and 4 hits.
     */
    public synchronized PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
            PropertyDefinition propertyDefinition =
                (PropertyDefinition)uidToPropertyDefinitionCache.get(uid);
            if (propertyDefinition == null) {
                totalHitsQ.addEvent();
                if (Debug.isActive()) {
                    Debug.println("cache", "getPropertyDefinitionByUniqueIdentifier. Cache miss for " +
                        uid);
                }
                throw new NoSuchEntryException("The result set does not contain any entries.");
            }
            totalHitsQ.addEvent();
            cacheHitsQ.addEvent();
            if (Debug.isActive()) {
                Debug.println("cache", "getPropertyDefinitionByUniqueIdentifier. Cache hit for " +
                    propertyDefinition.getName());
            }
            return propertyDefinition;
        }

    /**
     * Goes straight to the delegate; the cache maps are not changed here.
     */
    public PropertyDefinition createPropertyDefinition(AdministrativeGroup owner,
        EntityClass entityClass, String name)
        throws DuplicateEntryException, DataStoreException {

            return delegate.createPropertyDefinition(owner, entityClass, name);
        }

    /**
     * Only user property definitions are cached; for any other entity class
     * this returns null.
     */
    public synchronized PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String name)
        throws NoSuchEntryException, DataStoreException {

            // For a non-user class this returns null at once, without asking the delegate and
            // without moving either counter.
            if (entityClass != EntityClass.USER) {
                return null;
            }

            PropertyDefinition propertyDefinition =
                (PropertyDefinition)nameToPropertyDefinitionCache.get(name);
            if (propertyDefinition == null) {
                totalHitsQ.addEvent();
                if (Debug.isActive()) {
                    Debug.println("cache", "getPropertyDefinitionByName. Cache miss for " + name);
                }
                throw new NoSuchEntryException("The result set does not contain any entries.");
            }
            totalHitsQ.addEvent();
            cacheHitsQ.addEvent();
            if (Debug.isActive()) {
                Debug.println("cache", "getPropertyDefinitionByName. Cache hit for " +
                    propertyDefinition.getName());
            }
            return propertyDefinition;
        }

    /**
     * Passes through to the delegate; neither the maps nor the counters are used.
     */
    public List getPropertyDefinitionsForAdministrativeGroup(AdministrativeGroup adminGroup,
        ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
            return delegate.getPropertyDefinitionsForAdministrativeGroup(adminGroup, clientUser);
        }

    public synchronized List getPropertyDefinitionsForEntity(EntityClass entityClass,
        ClientUser clientUser) throws DataStoreException, NoSuchEntryException {

            // Non-user classes reach the delegate on every call, are never cached and never change
            // the preloaded flag.
            if (entityClass != EntityClass.USER) {
                return delegate.getPropertyDefinitionsForEntity(entityClass, clientUser);
            }

            // The cache is filled once as the system user; visibility is filtered per client below.
            if (!preloaded) {
                // Only user property definitions are loaded; other classes are served by the
                // delegate above.
                List allPropertyDefs = delegate.getPropertyDefinitionsForEntity(entityClass,
                    ClientUser.SYSTEM_USER);
                Iterator i = allPropertyDefs.iterator();
                while (i.hasNext()) {
                    PropertyDefinition p = (PropertyDefinition)i.next();
                    addCacheEntry(p.getUniqueIdentifier(), p);
                }
                // The flag is set only after loading succeeds, so a failed load is retried.
                preloaded = true;
            }
            // Filters the cached definitions for each caller with canView. The list holds the
            // cached instances themselves, so setClientUser acts on objects shared with every
            // other caller.
            ArrayList visiblePropDefs = new ArrayList();
            Iterator i = nameToPropertyDefinitionCache.values().iterator();
            while (i.hasNext()) {
                PropertyDefinition pd = (PropertyDefinition)i.next();
                if (PropertyDefinition.canView(pd, clientUser)) {
                    pd.setClientUser(clientUser);
                    visiblePropDefs.add(pd);
                }
            }
            return visiblePropDefs;
        }
    /**
     * Passes through to the delegate without caching or counting.
     */
    public List getExportablePropertyDefinitionsForEntity(EntityClass entityClass,
        ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
            return delegate.getExportablePropertyDefinitionsForEntity(entityClass, clientUser);
        }

    /**
     * Triggers the one-time user load through getPropertyDefinitionsForEntity as the system user,
     * then prints the count and the elapsed milliseconds. After a failure the error is printed and
     * the count line still follows, which may show 0.
     */
    public void preloadCaches() {
        System.out.print("\tProperty Definitions ... ");
        long start = System.currentTimeMillis();
        try {
            this.getPropertyDefinitionsForEntity(EntityClass.USER, ClientUser.SYSTEM_USER);
        } catch (NoSuchEntryException e) { //do nothing
        } catch (Exception e) {
            System.out.println("Could not preload cache: " + e);
            e.printStackTrace(Debug.getPrintStream());
        }
        System.out.println("loaded " + uidToPropertyDefinitionCache.size() +
            " in " + (System.currentTimeMillis()-start) + " ms.");
    }
}
