package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is used to check whether the current user is permitted to view password policies.
 * 
 */
public class CheckViewPasswordPoliciesClientCmd implements IAPIClientCommand
{
    /** The key used to look up the strategy */
    public static final String STRATEGY_KEY = "checkViewPasswordPoliciesPermission";

    /** Constructor for streaming */
    public CheckViewPasswordPoliciesClientCmd()
    {
        // Like the other parameterless checks, this command streams no fields, so its read and
        // write methods must stay empty together.
        super();
    }

    /** {@inheritDoc} */
    public void readObject(ISerializedInputStream inStream)
    {
        // Do nothing on purpose
    }

    /** {@inheritDoc} */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // Do nothing on purpose
    }

    /** {@inheritDoc} */
    public Object strategyFor()
    {
        // The server's strategy for this permission check is found by this exact string.
        return STRATEGY_KEY;
    }
}
