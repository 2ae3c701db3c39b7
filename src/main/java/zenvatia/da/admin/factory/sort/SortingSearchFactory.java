/*
 * Runs each search on a delegate search factory and then reorders the results in memory for the
 * client user. Every search method follows the same two steps: call the delegate, then pass its
 * list to the inherited sortIfNeeded with a comparator that matches the result type. No search is
 * forwarded without that sort step. No state is shared beyond the wrapped delegate.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingSearchFactory extends SortingFactory implements SearchFactory {

  /**
   * Wrapped factory that executes the searches; it is assigned only in the constructor.
   */
  private SearchFactory delegate;

  public SortingSearchFactory(final SearchFactory delegate) {
    this.delegate = delegate;
  }

  public List performGroupSearch(final GroupSearch groupSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List groups = delegate.performGroupSearch(groupSearch, clientUser);
    // With a sort size limit of 100, a 100-item result is sorted, while a 101-item result raises
    // ResultSetThresholdException before any sorting happens.
    return sortIfNeeded(groups, clientUser, ComparatorFactory.getGroupComparator(clientUser));
  }

  public List performApplicationSearch(final ApplicationSearch applicationSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List applications = delegate.performApplicationSearch(applicationSearch, clientUser);
    // Application results are ordered with the application comparator chosen for this client user.
    return sortIfNeeded(applications, clientUser, ComparatorFactory.getApplicationComparator(clientUser));
  }

  public List performAdministrativeGroupSearch(final AdministrativeGroupSearch adminGroupSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List adminGroups = delegate.performAdministrativeGroupSearch(adminGroupSearch, clientUser);
    // Administrative groups get their own comparator, separate from the one used for ordinary
    // groups.
    return sortIfNeeded(adminGroups, clientUser, ComparatorFactory.getAdministrativeGroupComparator(clientUser));
  }

  public List performWebServerSearch(final WebServerSearch webServerSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List servers = delegate.performWebServerSearch(webServerSearch, clientUser);
    // Web server results are sorted with the web server comparator unless the client user's sort
    // key is DONT_SORT.
    return sortIfNeeded(servers, clientUser, ComparatorFactory.getWebServerComparator(clientUser));
  }

  public List performUserSearch(final UserSearch userSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List users = delegate.performUserSearch(userSearch, clientUser);
    // Without a size limit in the sort control, the whole user result is copied into a linked list
    // and sorted.
    return sortIfNeeded(users, clientUser, ComparatorFactory.getUserComparator(clientUser));
  }

  public List performAdministrativeUserSearch(final AdministrativeUserSearch userSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List adminUsers = delegate.performAdministrativeUserSearch(userSearch, clientUser);
    // Administrative users use a separate comparator from ordinary users.
    return sortIfNeeded(adminUsers, clientUser, ComparatorFactory.getAdministrativeUserComparator(clientUser));
  }

  public List performUserPropDefSearch(final UserPropDefSearch userPropDefSearch, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List propDefs = delegate.performUserPropDefSearch(userPropDefSearch, clientUser);
    // Property definition search results use the same comparator as the property definition
    // factory's listings.
    return sortIfNeeded(propDefs, clientUser, ComparatorFactory.getPropertyDefinitionComparator(clientUser));
  }

}
