package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link PropertyDefinition PropertyDefinitions}
 */
public interface PropertyDefinitionFactory {

	/**
	 * Gets a {@link PropertyDefinition} object with the specified {@link UniqueIdentifier uid}
	 * 
	 * @param uid
	 * 
	 * @return A {@link PropertyDefinition} with the specified {@link UniqueIdentifier uid}
	 * 
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

	/**
	 * Gets a {@link PropertyDefinition} from the specified
	 * {@link EntityClass} with the specified name.<p/>
	 * 
	 * If the PropertyDefinition does not exist, null will be returned.
	 * 
	 * @param ec An {@link EntityClass}
	 * @param name A PropertyDefinition's name
	 * 
	 * @return A {@link PropertyDefinition} with the specified name in the specified {@link EntityClass}
	 * 
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	public PropertyDefinition getPropertyDefinitionByName(EntityClass ec, String name) throws DataStoreException, NoSuchEntryException;

	/**
	 * Get the {@link PropertyDefinition} for the specified {@link EntityClass}.<p/>
	 * 
	 * PropertyDefinitions define and control the allowable behavior of {@link Property Properties}.
	 * 
	 * @param ec An {@link EntityClass}
	 * 
	 * @return A List of {@link PropertyDefinition PropertyDefinitions}
	 * 
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	public List getPropertyDefinitions(EntityClass ec) throws DataStoreException, NoSuchEntryException;

	/**
	 * Gets the {@link PropertyDefinition PropertyDefinitions} for the {@link Func} objects
	 * corresponding to the given {@link ResourceName}.  PropertyDefinitions control
	 * the behavior of the {@link Property Properties} that may be associated with a
	 * {@link PermaFolder}
	 * 
	 * @param context A ResourceName to limit the query
	 * 
	 * @return A list of PropertyDefinitions
	 * 
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	public List getPropertyDefinitionsForResource(String context) throws DataStoreException, NoSuchEntryException;

}
