package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.Application;

/**
 * An application vector adaptor
 */

public class APIApplicationVectorAdaptor extends APIVectorAdaptor {


    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "WebApplicationVector";

    /**
     * No-arg constructor
     */
    public APIApplicationVectorAdaptor() {
    }

    /**
     * Send these applications back to the client.
     */
    public IAPIAdaptor adaptObject(Object o)
    {
        // Elements must be Application instances or the cast throws; each is wrapped in a fresh
        // APIApplicationAdaptor.
        Application myApplication = (Application) o;
        return new APIApplicationAdaptor(myApplication);
    }

}
