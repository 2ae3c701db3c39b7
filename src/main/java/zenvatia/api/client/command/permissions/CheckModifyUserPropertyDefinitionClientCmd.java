package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to modify user property
 * definitions.
 *  
 */
public class CheckModifyUserPropertyDefinitionClientCmd implements
		IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkModifyUserPropertyDefinitionPermission";

	/**
	 * Null after the no-argument constructor until readObject sets it.
	 */
	protected byte[] primaryKey_;

	public CheckModifyUserPropertyDefinitionClientCmd() {
	}

	/**
	 * 
	 * @param pk
	 *            the primary key of the user property definition we are
	 *            attempting to modify
	 */
	public CheckModifyUserPropertyDefinitionClientCmd(byte[] pk) {
		// Keeps the caller's array itself, not a copy, so changes made to it before writeObject
		// are what gets sent.
		this.primaryKey_ = pk;
	}

	@Override
	public void readObject(ISerializedInputStream inStream) {
		// Reads the one byte array that writeObject writes; the two must change together.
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
