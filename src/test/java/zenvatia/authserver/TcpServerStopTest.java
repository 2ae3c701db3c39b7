package zenvatia.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;

import org.junit.Test;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.logging.LogEventDispatcher;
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
			callStop(socket, nodeFactory);
		} finally {
			socket.close();
		}
	}

	/**
	 * With client certificates and the peer name check on, a client that connects and sends nothing
	 * is dropped after the read timeout (here 2 seconds), and the next client is served.
	 */
	@Test
	public void silentClientDoesNotHoldUpTheNextOne() throws Exception {
		// one key for both sides, its certificate named for the client address 127.0.0.2
		File keys = File.createTempFile("peer", ".p12");
		keys.delete();
		keys.deleteOnExit();
		Process keytool = new ProcessBuilder(new String[] {
			System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "peer",
			"-dname", "CN=127.0.0.2", "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(),
			"-storepass", "peer-pw" }).redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keys);
		keyStore.load(in, "peer-pw".toCharArray());
		in.close();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ConnectionDescriptor auth = new ConnectionDescriptor("127.0.0.1", port, ConnectionDescriptor.SSL_AUTH);
		auth.setKeyStore(keyStore);
		auth.setPrivateKeyAlias("peer");
		auth.setPrivateKeyPass("peer-pw");
		SocketFactory sockets = SocketFactory.createFromDescriptor(auth);
		Configurator conf = new Configurator();
		conf.setProperty("cleartrust.net.ssl.use", "auth");
		conf.setProperty("cleartrust.net.ssl.verify_peer_cn", "true");
		// as the server's start does; the dropped client is logged
		LogEventDispatcher.initializeEventDispatcher(conf, "cleartrust.aserver.");
		NodeFactory nodeFactory = new NodeFactory();
		RPCManager serverRpc = new RPCManager(new TCPServerDomainMapper(new TCPServerAPIAdaptor(null), nodeFactory), nodeFactory);
		new TcpServer(port, InetAddress.getByName("127.0.0.1"), 1, 10, 2000, serverRpc, sockets, new HostNameVerifier(conf));

		Socket silent = new Socket("127.0.0.1", port);
		// the handshake, made here, waits 10 seconds at most
		Socket socket = sockets.createSocket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0, 10000);
		try {
			callStop(socket, nodeFactory);
		} finally {
			socket.close();
			silent.close();
		}
	}

	/** Sends the stop call over the socket and checks that it returns. */
	private static void callStop(Socket socket, NodeFactory nodeFactory) throws Exception {
		StreamBundle mux = MuxTransportManager.openMuxStreamBundle(new StreamBundle(socket), 1L);
		RPCManager clientRpc = new RPCManager(new RuntimeAPIDomainMapper(nodeFactory), nodeFactory);
		assertNull(clientRpc.invokeRemoteProcedure("stop", new Object[] { new HashMap() }, mux));
		mux.close();
	}

}
