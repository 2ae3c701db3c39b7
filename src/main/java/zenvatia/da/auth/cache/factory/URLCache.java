package zenvatia.da.auth.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.cache.LRUCache;

/**
 * Restricts values, not keys: only identifiers with object class identifier APPLICATION_URL are
 * accepted.
 */
class URLCache extends LRUCache {
    public URLCache(int size, int cacheTTL) {
        super(size, cacheTTL);
    }

    protected boolean isValueType(Object value) {
        return (value instanceof UniqueIdentifier
                        && ((UniqueIdentifier)value).getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL);
    }
}
