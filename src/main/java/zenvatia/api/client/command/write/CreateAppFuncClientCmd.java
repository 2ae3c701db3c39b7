package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command whose whole payload is one web application key. The CommandStrategizer picks how
 * it runs on the server by STRATEGY_KEY.
 */
public class CreateAppFuncClientCmd implements IAPIClientCommand
{
    protected byte[] WebAppPK_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createAppFunc";

    /**
     * Builds an empty instance for readObject to fill. Until then the key is null.
     */
    public CreateAppFuncClientCmd()
    {
    }

    public CreateAppFuncClientCmd(byte[] appPK)
    {
        // Keeps the caller's array itself, not a copy, so later edits to that array change what
        // writeObject sends.
        WebAppPK_ = appPK;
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
        WebAppPK_ = inStream.readBytes();
    }

    /**
     *	Writes the command to the network using the specified writer.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // This is the only field, so the wire form is just these bytes. readObject must stay in
        // step with it.
        outStream.writeBytes(WebAppPK_);
    }

}
