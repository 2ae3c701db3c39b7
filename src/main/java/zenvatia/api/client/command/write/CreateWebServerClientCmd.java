package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying the name of a web server to create, sent as one string.
 */
public class CreateWebServerClientCmd implements IAPIClientCommand
{
    protected String  webServerName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createWebServer";

    /**
     * Empty instance for readObject. The name is null until then.
     */
    public CreateWebServerClientCmd()
    {
    }

    public CreateWebServerClientCmd(String newWebServerName)
    {
        webServerName_ = newWebServerName;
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
        // Must stay in step with writeObject, which writes this one string and nothing else.
        webServerName_ = inStream.readString();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(webServerName_);
    }

}
