/*
 * Caches password policies in a bounded LRU cache, keyed by PASSWORD_POLICY identifiers. Each load
 * asks the wrapped PasswordPolicyFactory for the policy with that identifier and puts it under the
 * same key. A DAException from the factory is turned into a data-store error event, so callers of
 * the load step never see it.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UIDPasswordPolicyCache extends LRUCache {

    /**
     * Factory queried on each load; the constructor assigns it.
     */
    protected PasswordPolicyFactory delegate;

    public UIDPasswordPolicyCache(int size, int cacheTTL, PasswordPolicyFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Only identifiers with object class identifier PASSWORD_POLICY are accepted as keys; null is
     * rejected.
     */
    protected boolean isKeyType(Object possibleKey) {
        return (possibleKey instanceof UniqueIdentifier
                        && ((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.PASSWORD_POLICY);
    }

    protected void loadAddedKey(Object objectKey) {
        try {
            // No load happens once the cache is full, so the key stays absent.
            if( ! isFull() ) {
                // For a PASSWORD_POLICY identifier, the policy the factory returns becomes the
                // value stored under that same identifier.
                put(objectKey, delegate.getByUniqueIdentifier((UniqueIdentifier)objectKey));
                if (Debug.isActive()) {
                    Debug.println("cache", "PasswordPolicyCache: Reloading "+objectKey);
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading password policy: "+objectKey);
                Debug.println("cache", ex);
            }
            // The exception is logged only in debug mode but is always fired as an event; no entry
            // is put.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
