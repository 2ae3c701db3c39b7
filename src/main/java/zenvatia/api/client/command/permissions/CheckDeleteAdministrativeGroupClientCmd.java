package zenvatia.api.client.command.permissions;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to delete an existing
 * administrative group.
 *  
 */
public class CheckDeleteAdministrativeGroupClientCmd implements
		IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkDeleteAdministrativeGroupPermission";

	/**
	 * Filled either from the identifier in the constructor or from the stream in readObject; null
	 * until one of them runs.
	 */
	protected byte[] primaryKey_;

	public CheckDeleteAdministrativeGroupClientCmd() {
	}

	/**
	 * 
	 * @param groupUid
	 *            the uid of the administrative group to be deleted
	 */
	public CheckDeleteAdministrativeGroupClientCmd(IUniqueIdentifier groupUid) {
		// An IUniqueIdentifier that is not a UniqueIdentifierImpl throws ClassCastException here,
		// and a null groupUid throws NullPointerException. The returned key is stored without
		// copying.
		this.primaryKey_ = ((UniqueIdentifierImpl) groupUid).getPrimaryKey();
	}

	@Override
	public void readObject(ISerializedInputStream inStream) {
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
