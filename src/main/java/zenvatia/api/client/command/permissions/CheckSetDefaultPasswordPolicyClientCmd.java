package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is used to check whether the current user is permitted to set the default password policy.
 * 
 */
public class CheckSetDefaultPasswordPolicyClientCmd implements IAPIClientCommand
{
    /** The key used to look up the strategy */
    public static final String STRATEGY_KEY = "checkSetDefaultPasswordPolicyPermission";

    /** Constructor for streaming */
    public CheckSetDefaultPasswordPolicyClientCmd()
    {
        // The command carries no data; the strategy key alone tells the server which check to run.
        super();
    }

    /**
     * Reads the object from the stream
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Do nothing on purpose
    }

    /**
     * Writes the object to the stream
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // Do nothing on purpose
    }

    /**
     * Provides the key used to locate the strategy for this command
     * 
     * @return the key used to locate the strategy for this command
     */
    public Object strategyFor()
    {
        // Since nothing is streamed, this key is the only thing that tells this command apart from
        // other commands without fields.
        return STRATEGY_KEY;
    }
}
