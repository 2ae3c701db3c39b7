package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying the primary key of the admin role to delete. Its wire form is one byte
 * array.
 */
public class DeleteAdminRoleClientCmd implements IAPIClientCommand
{
    protected byte[] adminRolePrimaryKey_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "deleteAdminRole";

    /**
     * Empty instance that readObject fills. The key is null until then.
     */
    public DeleteAdminRoleClientCmd()
    {
    }

    public DeleteAdminRoleClientCmd(byte[] primaryKey)
    {
        // Stores the caller's array, not a copy.
        adminRolePrimaryKey_ = primaryKey;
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
        // Reads the single byte array that writeObject sends. The two methods must change
        // together.
        adminRolePrimaryKey_ = inStream.readBytes();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes( adminRolePrimaryKey_ );
    }

}
