/*
 * Declares the data-access contract for application functions, which belong to a ResourceGroup.
 * Creation and name lookup both take the ResourceGroup together with the name, whereas lookup by
 * UniqueIdentifier needs only the identifier.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Application Function management.
*/

public interface ApplicationFunctionFactory {

  public ApplicationFunction createApplicationFunction(ResourceGroup rg, String name) throws DataStoreException, DuplicateEntryException;

  public ApplicationFunction getApplicationFunctionByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public ApplicationFunction getApplicationFunctionByName(ResourceGroup rg, String name) throws DataStoreException, NoSuchEntryException;
  
  /**
   * Returns an untyped List for one ResourceGroup and, like the other list queries, requires a
   * ClientUser.
   */
  public List getApplicationFunctionsForResourceGroup(ResourceGroup rg, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
