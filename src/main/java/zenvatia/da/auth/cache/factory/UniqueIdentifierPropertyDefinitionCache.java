package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.exception.DataStoreException;

/**
 * Keys property definitions by their own unique identifier and leaves all other behaviour to
 * PropertyDefinitionCache.
 */
class UniqueIdentifierPropertyDefinitionCache extends PropertyDefinitionCache {
    public UniqueIdentifierPropertyDefinitionCache(int size, int cacheTTL, PropertyDefinitionFactory delegate) {
        super(size, cacheTTL, delegate);
    }

	protected Object getCacheKeyForPropertyDefinition(PropertyDefinition propertyDefinition) throws DataStoreException {
		// A definition's cache key is its getUniqueIdentifier() result; a null definition throws
		// NullPointerException here.
		return propertyDefinition.getUniqueIdentifier();
	}
}
