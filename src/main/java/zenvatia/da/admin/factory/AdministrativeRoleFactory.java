/*
 * Declares the data-access contract for administrative roles, which are created inside an
 * AdministrativeGroup under a name. Lookup by name takes the group as well as the name, while
 * lookup by UniqueIdentifier needs no group. The list queries, by group, by AdministrativeUser or
 * across all groups, each take a ClientUser and return an untyped List.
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
* An interface defining factory creator methods for AdministrativeRole.
*/
public interface AdministrativeRoleFactory {

  public AdministrativeRole createAdministrativeRole(AdministrativeGroup group, String name) throws DataStoreException, DuplicateEntryException;

  public AdministrativeRole getAdministrativeRoleByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  /**
   * Takes the same group-and-name pair that createAdministrativeRole accepts, so a role is read
   * back with the arguments it was created with.
   */
  public AdministrativeRole getAdministrativeRoleByName(AdministrativeGroup group, String name) throws DataStoreException, NoSuchEntryException;
  
  public List getAdministrativeRolesForAdministrativeGroup(AdministrativeGroup group, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getAdministrativeRolesForAdministrativeUser(AdministrativeUser au, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getAdministrativeRolesForAllAdministrativeGroups(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
