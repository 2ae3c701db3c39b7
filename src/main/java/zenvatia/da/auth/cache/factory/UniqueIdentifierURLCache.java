/*
 * Caches URL resources in a bounded LRU cache, keyed by APPLICATION_URL identifiers. A load
 * resolves the key with getURLResourceByUniqueIdentifier and stores the result under the same
 * identifier. A DAException from the factory is not thrown; it is fired as a DataStoreErrorEvent.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UniqueIdentifierURLCache extends LRUCache {

    /**
     * URL resource source for loads; set by the constructor.
     */
    protected URLResourceFactory delegate;

    public UniqueIdentifierURLCache(int size, int cacheTTL, URLResourceFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Object class identifier APPLICATION_URL is the same one URLCache accepts for its values.
     */
    protected boolean isKeyType(Object object) {
        // Null or non-identifier keys return false before the cast is reached.
        return (object instanceof UniqueIdentifier
                        && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL);
    }

    protected void loadAddedKey(Object key) {
        try {
            // Once the cache is full, keys are not loaded.
            if( ! isFull() ) {
                put(key, delegate.getURLResourceByUniqueIdentifier((UniqueIdentifier)key));
                if (Debug.isActive()) {
                    Debug.println("cache", "Load added key: "+key);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading resource "+key);
                Debug.println("cache", ex);
            }
            // No entry is put after a failure; listeners get the exception through this event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
