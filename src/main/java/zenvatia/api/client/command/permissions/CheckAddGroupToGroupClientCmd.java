/*
 * Sends a group key and a parent group key, both byte arrays, through writeObject and readObject
 * in the same fixed order, and answers strategyFor with STRATEGY_KEY; the no-argument constructor
 * leaves both null until readObject runs.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckAddGroupToGroupClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkAddGroupToGroupPermission";

	protected byte[] groupPrimaryKey_;
	protected byte[] parentGroupPrimaryKey_;

	public CheckAddGroupToGroupClientCmd()
	{
	}

	public CheckAddGroupToGroupClientCmd(byte[] groupPK, byte[] parentGroupPK)
	{
		groupPrimaryKey_ = groupPK;
		parentGroupPrimaryKey_ = parentGroupPK;
	}

	/**
	 * Must use the same order as writeObject; a mismatch swaps the two keys without any error.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		groupPrimaryKey_ = inStream.readBytes();
		parentGroupPrimaryKey_ = inStream.readBytes();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(groupPrimaryKey_);
		outStream.writeBytes(parentGroupPrimaryKey_);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
