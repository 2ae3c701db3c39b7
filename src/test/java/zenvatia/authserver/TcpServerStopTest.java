package zenvatia.authserver;

import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;

import zenvatia.util.conf.Configurator;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.io.rpc.fope.NodeFactory;
import zenvatia.util.net.HostNameVerifier;
import zenvatia.util.net.SocketFactory;

/**
 * The stop call that ShutdownHelper sends, made the same way (mux id 1, RPC "stop" with an empty
 * Map) to the runtime API server's TcpServer. From any address but 127.0.0.1 it is refused: the call
 * returns and the JVM keeps running. (Accepted, it would end this JVM.)
 */
public class TcpServerStopTest {

	@Test
	public void stopFromAnotherAddressIsRefused() throws Exception {
		NodeFactory nodeFactory = new NodeFactory();
		// stop reads nothing from the authorization API
		RPCManager serverRpc = new RPCManager(new TCPServerDomainMapper(new TCPServerAPIAdaptor(null), nodeFactory), nodeFactory);
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		new TcpServer(port, InetAddress.getByName("127.0.0.1"), 1, 10, 10000, serverRpc,
			SocketFactory.createCleartextFactory(), new HostNameVerifier(new Configurator()));

		Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0);
		try {
			socket.setSoTimeout(10000);
			StreamBundle mux = MuxTransportManager.openMuxStreamBundle(new StreamBundle(socket), 1L);
			RPCManager clientRpc = new RPCManager(new RuntimeAPIDomainMapper(nodeFactory), nodeFactory);
			assertNull(clientRpc.invokeRemoteProcedure("stop", new Object[] { new HashMap() }, mux));
			mux.close();
		} finally {
			socket.close();
		}
	}

}
