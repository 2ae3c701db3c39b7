package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.AdministrativeUser;

/**
 * Adaptor for a vector of <I>AdministrativeUser</I> objects.
 */
public class APIAdministrativeUserVectorAdaptor extends APIVectorAdaptor {

    public static String STRATEGY_KEY = "AdministrativeUserVector";

    public APIAdministrativeUserVectorAdaptor() {
    }

    /**
     * Return an APIAdministrativeUserAdaptor based on myUser.
     */
    public IAPIAdaptor adaptObject(Object o) {
        // Each element must be an AdministrativeUser. Any other type throws ClassCastException
        // here, before the adaptor's own type check runs.
        AdministrativeUser myUser = (AdministrativeUser) o;
        return new APIAdministrativeUserAdaptor(myUser);
    }

}
