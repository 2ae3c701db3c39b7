package zenvatia.runtime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zenvatia.authserver.AuthServerAccess;
import zenvatia.authserver.TcpServer;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.keyserver.ChildJvm;
import zenvatia.util.net.SocketFactory;

/**
 * The runtime library's own work: server lists, retries, the caching layer and connection
 * management, against the shared test server.
 */
public class ClientSideTest {

    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = AuthServerAccess.start();
    }

    static ServerDescriptor server(int aPort) {
        return new ServerDescriptor("127.0.0.1", aPort, ConnectionDescriptor.CLEAR);
    }

    /** TcpServer.shutdown waits for its accept loop; the test does not. */
    static void shutDownLater(final TcpServer server) {
        new Thread() {
            public void run() {
                try {
                    server.shutdown();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    static String code(Map result) {
        return (String) result.get(ResultConstants.RETURN_CODE);
    }

    @Test
    public void deadServerIsSkippedAndLostConnectionRetried() throws Exception {
        int second = ChildJvm.freePort();
        TcpServer backup = AuthServerAccess.listen(second);
        List servers = Arrays.asList(new ServerDescriptor[] {
            server(ChildJvm.freePort()), server(second), server(port) });
        RuntimeAPI api = APIFactory.createFromServerList(null, servers, false, 1);
        AuthServerStatus[] status = api.getConnectionStatus();
        assertFalse(status[0].isConnected());
        assertTrue(status[1].isConnected() && status[2].isConnected());
        assertEquals("PROTECTED_RESOURCE", code(api.checkResourceStatus(RuntimeAPIServerTest.web("/app/x"))));

        // the server in use drops its connections; the retry goes to the next one
        synchronized (backup.getActiveSockets()) {
            for (Iterator it = backup.getActiveSockets().iterator(); it.hasNext();) {
                ((Socket) it.next()).close();
            }
        }
        assertEquals("ACCESS_ALLOWED", code(api.authorize(RuntimeAPIServerTest.user("alice", null),
            RuntimeAPIServerTest.web("/app/x"))));
        status = api.getConnectionStatus();
        assertFalse(status[1].isConnected());
        assertTrue(status[2].isConnected());
        api.close();
        shutDownLater(backup);
    }

    @Test
    public void refusedConnectToADeadServerLeavesNoSocketOpen() throws Exception {
        final Socket[] made = new Socket[1];
        SocketFactory factory = new SocketFactory() {
            protected Socket getSocket() { return made[0] = new Socket(); }
            protected Socket configureSocket(Socket socket, int timeout) { return socket; }
            protected ServerSocket getServerSocket() throws IOException { return new ServerSocket(); }
            protected ServerSocket configureServerSocket(ServerSocket socket) { return socket; }
        };
        try {
            factory.createSocket("127.0.0.1", ChildJvm.freePort(), 1000);
            fail("connected to a dead server");
        } catch (ConnectException e) {
        }
        assertTrue(made[0].isClosed());
    }

    @Test
    public void serverListComesFromTheDispatcher() throws Exception {
        RuntimeAPI api = APIFactory.createFromServerDispatchers(new ConnectionDescriptor[] {
            new ConnectionDescriptor("127.0.0.1", AuthServerAccess.dispatcherPort(), ConnectionDescriptor.CLEAR) });
        AuthServerStatus[] status = api.getConnectionStatus();
        assertEquals(1, status.length);
        assertEquals(port, status[0].getServer().getPort());
        assertEquals("_NO_AS_CLASS_", ((ServerDescriptor) status[0].getServer()).getLocationClass());
        assertEquals("SERVER_TEST_SUCCEEDED", code(api.testServer(new HashMap())));
        api.close();
    }

    @Test
    public void dispatcherEntryWithoutColonIsSkipped() throws Exception {
        final ServerSocket dispatcher = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        dispatcher.setSoTimeout(10000);
        new Thread() {
            public void run() {
                try {
                    Socket s = dispatcher.accept();
                    s.setSoTimeout(10000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    in.readLine();
                    in.readLine();
                    OutputStream out = s.getOutputStream();
                    out.write(("2\nbad\n127.0.0.1:" + port + ":A\n").getBytes("UTF-8"));
                    out.flush();
                    s.close();
                } catch (Exception e) {
                }
            }
        }.start();
        List list = new ServerDispatcherProxy(new ConnectionDescriptor("127.0.0.1",
            dispatcher.getLocalPort(), ConnectionDescriptor.CLEAR), 1000).getServerList(0);
        dispatcher.close();
        assertEquals(1, list.size());
        assertEquals(port, ((ServerDescriptor) list.get(0)).getPort());
        assertEquals("A", ((ServerDescriptor) list.get(0)).getLocationClass());
    }

    @Test
    public void poolPrefersGroupsBalancesAndRoutesFollowUps() throws Exception {
        int second = ChildJvm.freePort();
        TcpServer west = AuthServerAccess.listen(second);
        List servers = Arrays.asList(new ServerDescriptor[] {
            new ServerDescriptor("127.0.0.1", port, ConnectionDescriptor.CLEAR, "east"),
            new ServerDescriptor("127.0.0.1", second, ConnectionDescriptor.CLEAR, "west") });
        AuthServerPool preferring = new AuthServerPool(new ServerList(servers), false, null, new String[] { "west" });
        assertEquals(second, preferring.getConnection().getServer().getPort());
        assertEquals(second, preferring.getConnection().getServer().getPort());
        // a one-time-password follow-up goes back to the server whose state it carries
        assertEquals(port, preferring.getConnection("127.0.0.1:" + port + ":bob:1f").getServer().getPort());
        preferring.closeAllConnections();

        AuthServerPool spreading = new AuthServerPool(new ServerList(servers), true, null, null);
        assertTrue(spreading.getConnection().getServer().getPort() != spreading.getConnection().getServer().getPort());
        spreading.closeAllConnections();
        shutDownLater(west);
    }

    @Test
    public void cacheDropsTheLeastRecentlyUsedAndExpiredEntries() throws Exception {
        Cache cache = new Cache(2, 1);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");
        cache.put("c", "3");
        assertEquals(2, cache.size());
        assertEquals(null, cache.get("b"));
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.remove("c"));
        Thread.sleep(1100);
        assertEquals(null, cache.get("a"));
    }

    @Test
    public void closedPoolFailsUntilRefreshed() throws Exception {
        RuntimeAPI api = APIFactory.createFromServerList(Arrays.asList(new ServerDescriptor[] { server(port) }));
        api.close();
        assertEquals("SERVER_TEST_FAILED", code(api.testServer(new HashMap())));
        api.refresh();
        assertEquals("SERVER_TEST_SUCCEEDED", code(api.testServer(new HashMap())));
        api.close();
    }

    @Test
    public void cachingApiAnswersRepeatsItself() throws Exception {
        RuntimeAPI direct = APIFactory.createAuthServerConnection(new ConnectionDescriptor("127.0.0.1", port, ConnectionDescriptor.CLEAR));
        RuntimeAPI cached = APIFactory.createCachingAPI(direct, 10, 60);
        Map bob = RuntimeAPIServerTest.user("bob", null);
        assertEquals("ACCESS_ALLOWED", code(cached.authorize(bob, RuntimeAPIServerTest.web("/app/x"))));
        assertEquals(Arrays.asList(new String[] { "staff" }), cached.getGroupsForUser(bob));
        direct.close();
        assertEquals("ACCESS_ALLOWED", code(cached.authorize(bob, RuntimeAPIServerTest.web("/app/x"))));
        assertEquals(Arrays.asList(new String[] { "staff" }), cached.getGroupsForUser(bob));
        try {
            cached.authorize(bob, RuntimeAPIServerTest.web("/app/y"));
            fail("an uncached question was answered by a closed connection");
        } catch (RuntimeAPIException e) {
            assertTrue(e.getCause() instanceof ConnectionException);
        }
    }
}
