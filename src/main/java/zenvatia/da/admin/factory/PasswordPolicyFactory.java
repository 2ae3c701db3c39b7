/*
 * Declares the data-access contract for password policies: creation and lookup by name, lookup by
 * UniqueIdentifier, listing with a ClientUser, and reading or replacing a single default policy. A
 * clashing name on creation is reported through DuplicateEntryException.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * An interface defining factory creator methods for PasswordPolicies.
 */

public interface PasswordPolicyFactory {

  public PasswordPolicy createPasswordPolicy(String name) throws DataStoreException, DuplicateEntryException;

  public PasswordPolicy getPasswordPolicyByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public PasswordPolicy getPasswordPolicyByName(String name) throws DataStoreException, NoSuchEntryException;
  
  public List getPasswordPolicies(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  /**
   * Both default accessors declare only DataStoreException.
   * AdministrativeGroupFactory.getAdministrativeGroupsForPasswordPolicy relates these policies to
   * groups.
   */
  public PasswordPolicy getDefaultPasswordPolicy() throws DataStoreException;

  public void setDefaultPasswordPolicy(PasswordPolicy policy) throws DataStoreException;

}
