/*
 * Declares the data-access contract for groups and their membership. Groups are created under an
 * AdministrativeGroup and found by UniqueIdentifier or by name. Membership is read in both
 * directions: from a Group to its entities, with an EntityClass argument, and from an Entity to
 * its Groups. Every list query takes a ClientUser and returns an untyped List.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/** 
* An interface defining factory creator methods for Groups.
*/

public interface GroupFactory {

  public Group createGroup(AdministrativeGroup ag, String name) throws DataStoreException, DuplicateEntryException;

  public Group getGroupByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public Group getGroupByName(String name) throws DataStoreException, NoSuchEntryException;
  
  /**
   * Besides the Group and the ClientUser, it takes an EntityClass, so callers must choose one when
   * asking for a group's entities.
   */
  public List getEntitiesForGroup(Group group, EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  public List getGroupsForEntity(Entity member, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  public List getGroupsForAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  public List getGroups(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
