/*
 * Caches resource groups in a bounded LRU cache. The keys are unique identifiers whose object
 * class identifier is APPLICATION, and each one is resolved through
 * getResourceGroupByUniqueIdentifier. Loading stores the factory result under the key; a
 * DAException becomes a fired data-store error event.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UIDResourceGroupCache extends LRUCache {
    /**
     * Source of resource groups for loads; assigned in the constructor.
     */
    protected ResourceGroupFactory delegate;

    public UIDResourceGroupCache(int size, int cacheTTL, ResourceGroupFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Keys must be identifiers with object class identifier APPLICATION.
     */
    protected boolean isKeyType(Object object) {
        // A null key fails the instanceof test and returns false before any cast is tried.
        return (object instanceof UniqueIdentifier
                        && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION);
    }

    protected void loadAddedKey(Object key) {
        try {
            // A full cache skips the fetch entirely, so nothing is stored or logged.
            if( ! isFull() ) {
                put(key, delegate.getResourceGroupByUniqueIdentifier((UniqueIdentifier)key));
                if (Debug.isActive()) {
                    Debug.println("cache", "Load added key: "+key);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading resource "+key);
                Debug.println("cache", ex);
            }
            // Failure path: nothing is put for the key, and the DAException travels on inside the
            // event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
