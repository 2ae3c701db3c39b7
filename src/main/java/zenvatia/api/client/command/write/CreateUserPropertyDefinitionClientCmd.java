package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying the name of a user property definition to create, sent as one string.
 */
public class CreateUserPropertyDefinitionClientCmd implements IAPIClientCommand
{
    protected String  userPropertyDefinitionName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createUserPropertyDefinition";

    /**
     * Empty instance for readObject. The name is null until it runs.
     */
    public CreateUserPropertyDefinitionClientCmd()
    {
    }

    public CreateUserPropertyDefinitionClientCmd(String newUserPropertyDefinitionName)
    {
        userPropertyDefinitionName_ = newUserPropertyDefinitionName;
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
        // A single string that must match writeObject. Any new field needs the same position in
        // both methods.
        userPropertyDefinitionName_ = inStream.readString();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString( userPropertyDefinitionName_ );
    }

}
