package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying a web application key and a web server key.
 */
public class CreateWebAppURLClientCmd implements IAPIClientCommand
{
    protected  byte[] WebAppPK_;
    protected  byte[] WebSrvrPK_;

    /**
     *   The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createWebAppURL";

    /**
     * Obtains the strategy for the Command, indicating to
     * the CommandStrategizer object how this client-side command
     * should execute on the server.
     * @see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }


    /**
     * default CTOR.
     */
    public CreateWebAppURLClientCmd() {}

    /**
     * Keeps both caller arrays themselves, not copies. Later edits to them change what is sent.
     */
    public CreateWebAppURLClientCmd(byte [] appPK, byte[] srvrPK)
    {
        WebAppPK_ = appPK;
        WebSrvrPK_ = srvrPK;
    }

    /**
     * Reads the command from the network using the specified reader.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Application key first, then server key, matching writeObject. Both are byte arrays, so a
        // swap would not be caught.
        WebAppPK_ = inStream.readBytes();
        WebSrvrPK_ = inStream.readBytes();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes(WebAppPK_ );
        outStream.writeBytes(WebSrvrPK_ );
    }

}
