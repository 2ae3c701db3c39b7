/*
 * Caches web server records in a bounded LRU cache, keyed by WEBSERVER identifiers. A load fetches
 * the record via getWebServerByUniqueIdentifier and puts it under the key. When the data store
 * fails, the load fires a DataStoreErrorEvent instead of throwing.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UIDWebServerCache extends LRUCache {
    /**
     * Factory that loads read from; the constructor assigns it.
     */
    protected WebServerFactory delegate;

    public UIDWebServerCache(int size, int cacheTTL, WebServerFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Keys must be identifiers with object class identifier WEBSERVER.
     */
    protected boolean isKeyType(Object object) {
        return (object instanceof UniqueIdentifier
                        && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.WEBSERVER);
    }

    protected void loadAddedKey(Object key) {
        try {
            // No fetch happens once the cache is full.
            if( ! isFull() ) {
                put(key, delegate.getWebServerByUniqueIdentifier((UniqueIdentifier)key));
                // The Debug guard keeps the message string from being built when debugging is off.
                if (Debug.isActive()) {
                    Debug.println("cache", "WebServer/UID: Load added key: "+key);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading resource "+key);
                Debug.println("cache", ex);
            }
            // The key stays absent after a failure; the DAException is passed on inside the fired
            // event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
