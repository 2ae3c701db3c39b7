/*
 * Declares lookup of an Entity by UniqueIdentifier and retrieval of its properties as a raw Map
 * for a given ClientUser.
 */
package zenvatia.da.admin.factory;

import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Entitys.
*/
public interface EntityFactory {

  public Entity  getEntityByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  /**
   * Unlike the lookup, this method declares only DataStoreException and not NoSuchEntryException.
   */
  public Map getPropertiesForEntity(Entity e, ClientUser cu) throws DataStoreException;

}
