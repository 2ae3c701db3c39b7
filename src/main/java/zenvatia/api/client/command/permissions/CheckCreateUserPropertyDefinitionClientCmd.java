/*
 * Sends a request for the create-user-property-definition permission check. It has no fields, so
 * serialization reads and writes nothing, and strategyFor returns the constant key.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to create new user property
 * definitions.
 *  
 */
public class CheckCreateUserPropertyDefinitionClientCmd implements
		IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkCreateUserPropertyDefinitionPermission";

	public CheckCreateUserPropertyDefinitionClientCmd() {
	}

	/**
	 * This is empty so that it matches writeObject, which writes nothing for this field-less
	 * command.
	 */
	@Override
	public void readObject(ISerializedInputStream inStream) {
	}

	@Override
	public void writeObject(ISerializedOutputStream outStream) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
	 */
	@Override
	public Object strategyFor() {
		// Qualifying the constant with the class name gives the same string as the bare
		// STRATEGY_KEY in the other commands.
		return CheckCreateUserPropertyDefinitionClientCmd.STRATEGY_KEY;
	}

}
