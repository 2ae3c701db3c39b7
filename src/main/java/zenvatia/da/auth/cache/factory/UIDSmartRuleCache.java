/*
 * Caches smart rules in a bounded LRU cache, keyed by SMART_RULE identifiers. A load passes the
 * key to getSmartRuleByUniqueIdentifier on the wrapped factory and stores the result under that
 * key. Data-store errors are not rethrown; they are fired as a DataStoreErrorEvent.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UIDSmartRuleCache extends LRUCache {
    /**
     * Factory that each load reads from; the constructor sets it.
     */
    protected SmartRuleFactory delegate;

    public UIDSmartRuleCache(int size, int cacheTTL, SmartRuleFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Keys must be identifiers with object class identifier SMART_RULE.
     */
    protected boolean isKeyType(Object object) {
        return (object instanceof UniqueIdentifier
                        && ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.SMART_RULE);
    }

    protected void loadAddedKey(Object key) {
        try {
            // When the cache reports full, the key is left unloaded.
            if( ! isFull() ) {
                put(key, delegate.getSmartRuleByUniqueIdentifier((UniqueIdentifier)key));
                if (Debug.isActive()) {
                    Debug.println("cache", "Load added key: "+key);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading resource "+key);
                Debug.println("cache", ex);
            }
            // After a DAException no entry exists for the key; the exception reaches listeners
            // only through this event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
