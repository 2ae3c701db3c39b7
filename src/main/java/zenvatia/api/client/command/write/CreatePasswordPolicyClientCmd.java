package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying the name of a password policy to create, sent as a single string.
 */
public class CreatePasswordPolicyClientCmd implements IAPIClientCommand
{
    protected String  passwordPolicyName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createPasswordPolicy";

    /**
     * Lets the command be built empty and then filled by readObject. The name is null until then.
     */
    public CreatePasswordPolicyClientCmd()
    {
    }

    public CreatePasswordPolicyClientCmd(String newPasswordPolicyName)
    {
        passwordPolicyName_ = newPasswordPolicyName;
    }

    /**
     *	Obtains the strategy for the Command, indicating to
     *	the CommandStrategizer object how this client-side command
     *	should execute on the server.
     *	@see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     *	Reads the command from the network using the specified reader.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // One string in and one string out. Adding a field means changing both methods, in the
        // same order.
        passwordPolicyName_ = inStream.readString();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(passwordPolicyName_);
    }

}
