/*
 * Carries one administrative group key as a byte array, writes it with writeObject and restores it
 * with readObject, and answers strategyFor with STRATEGY_KEY.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkCreateAdministrativeRoleInAdministrativeGroupPermission";

	/**
	 * Stays null after the no-argument constructor until readObject fills it; the other
	 * constructor stores the caller's array without copying it.
	 */
	protected byte[] adminGroupPK_;

	public CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd()
	{
	}

	public CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd(byte[] adminGroupPK)
	{
		adminGroupPK_ = adminGroupPK;
	}

	public void readObject(ISerializedInputStream inStream)
	{
		adminGroupPK_ = inStream.readBytes();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(adminGroupPK_);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
