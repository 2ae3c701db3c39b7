/*
 * Sends no data of its own: both serialization methods are empty, and strategyFor returns the
 * constant STRATEGY_KEY.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckCreateGroupClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkCreateGroupPermission";

	public CheckCreateGroupClientCmd()
	{
	}

	/**
	 * Empty to match writeObject, which writes nothing.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
