package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.AdminRoleId;

/**
 * Adaptor for a vector of Admin Role Uids.
 */
public class APIAdminRoleIdVectorAdaptor extends APIVectorAdaptor {

    public final static String STRATEGY_KEY = "AdminRoleIdVector";

    public APIAdminRoleIdVectorAdaptor() {
    }

    /**
     * @return AdminRoleIdAdaptor adaptor for a single administrativeRoleId
     */
    public IAPIAdaptor adaptObject(Object o) {
        // Each element must be an AdminRoleId; any other type throws ClassCastException. Each
        // element gets its own single-id adaptor.
        AdminRoleId adminRoleId = (AdminRoleId) o;
        return new APIAdminRoleIdAdaptor(adminRoleId);
    }

}
