/*
 * Wraps a password policy factory. The full list of policies is reordered in memory for the client
 * user. Every other call, including reading and setting the default policy, is forwarded directly
 * to the delegate. The wrapped factory is also exposed so callers can reach it directly.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingPasswordPolicyFactory extends SortingFactory implements PasswordPolicyFactory {

  /**
   * Wrapped factory; it is assigned only in the constructor and returned by getDelegate.
   */
  private PasswordPolicyFactory delegate;

  public SortingPasswordPolicyFactory(final PasswordPolicyFactory delegate) {
    this.delegate = delegate;
  }

  public PasswordPolicy createPasswordPolicy(final String name) throws DataStoreException, DuplicateEntryException {
    return delegate.createPasswordPolicy(name);
  }

  public PasswordPolicy getPasswordPolicyByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getPasswordPolicyByUniqueIdentifier(id);
  }

  public PasswordPolicy getPasswordPolicyByName(final String name) throws DataStoreException, NoSuchEntryException {
    return delegate.getPasswordPolicyByName(name);
  }

  public List getPasswordPolicies(final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List policies = delegate.getPasswordPolicies(clientUser);
    // The policies come back unchanged when no sorting is requested; otherwise they come back as a
    // new sorted linked list.
    return sortIfNeeded(policies, clientUser, ComparatorFactory.getPasswordPolicyComparator(clientUser));
  }

  public PasswordPolicy getDefaultPasswordPolicy() throws DataStoreException {
    return delegate.getDefaultPasswordPolicy();
  }

  public void setDefaultPasswordPolicy(final PasswordPolicy passwordPolicy) throws DataStoreException {
    delegate.setDefaultPasswordPolicy(passwordPolicy);
  }

  /**
   * Calls made on the returned factory skip the in-memory sorting done by this wrapper.
   */
  public PasswordPolicyFactory getDelegate() {
    return delegate;
  }

}
