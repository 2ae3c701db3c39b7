/*
 * Caches administrative groups in a bounded LRU cache, keyed by their unique identifiers, with
 * entry count and TTL passed to the base cache. isKeyType admits only ADMINISTRATIVE_GROUP
 * identifiers. loadAddedKey fetches that group from the wrapped factory and stores it under the
 * same identifier. A data-store failure during a load is reported as an event rather than thrown.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UIDAdministrativeGroupCache extends LRUCache {

    /**
     * Uncached source that every load reads from; the constructor sets it.
     */
    protected AdministrativeGroupFactory delegate;

    public UIDAdministrativeGroupCache(int size, int cacheTTL, AdministrativeGroupFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Keys must be identifiers with object class identifier ADMINISTRATIVE_GROUP; null and other
     * types are rejected.
     */
    protected boolean isKeyType(Object possibleKey) {
        return (possibleKey instanceof UniqueIdentifier
                        && ((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.ADMINISTRATIVE_GROUP);
    }

    protected void loadAddedKey(Object objectKey) {
        try {
            // When the cache is full, the key is skipped silently: nothing is fetched, stored or
            // logged.
            if( ! isFull() ) {
                // The cast throws ClassCastException for a key that is not a UniqueIdentifier, so
                // keys are expected to have passed isKeyType.
                put(objectKey, delegate.getByUniqueIdentifier((UniqueIdentifier)objectKey));
                if (Debug.isActive()) {
                    Debug.println("cache", "AdministrativeGroupCache: Reloading Administrative Group "+objectKey);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading administrative group: "+objectKey);
                Debug.println("cache", ex);
            }
            // The DAException is swallowed, so no entry is stored for this key; the failure leaves
            // as a fired event that carries the exception.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
