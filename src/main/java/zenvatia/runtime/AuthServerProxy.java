package zenvatia.runtime;

import java.io.IOException;
import java.util.Map;

import zenvatia.connect.ConnectionDescriptor;

/**
 * Makes connections to one authorization server, all with the same
 * options.
 */
class AuthServerProxy {

    AuthServerProxy( Map options, ConnectionDescriptor server) {
	myOptions = options;
	myServer = server;
    }

    /**
     * @return a new connection that has passed the handshake
     */
    AuthServerConnection connect() throws IOException {
	return new AuthServerConnection( myServer, myOptions);
    }

    ConnectionDescriptor getServer() {
	return myServer;
    }

    public String toString() {
	return "AuthServerProxy@" + myServer;
    }

    private final Map myOptions;

    private final ConnectionDescriptor myServer;
}
