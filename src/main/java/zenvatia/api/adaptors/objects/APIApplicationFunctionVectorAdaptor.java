package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.ApplicationFunction;

/**
 *   This class is a wrapper class for the APIApplicationFunctionAdaptor
 *   object.  It is used in the conjuntion with the Vector
 *   strategy.
 */
public class APIApplicationFunctionVectorAdaptor extends APIVectorAdaptor
{

    /**
     * key for finding this class's factory strategy
     *
     * @element-type String
     */
    public static final String STRATEGY_KEY = "ApplicationFunctionVector";



    /**
     * this method allows the vector adaptor
     * to adapt the retrieved object into another
     * object.  In this case, creates a full Application Function
     * adaptor from the ApplicationFunction object.
     *
     *  @param anObject the object to adapt
     *
     *  @return IAPIAdaptor
     */
    public IAPIAdaptor adaptObject(Object anObject)
    {
        /*
        * need to create an object to contain
        * the ApplicationFunction and setup all of the pointers
        * to point to a larger adaptor.
        */

        ApplicationFunction myAppFunction = (ApplicationFunction)anObject;
        // Each element must be an ApplicationFunction; any other type throws ClassCastException.
        // The constructor used stores the object without the type check in setAdaptedObject.
        APIApplicationFunctionAdaptor anAppFunction = new APIApplicationFunctionAdaptor( myAppFunction );
        return (IAPIAdaptor) anAppFunction;

    }

}
