/*
 * Carries an entity key and a parent group key as byte arrays and passes them through writeObject
 * and readObject in that fixed order. strategyFor answers with STRATEGY_KEY. The two-argument
 * constructor keeps the caller's arrays rather than copies.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckAddEntityToGroupClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkAddEntityToGroupPermission";

	protected byte[] entityPrimaryKey_;
	protected byte[] parentGroupPrimaryKey_;

	public CheckAddEntityToGroupClientCmd()
	{
	}

	public CheckAddEntityToGroupClientCmd(byte[] entityPK, byte[] parentGroupPK)
	{
		entityPrimaryKey_ = entityPK;
		parentGroupPrimaryKey_ = parentGroupPK;
	}

	/**
	 * Must follow writeObject's order; both fields are byte arrays, so swapping the reads would
	 * exchange the two keys without any error.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		entityPrimaryKey_ = inStream.readBytes();
		parentGroupPrimaryKey_ = inStream.readBytes();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(entityPrimaryKey_);
		outStream.writeBytes(parentGroupPrimaryKey_);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
