/*
 * Starts the test authorization server, creates the two token users, and connects one RuntimeAPI
 * over a clear connection to that server's port. Every request carries AUTHENTICATION_TYPE
 * SC_SECURID. The test walks through a passcode, its replay, a next-code exchange and a new-PIN
 * exchange, reading AUTHENTICATION_RESULT and SC_AUTH_STATE from each reply. The steps depend on
 * their order, because a code that has been used is refused afterwards.
 */
package zenvatia.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.runtime.APIFactory;
import zenvatia.runtime.RuntimeAPI;
import zenvatia.runtime.ServerDescriptor;

/**
 * One-time-password logons through the runtime API against the test authorization server, whose
 * agent stand-in reads home/conf/sdconf.rec (tokenuser has a PIN, newpinuser must choose one).
 */
public class SecurIDRuntimeTest {

    private static RuntimeAPI api;
    private static int port;

    @BeforeClass
    public static void connect() throws Exception {
        // start returns the listening port; it is used both for the API connection and for the
        // state prefix checked later.
        port = AuthServerAccess.start();
        AdministrativeGroup group = AdministrativeGroup.getDefaultAdministrativeGroup(ClientUser.SYSTEM_USER);
        String[] names = {"tokenuser", "newpinuser"};
        // Both users belong to the default administrative group and get the same password.
        for (int i = 0; i < names.length; i++) {
            User user = User.create(group, names[i], ClientUser.SYSTEM_USER);
            user.setLastName(names[i]);
            user.setPassword("Token-pw1");
            user.setStartDate(new Date(0));
            user.setEndDate(new Date(4102444800000L));
            user.save();
        }
        ServerDescriptor server = new ServerDescriptor();
        server.initialize("127.0.0.1", port, ConnectionDescriptor.CLEAR);
        api = APIFactory.createFromServerList(Collections.singletonList(server));
    }

    private static Map authenticate(String user, String key, String value, String state) throws Exception {
        Map request = new HashMap();
        request.put("SC_USER_ID", user);
        request.put("AUTHENTICATION_TYPE", "SC_SECURID");
        request.put(key, value);
        if (state != null)
            request.put("SC_AUTH_STATE", state);
        return api.authenticate(request);
    }

    @Test
    public void passcodeNextCodeAndNewPin() throws Exception {
        assertEquals("VALID_USER", authenticate("tokenuser", "CREDENTIALS", "1357110001", null).get("AUTHENTICATION_RESULT"));
        // Reusing the passcode that just succeeded is refused.
        assertEquals("SECURID_AUTH_FAILED", authenticate("tokenuser", "CREDENTIALS", "1357110001", null).get("AUTHENTICATION_RESULT"));

        // a code further along the token: the next code goes back to the server holding the session
        Map result = authenticate("tokenuser", "CREDENTIALS", "1357110003", null);
        // 1357110003 skips 110002, so a next code is demanded.
        assertEquals("NEXT_CODE_REQUIRED", result.get("AUTHENTICATION_RESULT"));
        String state = (String) result.get("SC_AUTH_STATE");
        // The state begins with the issuing server's host and port, so the follow-up can reach the
        // server that holds the session; the state itself is the assertion message.
        assertTrue(state, state.startsWith("127.0.0.1:" + port + ":"));
        // 110004, the code after 110003, completes the logon.
        assertEquals("VALID_USER", authenticate("tokenuser", "SC_SECURID_NEXT_CODE", "110004", state).get("AUTHENTICATION_RESULT"));

        // no PIN yet: the code alone asks for a new PIN, which then makes up the passcode
        result = authenticate("newpinuser", "CREDENTIALS", "220001", null);
        // Without a PIN, the bare code 220001 leads to a new-PIN request.
        assertEquals("NEW_PIN_REQUIRED", result.get("AUTHENTICATION_RESULT"));
        // MIN carries the shortest PIN allowed, here 4, which matches the 4-digit 2468 sent next.
        assertEquals("4", result.get("MIN"));
        assertEquals("NEW_PIN_ACCEPTED",
            authenticate("newpinuser", "SC_SECURID_NEW_PIN", "2468", (String) result.get("SC_AUTH_STATE")).get("AUTHENTICATION_RESULT"));
        // The new PIN 2468 followed by the next code 220002 now forms a valid passcode.
        assertEquals("VALID_USER", authenticate("newpinuser", "CREDENTIALS", "2468220002", null).get("AUTHENTICATION_RESULT"));
    }
}
