/*
 * Carries one primary key as a byte array, which writeObject writes and readObject reads back, and
 * answers strategyFor with the constant STRATEGY_KEY.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckChangePasswordClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkChangePasswordPermission";

	protected byte[] primaryKey_;

	public CheckChangePasswordClientCmd()
	{
	}

	/**
	 * Stores the caller's array itself, so changing the array afterwards changes what writeObject
	 * sends.
	 */
	public CheckChangePasswordClientCmd(byte[] pk)
	{
		primaryKey_ = pk;
	}

	public void readObject(ISerializedInputStream inStream)
	{
		primaryKey_ = inStream.readBytes();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(primaryKey_);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
