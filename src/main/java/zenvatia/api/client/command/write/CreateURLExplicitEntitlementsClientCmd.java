package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Like CreateExplicitEntitlementsClientCmd, but keyed by a URL key and with no function name.
 */
public class CreateURLExplicitEntitlementsClientCmd implements IAPIClientCommand
{
    protected  byte[] entityPK_;
    protected  byte[] urlPK_;
    protected  String entityType_ = null;
    protected  boolean isAccessible_;

	/**
	 * Not final, so strategyFor returns whatever this field holds at the time of the call.
	 */
	public static String STRATEGY_KEY = "createURLExplicitEntitlements";

	/**
	 * Protected empty constructor, used to build an instance that readObject then fills.
	 */
	protected CreateURLExplicitEntitlementsClientCmd()
    {
    }

    /**
     * The third argument is the URL key.
     */
    public CreateURLExplicitEntitlementsClientCmd(String type,
                                               byte[] epk,
                                               byte[] upk,
                                               boolean isAccessible)
    {
    	entityType_ = type;
    	entityPK_ = epk;
        urlPK_ = upk;
        isAccessible_ = isAccessible;
    }

  /**
	 * Reads the object from the network.  This method is part of the mechanics of
	 * constructing CommandsClientCommands.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		// The order is type, entity key, URL key, flag. writeObject must use the same order.
		entityType_ = inStream.readString();
		entityPK_ = inStream.readBytes();
        urlPK_ = inStream.readBytes();
        isAccessible_ = inStream.readBoolean();
	}

	/**
	 * Writes the object to the network.
	 * This method is part of the mechanics of constructing CommandsClientCommands.
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeString(entityType_);
		outStream.writeBytes(entityPK_);
        outStream.writeBytes(urlPK_);
        outStream.writeBoolean(isAccessible_);
	}


	/**
		 * Obtains the strategy for the Command, indicating to
		 * the CommandStrategizer object how this client-side command should
		 * execute on the server.
         * @see IAPIClientCommand#strategyFor()
         */
	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}

}
