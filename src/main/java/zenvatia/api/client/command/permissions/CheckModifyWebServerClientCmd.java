package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command is used to check whether the current user has permission to modify a given web server.
 * 
 */
public class CheckModifyWebServerClientCmd implements IAPIClientCommand
{
    /** The key used to look up the strategy */
    public static final String STRATEGY_KEY = "checkModifyWebServerPermission";

    /** The primary key of the WebServer to be checked. */
    protected byte[] primaryKey_;

    /** Empty Constructor used for streaming. */
    public CheckModifyWebServerClientCmd()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param pk The primary key of the web server.
     */
    public CheckModifyWebServerClientCmd(byte[] pk)
    {
        super();
        // The array is kept by reference, not copied.
        primaryKey_ = pk;
    }

    /**
     * Reads the object from the stream
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Reads exactly one byte array, matching the single writeBytes in writeObject. Reading or
        // writing anything more on one side only would shift every later value in the stream.
        primaryKey_ = inStream.readBytes();
    }

    /**
     * Writes this object to the stream.
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes(primaryKey_);
    }

    /**
     * This method returns a key that will be used to lookup the strategy for performing this command object.
     * 
     * @return This method returns a key that will be used to lookup the strategy for performing this command object.
     */
    public Object strategyFor()
    {
        // The server finds its strategy by this exact string, so changing it breaks dispatch
        // unless the server side changes too.
        return STRATEGY_KEY;
    }
}
