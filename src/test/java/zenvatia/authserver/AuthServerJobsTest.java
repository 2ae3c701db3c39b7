package zenvatia.authserver;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zenvatia.da.StoreFixture;
import zenvatia.keyserver.ChildJvm;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.io.rpc.fope.NodeFactory;

/**
 * Jobs of the authorization server that the runtime library does not reach: the start, lockout
 * with its mail and flush, the custom plug-in, the legacy wire ids, token invalidation and passive
 * mode.
 */
public class AuthServerJobsTest {

    static Socket socket;
    static StreamBundle transport;

    @BeforeClass
    public static void startServer() throws Exception {
        AuthServerFixture.start();
        socket = new Socket("127.0.0.1", AuthServerFixture.port);
        transport = new StreamBundle(socket);
    }

    /** One call on the wire, as ShutdownHelper makes the stop call. */
    static Object call(String id, Object[] args) throws Exception {
        StreamBundle stream = MuxTransportManager.openMuxStreamBundle(transport, 1L);
        try {
            NodeFactory nodes = new NodeFactory();
            return new RPCManager(new RuntimeAPIDomainMapper(nodes), nodes).invokeRemoteProcedure(id, args, stream);
        } finally {
            stream.close();
        }
    }

    static Map user(String name, String type, String credentials) {
        Map user = new HashMap();
        user.put("SC_USER_ID", name);
        user.put("AUTHENTICATION_TYPE", type);
        user.put("CREDENTIALS", credentials);
        return user;
    }

    static Object authenticate(Map user) throws Exception {
        return ((Map) call("authenticate", new Object[] { user, new HashMap() })).get("AUTHENTICATION_RESULT");
    }

    @Test
    public void startStopsAtTheLicenceCheck() throws Exception {
        Process main = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + "/bin/java", "-DCT_HOME=" + StoreFixture.home(),
            "-DLISTEN_PORT=" + ChildJvm.freePort(), "-cp", System.getProperty("java.class.path"),
            AuthorizationServer.class.getName() }).redirectErrorStream(true).start();
        assertTrue(main.waitFor(60, TimeUnit.SECONDS));
        String out = new String(main.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, main.exitValue());
        assertTrue(out, out.indexOf("Validating license:") >= 0 && out.indexOf("failed, reason is:") > 0);
        assertTrue(out, out.indexOf("Runtime API server") < 0);
    }

    @Test
    public void lockoutAfterPolicyFailuresMailsTheAdministratorAndFlushesServers() throws Exception {
        // the flush reaches the servers the dispatcher lists, this one among them
        final List flushed = new ArrayList();
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(new DataUpdateListener() {
            public void handleDataUpdateEvent(DataUpdateEvent event) {
                synchronized (flushed) {
                    flushed.add(String.valueOf(event.getTargetObject()));
                    flushed.notifyAll();
                }
            }
        });
        for (int i = 0; i < 3; i++) {
            assertEquals("INVALID_PASSWORD", authenticate(user("carol", "SC_BASIC", "wrong")));
        }
        assertEquals("ADMIN_LOCKOUT", authenticate(user("carol", "SC_BASIC", "Carol-pw1")));
        assertTrue("no lockout mail", AuthServerFixture.mail.waitForIncomingEmail(10000, 1));
        MimeMessage message = AuthServerFixture.mail.getReceivedMessages()[0];
        assertEquals("security@localhost", ((InternetAddress) message.getAllRecipients()[0]).getAddress());
        assertTrue(message.getSubject(), message.getSubject().indexOf("'carol'") >= 0);
        synchronized (flushed) {
            for (long end = System.currentTimeMillis() + 15000; flushed.toString().indexOf("uid=carol") < 0
                     && System.currentTimeMillis() < end;) {
                flushed.wait(500);
            }
            assertTrue(flushed.toString(), flushed.toString().indexOf("uid=carol") >= 0);
        }
    }

    @Test
    public void customPluginAuthenticates() throws Exception {
        assertEquals("VALID_USER", authenticate(user("bob", "PIN", "1234")));
        assertEquals("CUSTOM_AUTH_FAILED", authenticate(user("bob", "PIN", "9999")));
        assertEquals("UNKNOWN_AUTH_TYPE",
            ((Map) call("authenticate", new Object[] { user("bob", "OTHER", "x"), new HashMap() })).get("RETURN_CODE"));
        Map test = (Map) call("testServerMap", new Object[] { new HashMap() });
        assertEquals("PIN", test.get("CUSTOM_AUTH_TYPES"));
    }

    @Test
    public void ntLogonOfAnExpiredAccountIsRefused() throws Exception {
        // the domain controller is the Samba server of NTLogonTest, which knows cttest's password
        NTLogonTest.sambaRunning();
        assertEquals("EXPIRED_ACCOUNT", authenticate(user("cttest", "SC_NT", "Ct-Test-Pw1")));
    }

    @Test
    public void legacyIdsAnswerCodes() throws Exception {
        assertEquals(new Integer(30), call("ping", new Object[0]));
        assertEquals(new Integer(20), call("isURLProtected", new Object[] { "ws1", "/app/x.html" }));
        assertEquals(new Integer(21), call("isURLProtected", new Object[] { "ws1", "/open/x.html" }));
        assertEquals(new Integer(0), call("validateUser", new Object[] { "bob", "Bob-pw1", "10.0.0.1", "ws1", "/app/x" }));
        assertEquals(new Integer(2), call("validateUser", new Object[] { "bob", "nope", "10.0.0.1", "ws1", "/app/x" }));
        assertEquals(new Integer(10), call("checkAccessUID", new Object[] { "ws1", "/app/x", "bob", "10.0.0.1" }));
        assertEquals(new Integer(11), call("checkAccessUID", new Object[] { "ws1", "/app/x", "dave", "10.0.0.1" }));
        // the DN form finds alice by her certificate DN, not as a user named after it
        assertEquals(new Integer(10), call("checkAccessUDN", new Object[] { "ws1", "/app/x", "CN=Alice,O=Example", "10.0.0.1" }));
        assertEquals("alice", call("mapDNToUserId", new Object[] { "CN=Alice,O=Example", "/app/x", "10.0.0.1", "ws1" }));
    }

    @Test
    public void lookupsWaitingOnAPreloadAllGetAnAnswer() throws Exception {
        final ProtectedURLCache cache = new ProtectedURLCache(10, 100);
        final zenvatia.da.auth.WebServer ws = zenvatia.da.auth.WebServer.getByName("ws1");
        final List found = new ArrayList();
        Thread preload = new Thread() {
            public void run() {
                try {
                    cache.performPreload();
                } catch (Exception e) {
                }
            }
        };
        Thread[] lookups = new Thread[2];
        // the preload is held at its first step until both lookups wait for it
        synchronized (cache.webServerMap) {
            preload.start();
            while (preload.getState() != Thread.State.BLOCKED) {
                Thread.sleep(10);
            }
            for (int i = 0; i < lookups.length; i++) {
                lookups[i] = new Thread() {
                    public void run() {
                        try {
                            Object url = cache.getProtectedURI(ws, "/app/x.html").getURI();
                            synchronized (found) {
                                found.add(url);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                lookups[i].setDaemon(true);
                lookups[i].start();
                for (long end = System.currentTimeMillis() + 10000; lookups[i].getState() != Thread.State.WAITING
                         && System.currentTimeMillis() < end;) {
                    Thread.sleep(10);
                }
            }
        }
        for (int i = 0; i < lookups.length; i++) {
            lookups[i].join(10000);
        }
        synchronized (found) {
            assertEquals("[/app/*, /app/*]", found.toString());
        }
    }

    @Test
    public void expiredUrlIsAnsweredAsTheStoreHoldsItNow() throws Exception {
        // a time to live of 0 minutes: every entry has expired by the next lookup
        ProtectedURLCache cache = new ProtectedURLCache(10, 100, 0);
        cache.performPreload();
        zenvatia.da.admin.ClientUser su = zenvatia.da.admin.ClientUser.SYSTEM_USER;
        zenvatia.da.admin.ApplicationURL url = zenvatia.da.admin.ApplicationURL.getByURI(
            zenvatia.da.admin.WebServer.getByName("ws1", su), "/sales/*", su);
        url.setDescription("sales pages");
        url.save();
        Thread.sleep(5);
        assertEquals("sales pages",
            cache.getProtectedURI(zenvatia.da.auth.WebServer.getByName("ws1"), "/sales/x.html").getDescription());
    }

    @Test
    public void invalidatedTokenIsMarkedInvalid() throws Exception {
        Map alice = new HashMap();
        alice.put("SC_USER_ID", "alice");
        String token = null;
        for (long end = System.currentTimeMillis() + 20000; token == null && System.currentTimeMillis() < end;) {
            token = (String) ((Map) call("createToken", new Object[] { alice })).get("RESULT");
        }
        Object[] isValid = { token, "SC_IS_VALID" };
        assertEquals("true", ((Map) call("getTokenValue", isValid)).get("RESULT"));
        isValid[0] = ((Map) call("invalidateToken", new Object[] { token })).get("RESULT");
        assertEquals("false", ((Map) call("getTokenValue", isValid)).get("RESULT"));
    }

    @Test
    public void unprotectedResourceLeavesTheTokenUnauthenticated() throws Exception {
        Map open = new HashMap();
        open.put("TYPE", "WEB_RESOURCE");
        open.put("WEB_SERVER_NAME", "ws1");
        open.put("URI", "/open/x.html");
        Map tokens = new HashMap();
        tokens.put("tokens", "true");
        Map result = null;
        for (long end = System.currentTimeMillis() + 20000;
             (result == null || result.get("SC_TOKEN") == null) && System.currentTimeMillis() < end;) {
            result = (Map) call("authorize", new Object[] { user("bob", "SC_BASIC", "wrong"), open, tokens });
        }
        assertEquals("PASSIVE_ALLOW", result.get("AUTHORIZATION_RESULT"));
        // the password was never checked, so the token must not claim basic authentication
        assertEquals("false", ((Map) call("getTokenValue", new Object[] { result.get("SC_TOKEN"), "SC_BASIC" })).get("RESULT"));
    }

    @Test
    public void passiveModeReportsEveryResourceProtected() throws Exception {
        AuthorizationServer server = AuthServerFixture.server;
        // the mode is held for the whole server, so the running API answers passively too
        new AuthorizationAPI(new UserEntitlementAuthorizationStep(), server, true, false,
            AuthServerFixture.configurator, server.getTokenManager(), null);
        try {
            assertEquals(new Integer(20), call("isURLProtected", new Object[] { "ws1", "/open/x.html" }));
        } finally {
            java.lang.reflect.Field mode = AuthorizationAPI.class.getDeclaredField("myPassiveMode");
            mode.setAccessible(true);
            mode.set(null, Boolean.FALSE);
        }
    }
}
