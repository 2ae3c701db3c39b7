package zenvatia.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zenvatia.authserver.AuthServerAccess;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;

/**
 * The authorization server's jobs through APIFactory and a socket to the server's own classes
 * (see AuthServerFixture for the policy).
 */
public class RuntimeAPIServerTest {

    static RuntimeAPI api;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = AuthServerAccess.start();
        Map options = new HashMap();
        options.put(OptionConstants.USER_GROUPS_ENABLED, "true");
        api = APIFactory.createAuthServerConnection(options,
            new ConnectionDescriptor("127.0.0.1", port, ConnectionDescriptor.CLEAR));
    }

    static Map web(String uri) {
        Map res = new HashMap();
        res.put(ResourceConstants.TYPE, ResourceConstants.WEB_RESOURCE);
        res.put(ResourceConstants.WEB_SERVER_NAME, "ws1");
        res.put(ResourceConstants.URI, uri);
        return res;
    }

    static Map user(String name, String password) {
        Map user = new HashMap();
        user.put(UserConstants.SC_USER_ID, name);
        if (password != null) {
            user.put(UserConstants.AUTHENTICATION_TYPE, AuthTypes.SC_BASIC);
            user.put(UserConstants.CREDENTIALS, password);
        }
        return user;
    }

    static Object code(Map result) {
        return result.get(ResultConstants.RETURN_CODE);
    }

    @Test
    public void handshakeAndResourceStatus() throws Exception {
        Map test = api.testServer(new HashMap());
        assertEquals("SERVER_TEST_SUCCEEDED", code(test));
        assertEquals("10", test.get(ResultConstants.PROTOCOL_VERSION));

        assertEquals("PROTECTED_RESOURCE", code(api.checkResourceStatus(web("/app/page.html"))));
        assertEquals("UNPROTECTED_RESOURCE", code(api.checkResourceStatus(web("/public/page.html"))));
        Map function = new HashMap();
        function.put(ResourceConstants.TYPE, ResourceConstants.APP_FUNCTION);
        function.put(ResourceConstants.APPLICATION_NAME, "app1");
        function.put(ResourceConstants.FUNCTION_NAME, "none");
        assertEquals("UNKNOWN_RESOURCE", code(api.checkResourceStatus(function)));
        try {
            api.checkResourceStatus(new HashMap());
            fail("a resource without TYPE was accepted");
        } catch (RuntimeAPIException e) {
            assertTrue(e.getCause() instanceof InvalidArgumentException);
        }
    }

    @Test
    public void authenticateBasicCertificateAndUnknown() throws Exception {
        assertEquals("VALID_USER", code(api.authenticate(user("bob", "Bob-pw1"))));
        Map bad = api.authenticate(user("bob", "wrong"));
        assertEquals("INVALID_USER", code(bad));
        assertEquals("INVALID_PASSWORD", bad.get(ResultConstants.AUTHENTICATION_RESULT));
        assertEquals("UNKNOWN_USER", api.authenticate(user("nobody", "x")).get(ResultConstants.AUTHENTICATION_RESULT));
        Map cert = new HashMap();
        cert.put(UserConstants.SC_USER_DN, "CN=Alice,O=Example");
        cert.put(UserConstants.AUTHENTICATION_TYPE, AuthTypes.SC_ASSERT_CERT_DN);
        Map result = api.authenticate(cert);
        assertEquals("VALID_USER", code(result));
    }

    @Test
    public void authorizeByUserGroupAndDeny() throws Exception {
        Map allowed = api.authorize(user("alice", null), web("/app/a"));
        assertEquals("ACCESS_ALLOWED", code(allowed));
        assertEquals("USER_ENTITLEMENT_ALLOW", allowed.get(ResultConstants.AUTHORIZATION_RESULT));
        // the same question again is answered from the server's result cache
        assertEquals("CACHED_ALLOW", api.authorize(user("alice", null), web("/app/a")).get(ResultConstants.AUTHORIZATION_RESULT));
        assertEquals("ACCESS_ALLOWED", code(api.authorize(user("bob", null), web("/app/a"))));
        // dave is in staff, which is allowed, but his own deny comes first
        assertEquals("ACCESS_DENIED", code(api.authorize(user("dave", null), web("/app/a"))));
        assertEquals("ACCESS_DENIED", code(api.authorize(user("carol", null), web("/app/a"))));
        assertEquals("staff", api.authorize(user("bob", null), web("/app/a")).get(ResultConstants.CT_USER_GROUPS));
        Map rule = api.authorize(user("erin", null), web("/sales/q"));
        assertEquals("SMART_RULE_ALLOW", rule.get(ResultConstants.AUTHORIZATION_RESULT));
        assertEquals("ACCESS_DENIED", code(api.authorize(user("bob", null), web("/sales/q"))));
    }

    @Test
    public void tokensCarryValues() throws Exception {
        String token = null;
        for (long end = System.currentTimeMillis() + 20000; token == null; Thread.sleep(200)) {
            try {
                token = api.createToken(user("alice", null));
            } catch (RuntimeAPIException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        assertEquals("alice", api.getTokenValue(token, TokenKeys.SC_USER_ID));
        token = api.setTokenValue(token, TokenKeys.SC_CUSTOM_DATA, "blue");
        Map more = new HashMap();
        more.put(TokenKeys.SC_END_USER_IP, "10.1.2.3");
        token = api.setTokenValues(token, more);
        Map values = api.getTokenValues(token);
        assertEquals("blue", api.getTokenValue(token, TokenKeys.SC_CUSTOM_DATA));
        assertEquals("10.1.2.3", api.getTokenValue(token, TokenKeys.SC_END_USER_IP));
        assertEquals("alice", api.getTokenValue(api.validateToken(token), TokenKeys.SC_USER_ID));
        try {
            api.getTokenValue(token.substring(0, token.length() - 8) + "AAAAAAAA", TokenKeys.SC_USER_ID);
            fail("a damaged token was read");
        } catch (TokenException e) {
            // refused
        }
    }

    @Test
    public void propertiesGroupsAndMappings() throws Exception {
        assertTrue(api.isUserInGroup(user("bob", null), "staff"));
        assertFalse(api.isUserInGroup(user("alice", null), "staff"));
        assertFalse(api.isUserInGroup(user("nobody", null), "staff"));
        assertEquals(Arrays.asList(new String[] { "staff" }), api.getGroupsForUser(user("dave", null)));
        Map props = api.getUserProperties(user("alice", null));
        assertEquals(new HashSet(Arrays.asList(new String[] { "alice@localhost" })), props.get("mail"));
        assertEquals(1, api.getUserProperties(user("alice", null), new HashSet(Arrays.asList(new String[] { "surname" }))).size());
        assertEquals("alice", api.getUserProperty(user("alice", null), "surname"));
        try {
            api.getUserProperty(user("bob", null), "mail");
            fail("a missing property was found");
        } catch (RetryException e) {
            assertTrue(e.getCause() instanceof PropertyNotFoundException);
        }
        Map who = new HashMap();
        who.put("CT_NAME", "alice");
        who.put("MAPPED_DOMAIN", "partner");
        assertEquals("alice@partner", api.getIdentityMappingAPI().getUserMapping(who).get("MAPPED_NAME"));
        who.put("PROVIDER_TYPE", "GENERIC_USER");
        assertEquals("fed-alice", api.getLibertyIDMappingAPI().getFedIdentityMapping(who).get("FED_NAME"));
        try {
            api.getIdentityMappingAPI().getUserMapping(user("alice", null));
            fail("a mapping without domain was looked up");
        } catch (RuntimeAPIException e) {
            assertTrue(e.getCause() instanceof zenvatia.runtime.impl.AuthServerException);
        }
    }

    @Test
    public void clearServerCachesForAllOrOneUser() throws Exception {
        final List cleared = new ArrayList();
        DataUpdateListener listener = new DataUpdateListener() {
            public void handleDataUpdateEvent(DataUpdateEvent event) {
                synchronized (cleared) {
                    cleared.add(event.getEventType() + " " + event.getTargetObject());
                    cleared.notifyAll();
                }
            }
        };
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(listener);
        try {
            assertEquals(new HashMap(), api.clearServerCaches(new HashMap()));
            Map one = new HashMap();
            one.put("OperationType", "ClearOperation");
            one.put(UserConstants.SC_USER_ID, "bob");
            api.clearServerCaches(one);
            synchronized (cleared) {
                for (long end = System.currentTimeMillis() + 10000;
                     cleared.size() < 2 && System.currentTimeMillis() < end;) {
                    cleared.wait(200);
                }
            }
            assertEquals("3 null", cleared.get(0));
            assertTrue(cleared.toString(), ((String) cleared.get(1)).indexOf("uid=bob") > 0);
        } finally {
            DataUpdateEventDispatcher.getInstance().removeDataUpdateListener(listener);
        }
    }
}
