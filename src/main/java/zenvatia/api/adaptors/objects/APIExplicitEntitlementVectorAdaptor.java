package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.Entitlement;

/**
 * An Explicit entitlement vector adaptor
 */

public class APIExplicitEntitlementVectorAdaptor extends APIVectorAdaptor {

    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "ExplicitEntitlementVector";

    /**
     * No-arg constructor
     */
    public APIExplicitEntitlementVectorAdaptor() {
    }

    /**
     * Send these entitlements back to the client.
     */
    public IAPIAdaptor adaptObject(Object o)
    {
        // Elements must be Entitlement instances or the cast throws. Each becomes a new explicit
        // entitlement adaptor.
        Entitlement myExplicitEntitlement = (Entitlement) o;
        return new APIExplicitEntitlementAdaptor(myExplicitEntitlement);
    }
}
