/*
 * Wraps an entitlement factory so that entitlement lists for an entity can be reordered in memory
 * for the client user. Creation, lookups and the per-resource listing go straight to the delegate.
 * Only getEntitlementsForEntity passes the delegate's list through the inherited sortIfNeeded.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingEntitlementFactory extends SortingFactory implements EntitlementFactory {

  /**
   * Wrapped factory that does all the real work; it is assigned only in the constructor.
   */
  EntitlementFactory delegate;

  public SortingEntitlementFactory(EntitlementFactory delegate) {
    this.delegate = delegate;
  }

  public Entitlement createEntitlement(final Resource resource, final Entity entity) throws DataStoreException, DuplicateEntryException {
    return delegate.createEntitlement(resource, entity);
  }

  public Entitlement getEntitlementByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getEntitlementByUniqueIdentifier(id);
  }

  public Entitlement getEntitlement(final Resource resource, final Entity entity) throws DataStoreException, NoSuchEntryException {
    return delegate.getEntitlement(resource, entity);
  }

  public List getEntitlementsForResource(final Resource resource, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    // This listing is passed through unsorted, in the delegate's order.
    return delegate.getEntitlementsForResource(resource, clientUser);
  }

  public List getEntitlementsForEntity(final Entity entity, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List entitlements = delegate.getEntitlementsForEntity(entity, clientUser);
    // If the entity has more entitlements than the sort size limit, ResultSetThresholdException is
    // thrown instead of a list being returned.
    return sortIfNeeded(entitlements, clientUser, ComparatorFactory.getEntitlementComparator(clientUser));
  }

}
