/*
 * Caches function resources in a bounded LRU cache, keyed by APPLICATION_FUNCTION identifiers. A
 * load resolves the key with getFunctionResourceByUniqueIdentifier and stores the result under
 * that key. Data-store failures are swallowed and fired as a DataStoreErrorEvent.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UniqueIdentifierFunctionResourceCache extends LRUCache {

    /**
     * Factory consulted on each load; assigned in the constructor.
     */
    protected FunctionResourceFactory delegate;

    public UniqueIdentifierFunctionResourceCache(int size, int cacheTTL, FunctionResourceFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Accepts only APPLICATION_FUNCTION identifiers; null fails instanceof and yields false.
     */
    protected boolean isKeyType(Object object) {
        return (object instanceof UniqueIdentifier
                        && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_FUNCTION);
    }

    protected void loadAddedKey(Object key) {
        try {
            // A full cache skips loading, with no log line.
            if( ! isFull() ) {
                put(key, delegate.getFunctionResourceByUniqueIdentifier((UniqueIdentifier)key));
                if (Debug.isActive()) {
                    Debug.println("cache", "Load added key: "+key);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading function resource: "+key);
                Debug.println("cache", ex);
            }
            // On failure the key gets no entry, and the DAException is forwarded inside the event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
