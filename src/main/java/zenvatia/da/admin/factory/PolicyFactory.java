/*
 * Declares a single lookup of a Policy by UniqueIdentifier, which fails with NoSuchEntryException
 * or DataStoreException.
 */
package zenvatia.da.admin.factory;

import zenvatia.da.admin.Policy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

public interface PolicyFactory {

  public Policy getPolicyByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

}
