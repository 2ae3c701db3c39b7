package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command whose entire wire form is one web server key.
 */
public class CreateServerTreeClientCmd implements IAPIClientCommand
{
    protected  byte[] webServerPK_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createServerTree";

    /**
     * Empty instance for readObject. The key is null until it runs.
     */
    public CreateServerTreeClientCmd()
    {
    }

    public CreateServerTreeClientCmd(byte[] webServerPrimaryKey)
    {
        // Stores the caller's array, not a copy. Edits to it before writeObject change what is
        // sent.
        webServerPK_ = webServerPrimaryKey;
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
        webServerPK_ = inStream.readBytes();
    }

    /**
     *	Writes the command to the network using the specified writer.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes(webServerPK_);
    }

}
