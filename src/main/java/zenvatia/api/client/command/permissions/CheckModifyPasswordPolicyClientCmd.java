package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to modify existing password policies
 *  
 */
public class CheckModifyPasswordPolicyClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkModifyPasswordPolicyPermission";
	
	/**
	 * Null after the no-argument constructor until readObject sets it.
	 */
	protected byte[] primaryKey_;
	
	public CheckModifyPasswordPolicyClientCmd() {
		
	}
	
	/**
	 * 
	 * @param pk the primary key of the password policy we are attempting
	 *           to modify
	 */
	public CheckModifyPasswordPolicyClientCmd(byte[] pk) {
		// Holds the caller's array rather than a copy; changes made to it before writeObject are
		// sent.
		this.primaryKey_ = pk;
	}
	
	@Override
	public void readObject(ISerializedInputStream inStream) {
		// Reads the one byte array that writeObject writes; keep the two in step.
		primaryKey_ = inStream.readBytes();
	}

	@Override
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeBytes(primaryKey_);
	}

	/* (non-Javadoc)
	 * @see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
	 */
	@Override
	public Object strategyFor() {
		return STRATEGY_KEY;
	}

}
