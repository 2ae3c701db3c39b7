/*
 * Sends a request for the create-web-server permission check. It has no arguments, so readObject
 * and writeObject are empty and strategyFor returns only the constant key.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to create new web servers.
 *  
 */
public class CheckCreateWebServerClientCmd implements IAPIClientCommand {

	public static final String STRATEGY_KEY = "checkCreateWebServerPermission";

	public CheckCreateWebServerClientCmd() {
	}

	/**
	 * Nothing is read here, because writeObject puts nothing on the stream for this command.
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
