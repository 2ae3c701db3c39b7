package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.OwnedURL;

/**
 * APIAdaptor for a Vector of ServerTree objects.
 */
public class APIServerTreeVectorAdaptor extends APIVectorAdaptor
{
    /**
     * Strategy key for this vector of ServerTree adaptors .
     */
    public static final String STRATEGY_KEY = "ServerTreeVector";
	
    /**
     * Converts an Object into a simpler API adapter, APIServerTreeAdaptor.
     *@param o The Object to convert to APIServerTreeAdaptor.
     *@return IAPIAdaptor. The adapted object as a ServerTree adaptor
     */
	public IAPIAdaptor adaptObject(Object o)
	{
		// Each element must be an OwnedURL or a ClassCastException is thrown. Every element gets
		// its own adaptor.
		OwnedURL myServerTree = (OwnedURL) o;
		return (IAPIAdaptor) new APIServerTreeAdaptor(myServerTree);
	}
}
