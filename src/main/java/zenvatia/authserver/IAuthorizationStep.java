/*
 * Contract for an authorization check of an entity against a resource, plus clearing of any caches
 * the step holds.
 */
package zenvatia.authserver;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;

public interface IAuthorizationStep    
{
   public void clearCaches();

   public AuthResult isAuthorized(Entity e, Resource r) throws DataStoreException;

}; //IAuthorizationStep
