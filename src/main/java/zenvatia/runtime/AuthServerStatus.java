package zenvatia.runtime;

import zenvatia.connect.ConnectionDescriptor;

/**
 * The state of the connection to one authorization server, as returned by
 * {@link RuntimeAPI#getConnectionStatus}.
 */
public class AuthServerStatus {

    AuthServerStatus( ConnectionDescriptor server, boolean connected, String lastError) {
	myServer = server;
	myConnected = connected;
	myLastError = lastError;
    }

    public ConnectionDescriptor getServer() {
	return myServer;
    }

    public boolean isConnected() {
	return myConnected;
    }

    /**
     * @return why the last connection attempt or call failed, or null
     */
    public String getLastError() {
	return myLastError;
    }

    public String toString() {
	return new StringBuffer()
	    .append( myServer)
	    .append( myConnected ? " connected" : " not connected")
	    .append( myLastError == null ? "" : " (" + myLastError + ")")
	    .toString();
    }

    private final ConnectionDescriptor myServer;

    private final boolean myConnected;

    private final String myLastError;
}
