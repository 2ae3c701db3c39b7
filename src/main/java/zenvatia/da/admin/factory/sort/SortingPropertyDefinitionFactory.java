/*
 * Wraps a property definition factory. Two entity-class listings, all definitions and exportable
 * definitions, are reordered in memory with the same property definition comparator. The listing
 * by administrative group, creation and lookups go straight to the delegate. The wrapped factory
 * is also exposed for direct use.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingPropertyDefinitionFactory extends SortingFactory implements PropertyDefinitionFactory {

  /**
   * Wrapped factory that performs all data store access; it is set once in the constructor.
   */
  private PropertyDefinitionFactory delegate;

  public SortingPropertyDefinitionFactory(final PropertyDefinitionFactory delegate) {
    this.delegate = delegate;
  }

  public PropertyDefinition createPropertyDefinition(final AdministrativeGroup owner, final EntityClass entityClass, final String name)
      throws DuplicateEntryException, DataStoreException {
    return delegate.createPropertyDefinition(owner, entityClass, name);
  }

  public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getPropertyDefinitionByUniqueIdentifier(id);
  }

  public PropertyDefinition getPropertyDefinitionByName(final EntityClass entityClass, final String name) throws NoSuchEntryException, DataStoreException {
    return delegate.getPropertyDefinitionByName(entityClass, name);
  }

  public List getPropertyDefinitionsForAdministrativeGroup(final AdministrativeGroup adminGroup, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    // Returned in the delegate's order; no in-memory sort is applied.
    return delegate.getPropertyDefinitionsForAdministrativeGroup(adminGroup, clientUser);
  }

  public List getPropertyDefinitionsForEntity(final EntityClass entityClass, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List propDefs = delegate.getPropertyDefinitionsForEntity(entityClass, clientUser);
    // Sorting is skipped when the client user is null, has no sort control, or has the DONT_SORT
    // sort key.
    return sortIfNeeded(propDefs, clientUser, ComparatorFactory.getPropertyDefinitionComparator(clientUser));
  }

  public List getExportablePropertyDefinitionsForEntity(final EntityClass entityClass, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List propDefs = delegate.getExportablePropertyDefinitionsForEntity(entityClass, clientUser);
    // Uses the same comparator as the full listing, so exportable definitions are ordered the same
    // way as all definitions.
    return sortIfNeeded(propDefs, clientUser, ComparatorFactory.getPropertyDefinitionComparator(clientUser));
  }

  /**
   * Calls made through the returned factory bypass this wrapper's sorting.
   */
  public PropertyDefinitionFactory getDelegate() {
    return delegate;
  }

}
