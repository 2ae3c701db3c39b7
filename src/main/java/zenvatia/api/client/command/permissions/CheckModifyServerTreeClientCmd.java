package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to modify existing server trees.
 *  
 */
public class CheckModifyServerTreeClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkModifyServerTreePermission";
	
	/**
	 * Null after the no-argument constructor until readObject sets it.
	 */
	protected byte[] primaryKey_;
	
	public CheckModifyServerTreeClientCmd() {
		
	}
	
	/**
	 * 
	 * @param pk the primary key of the server tree we are attempting to modify.
	 */
	public CheckModifyServerTreeClientCmd(byte[] pk) {
		// Holds the caller's array rather than a copy; edits made to it before writeObject are
		// sent.
		this.primaryKey_ = pk;
	}
	
	@Override
	public void readObject(ISerializedInputStream inStream) {
		// Reads the one byte array writeObject writes; keep the two in step.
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
