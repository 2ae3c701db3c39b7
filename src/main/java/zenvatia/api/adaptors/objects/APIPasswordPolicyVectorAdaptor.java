package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.PasswordPolicy;

/**
 * APIAdaptor for a Vector of PasswordPolicy objects.
 */
public class APIPasswordPolicyVectorAdaptor extends APIVectorAdaptor
{
	/** Strategy key. */
	public static final String STRATEGY_KEY = "PasswordPolicyVector";

	/**
	 * Converts an Object in a simpler API adapter, APIPasswordPolicyAdaptor.
	 *
	 *@param o The Object to convert to APIPasswordPolicyAdaptor
	 *@return An IAPIAdaptor with a corresponding APIPasswordPolicyAdaptor as its fields.
	 */
	public IAPIAdaptor adaptObject(Object o)
	{
		// Each element must be a PasswordPolicy or a ClassCastException is thrown. Every element
		// gets its own adaptor.
		PasswordPolicy myPasswordPolicy = (PasswordPolicy) o;
		return new APIPasswordPolicyAdaptor(myPasswordPolicy);
	}
}
