package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command pairing an application function key with a user property definition key.
 */
public class CreateSmartRuleClientCmd implements IAPIClientCommand
{
    protected  byte[] appFunctionPrimaryKey_;
    protected  byte[] userPropDefPrimaryKey_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createSmartRule";

    public CreateSmartRuleClientCmd()
    {
    }

    /**
     * The constructor takes the function key first, but both stream methods put the property
     * definition key first.
     */
    public CreateSmartRuleClientCmd(byte[] appFunctionPrimaryKey, byte[] userPropDefPrimaryKey)
    {
        appFunctionPrimaryKey_ = appFunctionPrimaryKey;
        userPropDefPrimaryKey_ = userPropDefPrimaryKey;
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
        // Swapping these two reads would silently exchange the keys. Both are plain byte arrays,
        // so nothing would flag it.
        userPropDefPrimaryKey_ = inStream.readBytes();
        appFunctionPrimaryKey_ = inStream.readBytes();
    }

    /**
     *	Writes the command to the network using the specified writer.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes(userPropDefPrimaryKey_);
        outStream.writeBytes(appFunctionPrimaryKey_);
    }

}
