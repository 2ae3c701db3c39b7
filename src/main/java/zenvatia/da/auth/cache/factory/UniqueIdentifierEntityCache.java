package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.cache.LRUCache;

/**
 * Accepts identifiers of two object classes, USER and GROUP, as keys; this class defines no load
 * step.
 */
class UniqueIdentifierEntityCache extends LRUCache {

    public UniqueIdentifierEntityCache(int size, int cacheTTL) {
        super(size, cacheTTL);
    }

    public boolean isKeyType(Object possibleKey) {
        return possibleKey instanceof UniqueIdentifier
                && (((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.USER
                    || ((UniqueIdentifier)possibleKey).getObjectClassIdentifier() == UniqueIdentifier.GROUP);
    }
}
