package zenvatia.da.admin.factory;

import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Resources.
*/
public interface ResourceFactory {

  /**
   * Declares only identifier lookup. Resources are not created through this interface.
   */
  public Resource getResourceByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

}
