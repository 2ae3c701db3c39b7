package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to delete an existing
 * administrative role
 * 
 *  
 */
public class CheckDeleteAdministrativeRoleClientCmd implements
		IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkDeleteAdministrativeRolePermission";

	/**
	 * Null after the no-argument constructor until readObject fills it.
	 */
	protected byte[] primaryKey_;

	public CheckDeleteAdministrativeRoleClientCmd() {

	}

	/**
	 * 
	 * @param pk
	 *            the primary key of the administrative role we are attempting
	 *            to delete
	 */
	public CheckDeleteAdministrativeRoleClientCmd(byte[] pk) {
		// Keeps the caller's array itself, so changing it afterwards changes what writeObject
		// sends.
		this.primaryKey_ = pk;
	}

	@Override
	public void readObject(ISerializedInputStream inStream) {
		// One byte array, read exactly as writeObject writes it; the two must stay in step.
		primaryKey_ = inStream.readBytes();
	}

	@Override
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeBytes(primaryKey_);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
	 */
	@Override
	public Object strategyFor() {
		return STRATEGY_KEY;
	}

}
