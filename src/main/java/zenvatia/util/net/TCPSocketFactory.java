/*
 * Creates unconnected client and server TCP sockets, then configures them in a separate step,
 * setting a read timeout and keep-alive on client sockets, under the CLEAR connection mode.
 */
package zenvatia.util.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import zenvatia.connect.ConnectionDescriptor;

/**
 * Creates TCP sockets.
 *
 * @see zenvatia.util.net.SocketFactory
 */
public final class TCPSocketFactory extends SocketFactory {

    /**
     * Package-private, so only code in this package can create the factory.
     */
    TCPSocketFactory() {
        this.connectionMode = ConnectionDescriptor.CLEAR;
    }

    protected Socket getSocket() throws IOException {
        Socket socket = new Socket();

        return socket;
    }

    protected Socket configureSocket(Socket socket, int soTimeout) throws IOException {
        // soTimeout is in milliseconds; zero makes reads block with no limit.
        socket.setSoTimeout(soTimeout);
        socket.setKeepAlive(true);

        debugConfigureSocket();

        return socket;
    }

    protected ServerSocket getServerSocket() throws IOException {
        ServerSocket socket = new ServerSocket();

        return socket;
    }

    protected ServerSocket configureServerSocket(ServerSocket serverSocket) throws IOException {
        // Server sockets get no options here; only the debug hook runs.
        debugConfigureServerSocket();
        return serverSocket;
    }
}
