/*
 * Sends a request for the create-user permission check. The command carries no payload, so its
 * read and write steps are empty and strategyFor returns only its constant key.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to create new users.
 *  
 */
public class CheckCreateUserClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkCreateUserPermission";

	public CheckCreateUserClientCmd() {
	}

	/**
	 * This stays empty because the command has no fields, and writeObject writes nothing to match
	 * it.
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
		return STRATEGY_KEY;
	}

}
