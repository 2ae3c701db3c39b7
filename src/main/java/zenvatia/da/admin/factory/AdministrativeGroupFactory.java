/*
 * Declares the data-access contract for administrative groups: creating one by name, looking one
 * up by UniqueIdentifier or by name, listing them, and reading or replacing a single default
 * group. Creation reports a clash through DuplicateEntryException, and lookups report a miss
 * through NoSuchEntryException. Every method can also fail with DataStoreException.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for AdministrativeGroups.
*/

public interface AdministrativeGroupFactory {

  public AdministrativeGroup createAdministrativeGroup(String name) throws DataStoreException, DuplicateEntryException;

  public AdministrativeGroup getAdministrativeGroupByUniqueIdentifier (UniqueIdentifier  separatorBar) throws DataStoreException, NoSuchEntryException;

  public AdministrativeGroup getAdministrativeGroupByName (String name) throws DataStoreException, NoSuchEntryException;
  
  /**
   * Returns a raw List, so callers must cast each element. Like every list query here, it takes a
   * ClientUser.
   */
  public List getAdministrativeGroupsForPasswordPolicy(PasswordPolicy policy, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  /**
   * Declares only DataStoreException, so reading the default group does not report a missing entry
   * through NoSuchEntryException.
   */
  public AdministrativeGroup getDefaultAdministrativeGroup() throws DataStoreException;

  public void setDefaultAdministrativeGroup(AdministrativeGroup group) throws DataStoreException;

  public List getAdministrativeGroups(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
