package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.AdministrativeRole;

/**
 *   This class is a wrapper class for the APIAdministratorAdaptor
 *   object.  It is used in the conjuntion with the Vector
 *   strategy.
 */
public class APIAdministratorVectorAdaptor extends APIVectorAdaptor
{

    /**
     * key for finding this class's factory strategy
     *
     * @element-type String
     */
    public static final String STRATEGY_KEY = "AdministratorVector";


    /**
     * this method allows the vector adaptor
     * to adapt the retrieved object into another
     * object.  In this case, creates a full Administrator
     * adaptor from the AdministrativeRole object.
     *
     *  @param anObject the object to adapt
     *
     *  @return IAPIAdaptor
     */
    public IAPIAdaptor adaptObject(Object anObject)
    {
        /*
        * need to create an object to contain
        * the AdministrativeRole and setup all of the pointers
        * to point to a more robust adaptor.
        */

        AdministrativeRole myAdministrator = (AdministrativeRole)anObject;
        // Each element must be an AdministrativeRole; any other type throws ClassCastException.
        // Each element gets its own full adaptor.
        APIAdministratorAdaptor anAdminRole = new APIAdministratorAdaptor( myAdministrator );
        return (IAPIAdaptor) anAdminRole;

    }

}
