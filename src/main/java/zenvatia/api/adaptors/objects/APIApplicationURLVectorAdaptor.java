package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.ApplicationURL;

/**
 * An ApplicationURL vector adaptor
 */

public class APIApplicationURLVectorAdaptor extends APIVectorAdaptor {

    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "WebApplicationURLVector";

    /**
     * No-arg constructor
     */
    public APIApplicationURLVectorAdaptor() {
    }

    /**
     * Send these applicationURLs back to the client.
     */
    public IAPIAdaptor adaptObject(Object o)
    {
        // Each element must be an ApplicationURL or this cast throws. Every element gets its own
        // new adaptor.
        ApplicationURL myApplicationURL = (ApplicationURL) o;
        return new APIApplicationURLAdaptor(myApplicationURL);
    }

}
