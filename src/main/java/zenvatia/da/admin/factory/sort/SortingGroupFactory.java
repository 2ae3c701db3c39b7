/*
 * Wraps a group factory and forwards every call to it. Three listings are reordered in memory for
 * the client user: members of a group, groups of an entity, and all groups. Each of them calls the
 * delegate first and then hands the result to the inherited sortIfNeeded with a comparator that
 * fits the element type. The administrative-group listing, creation and lookups are passed through
 * untouched.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingGroupFactory extends SortingFactory implements GroupFactory {

  /**
   * Wrapped factory; every method here calls it exactly once.
   */
  private GroupFactory delegate;

  public SortingGroupFactory(final GroupFactory delegate) {
    this.delegate = delegate;
  }

  public Group createGroup(final AdministrativeGroup group, final String name) throws DataStoreException, DuplicateEntryException {
    return delegate.createGroup(group, name);
  }

  public Group getGroupByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getGroupByUniqueIdentifier(id);
  }

  public Group getGroupByName(final String name) throws DataStoreException, NoSuchEntryException {
    return delegate.getGroupByName(name);
  }

  public List getEntitiesForGroup(final Group group, final EntityClass entityClass, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List entities = delegate.getEntitiesForGroup(group, entityClass, clientUser);
    // The comparator follows the requested member type: EntityClass.USER gets the user comparator,
    // and any other class gets the group comparator. entityClass must be non-null, because equals
    // is called on it.
    return sortIfNeeded(entities, clientUser,
        entityClass.equals(EntityClass.USER) ? ComparatorFactory.getUserComparator(clientUser) : ComparatorFactory.getGroupComparator(clientUser));
  }

  public List getGroupsForEntity(final Entity entity, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List parentGroups = delegate.getGroupsForEntity(entity, clientUser);
    // The groups an entity belongs to are ordered with the group comparator, unless the client
    // user's sort control turns sorting off.
    return sortIfNeeded(parentGroups, clientUser, ComparatorFactory.getGroupComparator(clientUser));
  }

  public List getGroupsForAdministrativeGroup(final AdministrativeGroup group, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    // Not sorted here; the delegate's order is kept.
    return delegate.getGroupsForAdministrativeGroup(group, clientUser);
  }

  public List getGroups(final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List groups = delegate.getGroups(clientUser);
    // A large group list can raise ResultSetThresholdException when the sort control sets a size
    // limit smaller than the list.
    return sortIfNeeded(groups, clientUser, ComparatorFactory.getGroupComparator(clientUser));
  }

}
