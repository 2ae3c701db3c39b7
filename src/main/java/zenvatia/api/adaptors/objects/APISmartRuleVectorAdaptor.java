package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.SmartRule;

/**
 * APIAdaptor for a Vector of SmartRule objects.
 */
public class APISmartRuleVectorAdaptor extends APIVectorAdaptor
{
	/** Strategy key. */
	public static final String STRATEGY_KEY = "SmartRuleVector";

	/**
	 * Converts an Object in a simpler API adapter, APISmartRuleAdaptor.
	 *
	 *@param o The Object to convert to APISmartRuleAdaptor
	 *@return An IAPIAdaptor with a corresponding APISmartRuleAdaptor as its fields.
	 */
	public IAPIAdaptor adaptObject(Object o)
	{
		// Each element must be a SmartRule or a ClassCastException is thrown. Every element gets
		// its own adaptor.
		SmartRule mySmartRule = (SmartRule) o;
		return new APISmartRuleAdaptor(mySmartRule);
	}
}
