/*
 * Maps each user identifier to the unique identifier of that user's administrative group, held in
 * a bounded LRU cache. Keys must be USER identifiers. A load asks the factory for the user's group
 * and stores only the group's identifier, not the group object. A DAException is reported through
 * a fired DataStoreErrorEvent instead of being thrown.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

class UserToAdministrativeGroupCache extends LRUCache {

    /**
     * Factory that answers user-to-group lookups; the constructor sets it.
     */
    protected AdministrativeGroupFactory delegate;

    public UserToAdministrativeGroupCache(int size, int cacheTTL, AdministrativeGroupFactory factory) {
        super(size, cacheTTL);
        delegate = factory;
    }

    /**
     * Keys must be identifiers with object class identifier USER.
     */
    protected boolean isKeyType(Object possibleKey) {
        return (possibleKey instanceof UniqueIdentifier
                        && ((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.USER);
    }

    protected void loadAddedKey(Object objectKey) {
        try {
            // A full cache skips the lookup, so the user stays unmapped.
            if( ! isFull() ) {
                // The value stored is the group's identifier: user key to
                // getForUserUniqueIdentifier(key).getUniqueIdentifier().
                put(objectKey, delegate.getForUserUniqueIdentifier((UniqueIdentifier)objectKey).getUniqueIdentifier());
                if (Debug.isActive()) {
                    Debug.println("cache", "AdministrativeGroupCache: Reloading User "+objectKey+" to Administrative Group Mapping");
                }
            }
        } catch (DAException ex) {
            if (Debug.isActive()) {
                Debug.println("cache", "Error loading user: "+objectKey);
                Debug.println("cache", ex);
            }
            // After a failure the user has no mapping; the exception travels only in this event.
            DataStoreErrorEvent dsee = (DataStoreErrorEvent) UserActivityEventFactory.getDataStoreErrorEvent();
            dsee.setException(ex);
            dsee.fire();
        }
    }
}
