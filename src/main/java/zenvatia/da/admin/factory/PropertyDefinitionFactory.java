/*
 * Declares the data-access contract for property definitions, each created under an
 * AdministrativeGroup for a given EntityClass. Name lookup takes the EntityClass with the name but
 * not the group. Lists are offered per AdministrativeGroup, per EntityClass, and as a separate
 * exportable subset per EntityClass, each with a ClientUser.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public interface PropertyDefinitionFactory {

  public PropertyDefinition createPropertyDefinition(AdministrativeGroup ag, EntityClass entityClass, String name) throws DuplicateEntryException, DataStoreException;

  public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String name) throws NoSuchEntryException, DataStoreException;

  public List getPropertyDefinitionsForAdministrativeGroup(AdministrativeGroup ag, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getPropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  /**
   * Kept apart from getPropertyDefinitionsForEntity so that callers can ask for the exportable
   * definitions only. Despite its name, it takes an EntityClass, not an Entity.
   */
  public List getExportablePropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
