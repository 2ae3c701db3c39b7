/*
 * Wraps another application function factory and forwards every call to it. Only the listing for a
 * resource group is reordered in memory. Creation and single lookups return the delegate's result
 * as it is. The list method passes the delegate's list and a comparator chosen for the client user
 * to the inherited sortIfNeeded.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.factory.ApplicationFunctionFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingApplicationFunctionFactory extends SortingFactory implements ApplicationFunctionFactory {

  /**
   * Wrapped factory that does all the data store work; every method in this class calls it.
   */
  private ApplicationFunctionFactory delegate;

  public SortingApplicationFunctionFactory(final ApplicationFunctionFactory delegate) {
    this.delegate = delegate;
  }

  public ApplicationFunction createApplicationFunction(final ResourceGroup ResourceGroup, final String name) throws DataStoreException, DuplicateEntryException {
    return delegate.createApplicationFunction(ResourceGroup, name);
  }

  public ApplicationFunction getApplicationFunctionByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getApplicationFunctionByUniqueIdentifier(id);
  }

  public ApplicationFunction getApplicationFunctionByName(final ResourceGroup resourceGroup, final String name) throws DataStoreException, NoSuchEntryException {
    return delegate.getApplicationFunctionByName(resourceGroup, name);
  }

  public List getApplicationFunctionsForResourceGroup(final ResourceGroup resourceGroup, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List functions = delegate.getApplicationFunctionsForResourceGroup(resourceGroup, clientUser);
    // The list comes back as the delegate gave it when the client user is null, has no sort
    // control, or has the DONT_SORT key; otherwise the result is a new, sorted linked list.
    return sortIfNeeded(functions, clientUser, ComparatorFactory.getApplicationFunctionComparator(clientUser));
  }

}
