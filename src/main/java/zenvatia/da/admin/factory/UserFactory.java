/*
 * Declares the data-access contract for users and their federated identity mappings. Users are
 * created under an AdministrativeGroup and found by UniqueIdentifier, by name or by certificate
 * DN. Lists cover a user's groups, the users per AdministrativeGroup or AdministrativeRole, and
 * all users. The mapping methods are keyed by a security-provider name; the three delete methods
 * narrow by user and identity provider, by user alone, or by identity provider with no
 * UniqueIdentifier.
 */
package zenvatia.da.admin.factory;

import java.util.List;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Users.
*/

public interface UserFactory {

  public User createUser(AdministrativeGroup ag, String name) throws DataStoreException, DuplicateEntryException;

  public User getUserByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public User getUserByName(String name) throws DataStoreException, NoSuchEntryException;

  public User getUserByCertDN(String certDN) throws DataStoreException, NoSuchEntryException;

  /**
   * The only list query here keyed by a User instead of a group or role; like the others, it
   * returns an untyped List and needs a ClientUser.
   */
  public List getGroupsForUser(User user, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getUsersForAdministrativeGroup(AdministrativeGroup ag, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  public List getUsersForAdministrativeRole(AdministrativeRole ar, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getUsers(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  /**
   * Mappings are written as a raw Map and removed through the three delete methods, but no method
   * here reads them back.
   */
  public void createFedIdentityMapping(String secProviderName, UniqueIdentifier uid, Map identityMapping) throws DataStoreException, DuplicateEntryException;

  public void deleteFedIdentityMapping(String secProviderName, UniqueIdentifier uid, String idProviderName) throws DataStoreException;

  public void deleteFedUserIdentityMappings(String secProviderName, UniqueIdentifier uid) throws DataStoreException;

  /**
   * Takes no UniqueIdentifier, so its scope is set only by the security-provider and
   * identity-provider names.
   */
  public void deleteFedSecurityProviderIdentityMappings(String secProviderName, String idProviderName) throws DataStoreException;
}
