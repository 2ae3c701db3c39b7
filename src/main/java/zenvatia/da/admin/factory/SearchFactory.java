/*
 * Declares one search entry point for each searchable kind: groups, applications, administrative
 * groups, web servers, users, administrative users and user property definitions. Each method
 * takes its own search bean plus a ClientUser and returns an untyped List, so callers must cast
 * the elements to the type that search yields. All seven methods declare both DataStoreException
 * and NoSuchEntryException.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory methods for the search beans.
*/
public interface SearchFactory {

  public List performGroupSearch(GroupSearch search, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List performApplicationSearch(ApplicationSearch search, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List performAdministrativeGroupSearch(AdministrativeGroupSearch search, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List performWebServerSearch(WebServerSearch search,ClientUser clientUser)throws DataStoreException, NoSuchEntryException;

  public List performUserSearch(UserSearch search, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List performAdministrativeUserSearch(AdministrativeUserSearch search, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  /**
   * Like the other six methods, it pairs a kind-specific search bean, here UserPropDefSearch, with
   * the ClientUser.
   */
  public List performUserPropDefSearch(UserPropDefSearch search,ClientUser clientUser)throws DataStoreException, NoSuchEntryException;

}
