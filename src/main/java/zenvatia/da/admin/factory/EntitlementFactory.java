/*
 * Declares the data-access contract for entitlements, each pairing one Resource with one Entity.
 * An entitlement can be created for a pair, fetched by that same pair or by UniqueIdentifier, and
 * listed from either the Resource side or the Entity side with a ClientUser.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Entitlements.
*/
public interface EntitlementFactory {

  /**
   * A clash on creation is reported through DuplicateEntryException. getEntitlement reads an
   * entitlement back with the same Resource and Entity arguments.
   */
  public Entitlement createEntitlement (Resource r, Entity e) throws DataStoreException, DuplicateEntryException;

  public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public Entitlement getEntitlement(Resource r, Entity e) throws DataStoreException, NoSuchEntryException;
  
  public List getEntitlementsForResource(Resource r, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getEntitlementsForEntity(Entity e, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
