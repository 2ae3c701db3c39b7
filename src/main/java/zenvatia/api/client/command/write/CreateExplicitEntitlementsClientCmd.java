package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying an entity type and key, a web application key, a function name and an
 * accessible flag.
 */
public class CreateExplicitEntitlementsClientCmd implements IAPIClientCommand
{
    protected  byte[] entityPK_;
    protected  byte[] webAppPK_;
    protected  String entityType_ = null;
    protected  boolean isAccessible_;
    protected  String funcName_;

	/**
	 * Not final, so strategyFor returns whatever this field holds at the moment it is called.
	 */
	public static String STRATEGY_KEY = "createExplicitEntitlements";

	/**
	 * Protected, so only subclasses and this package can build the empty instance that readObject
	 * then fills.
	 */
	protected CreateExplicitEntitlementsClientCmd()
    {
    }

    /**
     * The argument order differs from the wire order: the boolean comes fourth here but is written
     * last, after the function name.
     */
    public CreateExplicitEntitlementsClientCmd(String type,
                                               byte[] epk,
                                               byte[] apk,
                                               boolean isAccessible,
                                               String funcName)
    {
    	entityType_ = type;
    	entityPK_ = epk;
        webAppPK_ = apk;
        funcName_ = funcName;
        isAccessible_ = isAccessible;
    }

  /**
	 * Reads the object from the network.  This method is part of the mechanics of
	 * constructing CommandsClientCommands.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		// The order is entity type, entity key, app key, function name, flag. It must match
		// writeObject field for field.
		entityType_ = inStream.readString();
		entityPK_ = inStream.readBytes();
        webAppPK_ = inStream.readBytes();
        funcName_ = inStream.readString();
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
        outStream.writeBytes(webAppPK_);
        outStream.writeString(funcName_);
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
