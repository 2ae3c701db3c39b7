/*
 * Supplies the current connection list to the ServerConnections base by delegating to the object
 * AuthListRequestHandler.getHandle() returns when this instance is created.
 */
package zenvatia.dispatcher;

import java.util.List;

import zenvatia.instrumentation.mbeans.impl.ServerConnections;

public class DispatcherServerConnections extends ServerConnections {

	private AuthListRequestHandler infoSource = AuthListRequestHandler.getHandle();

	public List updateConnections() {
		return infoSource.getCurrentConnections();
	}

}
