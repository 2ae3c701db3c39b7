/*
 * Starts one TcpServer on a free loopback port for the whole class, with describe, fail and meet
 * mapped onto a shared Target, then opens a new client socket before each test and closes it
 * after. Each call opens a mux stream on that socket, invokes the function through the client
 * RPCManager and closes the stream. A test can therefore make several calls over one connection,
 * one after another or from two threads at once. The tests check that arguments, results and
 * server-side exceptions cross the wire, and that describe receives a context argument carrying
 * the client's IP.
 */
package zenvatia.util.io.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.authserver.RuntimeAPIDomainMapper;
import zenvatia.authserver.TcpServer;
import zenvatia.util.conf.Configurator;
import zenvatia.util.io.SocketContextMap;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.fope.NodeFactory;
import zenvatia.util.net.HostNameVerifier;
import zenvatia.util.net.SocketFactory;

/**
 * Calls made with RPCManager over MuxTransportManager on a loopback socket, served by the
 * authorization server's TcpServer and MuxRequestThreadPool: one call per mux stream.
 */
public class RPCManagerTest {

	/** The target of the function mappings. */
	public static class Target {
		/**
		 * Set by twoStreamsShareOneSocket before its calls; meet counts it down and waits on it,
		 * so every server thread that runs meet shares this one latch.
		 */
		CountDownLatch bothArrived;

		public Map describe(Map user, String name, Map context) {
			Map result = new HashMap(user);
			result.put("name", name);
			result.put("ip", ((SocketContextMap) context).getClientIP());
			return result;
		}

		public String fail(String reason) {
			throw new IllegalStateException(reason);
		}

		public Integer meet(Integer n) throws InterruptedException {
			bothArrived.countDown();
			// Each caller counts down and then waits for the other, so both calls return n*2 only
			// if the server runs them at the same time: 20 gives 40 and 21 gives 42. A call left
			// alone waits 10 seconds and returns -1.
			return new Integer(bothArrived.await(10, TimeUnit.SECONDS) ? n.intValue() * 2 : -1);
		}
	}

	/**
	 * Static because startServer, which runs once for the class, maps the functions onto this
	 * instance, and twoStreamsShareOneSocket later sets bothArrived on the same object.
	 */
	private static Target target = new Target();
	private static int port;

	private NodeFactory nodeFactory = new NodeFactory();
	/**
	 * No function mappings are added to this mapper; the client side only sends calls and reads
	 * back results.
	 */
	private RPCManager clientRpc = new RPCManager(new RuntimeAPIDomainMapper(nodeFactory), nodeFactory);
	private Socket client;
	private StreamBundle transport;

	@BeforeClass
	public static void startServer() throws Exception {
		NodeFactory nodeFactory = new NodeFactory();
		BasicDomainMapper mapper = new RuntimeAPIDomainMapper(nodeFactory);
		// The true flag goes with describe only: the test sends two arguments while the method
		// takes three, and the third, a SocketContextMap for the connection, is supplied on the
		// server side.
		mapper.addFunctionMapping("describe", target, "describe", new Class[] { Map.class, String.class }, true);
		mapper.addFunctionMapping("fail", target, "fail", new Class[] { String.class });
		mapper.addFunctionMapping("meet", target, "meet", new Class[] { Integer.class });
		// Binding port 0 lets the system pick a free port; the socket is closed at once so that
		// TcpServer can bind the same number on loopback.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The server is not kept in a field; it goes on serving this port for every test in the
		// class.
		new TcpServer(port, InetAddress.getByName("127.0.0.1"), 4, 10, 10000, new RPCManager(mapper, nodeFactory),
			SocketFactory.createCleartextFactory(), new HostNameVerifier(new Configurator()));
	}

	@Before
	public void connect() throws Exception {
		client = new Socket("127.0.0.1", port);
		// The 10 second read timeout makes a call fail instead of hanging if the server never
		// answers.
		client.setSoTimeout(10000);
		transport = new StreamBundle(client);
	}

	@After
	public void disconnect() throws Exception {
		client.close();
	}

	private Object call(String function, Object[] args) throws Exception {
		// Each call gets its own mux stream on the shared transport, and the finally block closes
		// it even when the call throws, so the next call on the same socket still works.
		StreamBundle stream = MuxTransportManager.openMuxStreamBundle(transport, 1L);
		try {
			return clientRpc.invokeRemoteProcedure(function, args, stream);
		} finally {
			stream.close();
		}
	}

	@Test
	public void callReachesMappedMethodWithContextAndResultComesBack() throws Exception {
		Map user = new HashMap();
		user.put("count", new Integer(3));
		// The map holds a null value, a Set and a nested Map, so the round trip must keep each of
		// these and the null intact for assertEquals on the whole map to pass.
		user.put("missing", null);
		user.put("groups", new HashSet(Arrays.asList(new String[] { "a", "b" })));
		Map nested = new HashMap();
		nested.put("k", "v");
		user.put("nested", nested);

		// The name is non-ASCII, so this also checks that strings keep their characters through
		// the encoding.
		Map result = (Map) call("describe", new Object[] { user, "\u00e9l\u00e8ve" });

		Map expected = new HashMap(user);
		expected.put("name", "\u00e9l\u00e8ve");
		expected.put("ip", "127.0.0.1");
		assertEquals(expected, result);
	}

	@Test
	public void exceptionsComeBackToTheCaller() throws Exception {
		try {
			call("fail", new Object[] { "no such user" });
			fail("no exception");
		} catch (Exception e) {
			// A server-side exception comes back as an Exception whose message is the thrown
			// exception's toString: class name, a colon, then its message.
			assertEquals("java.lang.IllegalStateException: no such user", e.getMessage());
		}
		try {
			call("unknown", new Object[0]);
			fail("no exception");
		} catch (Exception e) {
			// A name with no mapping fails on the server with NoSuchMappingException, reported to
			// the caller the same way.
			assertTrue(e.getMessage(), e.getMessage().startsWith(NoSuchMappingException.class.getName()));
		}
		// the connection still serves calls afterwards
		assertNull(((Map) call("describe", new Object[] { new HashMap(), null })).get("name"));
	}

	@Test
	public void twoStreamsShareOneSocket() throws Exception {
		// A new latch for this test; its count of 2 can reach zero only when both calls are inside
		// meet at once.
		target.bothArrived = new CountDownLatch(2);
		ExecutorService callers = Executors.newFixedThreadPool(1);
		try {
			Future first = callers.submit(new Callable() {
				public Object call() throws Exception {
					// The outer method is named explicitly because the anonymous Callable's own
					// call() would otherwise shadow it.
					return RPCManagerTest.this.call("meet", new Object[] { new Integer(20) });
				}
			});
			// Runs on the test thread while the pool thread's call is in flight, so two mux
			// streams are open on the one socket at the same time.
			assertEquals(new Integer(42), call("meet", new Object[] { new Integer(21) }));
			assertEquals(new Integer(40), first.get(10, TimeUnit.SECONDS));
		} finally {
			callers.shutdownNow();
		}
	}

}
