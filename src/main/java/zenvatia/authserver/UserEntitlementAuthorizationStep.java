package zenvatia.authserver;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
 * This is an authorization step that is used to determine the results
 *  of a users authorization based soley on user entitlements.
 */
public class UserEntitlementAuthorizationStep implements IAuthorizationStep {

    /**
   * Returns the allow or deny response as either USER_ENTITLEMENT_ALLOW or
   *  USER_ENTITLEMENT_DENY depending on the results of the search for an
   *  entitlement. If no entitlement can be found for the passed in entity,
   *  then NO_ENTITLEMENT_DENY is returned.
  */
    public AuthResult isAuthorized(Entity anEntity, Resource aResource)
                   throws DataStoreException {

        if (Debug.isActive())
            Debug.println("Evaluating user entitlements ...");

        AuthResult theAuthResult = null;
        Entitlement theEntitlement = null;
        try {
            // A missing entitlement raises NoSuchEntryException and becomes NO_ENTITLEMENT_DENY; a
            // DataStoreException goes to the caller.
            theEntitlement = Entitlement.getForResource(anEntity, aResource);
            // Any entitlement found that is not an allow entitlement counts as a deny.
            if (theEntitlement.isAllowEntitlement()) {
                Debug.println("Result is USER_ENTITLEMENT_ALLOW");
                theAuthResult = AuthResult.USER_ENTITLEMENT_ALLOW;
            } else {
                Debug.println("Result is USER_ENTITLEMENT_DENY");
                theAuthResult = AuthResult.USER_ENTITLEMENT_DENY;
            }

        } catch (NoSuchEntryException nse) {
            if(Debug.isActive())
                Debug.println("Result is NO_ENTITLEMENT_DENY: " + nse.toString());
            theAuthResult = AuthResult.NO_ENTITLEMENT_DENY;
        }
        return theAuthResult;
    }

    /**
     * No cached state, so nothing to clear.
     */
    public void clearCaches() {
        // do nothing since this authorization step does not support caching
    }
}
