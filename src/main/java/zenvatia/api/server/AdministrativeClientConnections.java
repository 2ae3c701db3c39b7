/*
 * Supplies the instrumentation layer with the live connection list by forwarding updateConnections
 * to the APIServerConnection handle, which is fetched once when the object is created.
 */
package zenvatia.api.server;

import java.util.List;

import zenvatia.instrumentation.mbeans.impl.ServerConnections;

/**
 * AdministrativeClientConnections implements ServerConnections
 * for the Administrative API Server.
 * 
 * 
 */
public class AdministrativeClientConnections extends ServerConnections {

	public AdministrativeClientConnections(){
	}

	private APIServerConnection handle = APIServerConnection.getHandle();

	public List updateConnections() {
		return handle.getCurrentConnections();
	}
}
