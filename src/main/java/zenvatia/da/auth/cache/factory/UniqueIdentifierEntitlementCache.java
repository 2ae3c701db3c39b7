/*
 * Caches entitlements in a bounded LRU cache, keyed by ENTITLEMENT identifiers and loaded through
 * the wrapped EntitlementFactory. Unlike the other loaders here, loadAddedKey is public, so
 * outside code can also trigger a load. Each fetched entitlement is stored under its identifier. A
 * DAException is reported as a fired data-store error event and never thrown.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UniqueIdentifierEntitlementCache extends LRUCache {

    /**
     * Factory that misses are read from; the constructor sets it.
     */
    protected EntitlementFactory uncachedFactory;

    public UniqueIdentifierEntitlementCache(int size, int cacheTTL, EntitlementFactory factory) {
        super(size, cacheTTL);
        uncachedFactory = factory;
    }

    /**
     * Logs every key check when debugging is active; only object class identifier ENTITLEMENT is
     * accepted.
     */
    protected boolean isKeyType(Object possibleKey) {
        if (Debug.isActive()) {
            Debug.println("cache", "Check key type: "+possibleKey);
        }
        // The cast runs only after instanceof succeeds, so a null or foreign key returns false
        // without an exception.
        return possibleKey instanceof UniqueIdentifier
                        && ((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.ENTITLEMENT;
    }

    public void loadAddedKey(Object objectKey) {
        try {
            // When the cache is full, the load is skipped and the key stays absent.
            if( ! isFull() ) {
                put(objectKey, uncachedFactory.getEntitlementByUniqueIdentifier((UniqueIdentifier)objectKey));
                if (Debug.isActive()) {
                    Debug.println("cache", "Load added key: "+objectKey);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading entitlement: "+objectKey);
                Debug.println("cache", ex);
            }
            // No entry is put after a failure; the exception is carried by the fired event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
