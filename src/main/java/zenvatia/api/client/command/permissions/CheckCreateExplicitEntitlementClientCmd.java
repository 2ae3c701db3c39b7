/*
 * Carries an application function key and an entity key, both byte arrays, through writeObject and
 * readObject in that fixed order, and answers strategyFor with STRATEGY_KEY.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckCreateExplicitEntitlementClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkCreateExplicitEntitlementPermission";

	protected byte[] appFuncPrimaryKey_;
	protected byte[] entityPrimaryKey_;

	public CheckCreateExplicitEntitlementClientCmd()
	{
	}

	/**
	 * Argument order matters: the first array becomes the application function key and the second
	 * the entity key, and both are kept by reference.
	 */
	public CheckCreateExplicitEntitlementClientCmd(byte[] appFuncPK, byte[] entityPK)
	{
		appFuncPrimaryKey_ = appFuncPK;
		entityPrimaryKey_ = entityPK;
	}

	public void readObject(ISerializedInputStream inStream)
	{
		appFuncPrimaryKey_ = inStream.readBytes();
		entityPrimaryKey_ = inStream.readBytes();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(appFuncPrimaryKey_);
		outStream.writeBytes(entityPrimaryKey_);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
