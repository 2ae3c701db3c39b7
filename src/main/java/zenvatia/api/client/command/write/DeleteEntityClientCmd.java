package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying one primary key, which is the only thing sent over the wire.
 */
public class DeleteEntityClientCmd implements IAPIClientCommand
{
    protected byte[] userPrimaryKey_;
    protected String userName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "deleteEntity";

    /**
     * Empty instance for readObject. The key is null until it runs.
     */
    public DeleteEntityClientCmd()
    {
    }

    public DeleteEntityClientCmd(byte[] primaryKey)
    {
        // Stores the caller's array, not a copy.
        userPrimaryKey_ = primaryKey;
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
        // One byte array, matching writeObject.
        userPrimaryKey_ = inStream.readBytes();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes( userPrimaryKey_ );
    }

}
