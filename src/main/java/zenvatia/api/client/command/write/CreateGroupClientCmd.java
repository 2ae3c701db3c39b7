package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying the name of a group to create, sent as one string.
 */
public class CreateGroupClientCmd implements IAPIClientCommand
{
    protected String  groupName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createGroup";

    /**
     * Empty instance for readObject. The name stays null until readObject runs.
     */
    public CreateGroupClientCmd()
    {
    }

    public CreateGroupClientCmd(String newGroupName)
    {
        groupName_ = newGroupName;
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
        // Reads the single string written by writeObject. If fields are added, both methods must
        // change together.
        groupName_ = inStream.readString();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString( groupName_ );
    }

}
