/*
 * Declares the data-access contract for administrative users. A user is created under an
 * AdministrativeGroup with a name, but getAdministrativeUserByName takes the name alone, unlike
 * the group-scoped role lookup. Users can be listed per AdministrativeRole, per
 * AdministrativeGroup or across all, each with a ClientUser and returning an untyped List.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for AdministrativeUsers.
*/
public interface AdministrativeUserFactory {

  /**
   * A clash on creation is reported through DuplicateEntryException, declared alongside
   * DataStoreException.
   */
  public AdministrativeUser createAdministrativeUser(AdministrativeGroup group, String name) throws DataStoreException, DuplicateEntryException;

  public AdministrativeUser getAdministrativeUserByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public AdministrativeUser getAdministrativeUserByName(String name) throws DataStoreException, NoSuchEntryException;
  
  public List getAdministrativeUsersForAdministrativeRole(AdministrativeRole ar, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getAdministrativeUsersForAdministrativeGroup(AdministrativeGroup group, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getAdministrativeUsers(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
