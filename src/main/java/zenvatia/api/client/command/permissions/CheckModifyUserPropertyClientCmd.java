/*
 * Carries a user's primary key and a property definition name to request a check on modifying that
 * user property. The constructor takes both from an IUserProperty, and readObject and writeObject
 * then move them in one fixed order: the key bytes first, then the name string.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.APIObjectImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to modify user properties.
 *  
 */
public class CheckModifyUserPropertyClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkModifyUserPropertyPermission";

	protected String propertyDefinitionName;
	protected byte[] userPrimaryKey;

	public CheckModifyUserPropertyClientCmd() {
	}

	/**
	 * 
	 * @param userProperty
	 *            the user property we are attempting to modify
	 */
	public CheckModifyUserPropertyClientCmd(IUserProperty userProperty) {
		this.propertyDefinitionName = userProperty.getName();
		// The cast requires the property's user to be an APIObjectImpl; any other implementation
		// throws ClassCastException.
		this.userPrimaryKey = ((APIObjectImpl) userProperty.getUser()).getPrimaryKeyBytes();
	}

	@Override
	public void readObject(ISerializedInputStream inStream) {
		// This order must mirror writeObject, which writes the key bytes before the name string,
		// or the fields read back swapped.
		this.userPrimaryKey = inStream.readBytes();
		this.propertyDefinitionName = inStream.readString();
	}

	@Override
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeBytes(this.userPrimaryKey);
		outStream.writeString(this.propertyDefinitionName);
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
