package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.data.cache.KeyTuple;

/**
 * Special subclass of PropertyDefinitionCache that
 * uses EntityClass/Name pair as a search key
 */
class EntityClassPropertyDefinitionCache extends PropertyDefinitionCache {

	/**
	 * Sole constructor.
	 * 
	 * @param size Maximum size of cache
	 * @param cacheTTL Cache TTL in minutes
	 * @param delegate Factory to delegate to
	 */
	public EntityClassPropertyDefinitionCache(int size, int cacheTTL, PropertyDefinitionFactory delegate) {
		super(size, cacheTTL, delegate);
	}

	/**
	 * Special method to return a key tuple
	 * 
	 * @see PropertyDefinitionCache#getCacheKeyForPropertyDefinition(PropertyDefinition)
	 */
	protected Object getCacheKeyForPropertyDefinition(PropertyDefinition propertyDefinition) throws DataStoreException {
		// The key pairs name with entity class, so equal names under different entity classes stay
		// separate. Lookups must build the tuple in the same order.
		return new KeyTuple(propertyDefinition.getName(), propertyDefinition.getEntityClass());
	}

}
