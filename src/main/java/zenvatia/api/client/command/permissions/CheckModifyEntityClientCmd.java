package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to modify an existing entity 
 *  
 */
public class CheckModifyEntityClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkModifyEntityPermission";
	
	/**
	 * Null after the no-argument constructor until readObject sets it.
	 */
	protected byte[] primaryKey_;
	
	public CheckModifyEntityClientCmd() {
		
	}
	
	/**
	 * 
	 * @param pk the primary key of the entity we are attempting to modify
	 */
	public CheckModifyEntityClientCmd(byte[] pk) {
		// Stores the caller's array, not a copy, so later edits to it reach the stream.
		this.primaryKey_ = pk;
	}
	
	@Override
	public void readObject(ISerializedInputStream inStream) {
		// Reads the single byte array writeObject writes; the two must change together.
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
