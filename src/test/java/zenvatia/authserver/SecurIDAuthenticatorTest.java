/*
 * Writes a token record file into a temporary CT_HOME and builds one SecurIDAuthenticator from a
 * default Configurator while CT_HOME points there. That single instance is shared across the
 * tests. Each call passes the user, one credential key and, for follow-ups, the SC_AUTH_STATE that
 * the previous step put into its result map.
 */
package zenvatia.authserver;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.util.conf.Configurator;

/**
 * Follow-ups the one-time-password authenticator refuses, with the authenticator built as
 * AuthorizationAPI builds it over the agent stand-in, whose users come from CT_HOME/conf/sdconf.rec.
 * The accepted paths run end to end in SecurIDRuntimeTest.
 */
public class SecurIDAuthenticatorTest {

    private static SecurIDAuthenticator securID;

    @BeforeClass
    public static void build() throws Exception {
        File home = Files.createTempDirectory("securid").toFile();
        new File(home, "conf").mkdirs();
        FileWriter out = new FileWriter(new File(home, "conf/sdconf.rec"));
        // bob's passcode is his PIN 2222 followed by one of his codes, e.g. 2222200002; dave has a
        // code but no PIN, and new PINs must be between pin.min=4 and pin.max=6 long.
        out.write("user.bob.pin=2222\nuser.bob.codes=200001,200002,200003\n"
            + "user.dave.codes=400001\npin.min=4\npin.max=6\n");
        out.close();
        // CT_HOME is pointed at the temporary home only around the constructor and restored in
        // finally.
        String savedHome = System.getProperty("CT_HOME");
        System.setProperty("CT_HOME", home.getPath());
        try {
            Configurator configurator = new Configurator();
            securID = new SecurIDAuthenticator(configurator);
        } finally {
            System.setProperty("CT_HOME", savedHome);
        }
    }

    private static AuthResult authenticate(String user, String key, String value, String state, Map result)
        throws Exception {
        Map userMap = new HashMap();
        userMap.put("SC_USER_ID", user);
        userMap.put(key, value);
        if (state != null)
            userMap.put("SC_AUTH_STATE", state);
        return securID.authenticate(userMap, result);
    }

    @Test
    public void wrongFollowUpsFail() throws Exception {
        Map result = new HashMap();
        // Code 200002 skips the unused 200001, which is expected to yield NEXT_CODE_REQUIRED with
        // a state left in result.
        assertEquals(AuthResult.NEXT_CODE_REQUIRED, authenticate("bob", "CREDENTIALS", "2222200002", null, result));
        // The follow-up must be the code after 200002; sending the skipped 200001 instead fails.
        assertEquals(AuthResult.SECURID_AUTH_FAILED,
            authenticate("bob", "SC_SECURID_NEXT_CODE", "200001", (String) result.get("SC_AUTH_STATE"), new HashMap()));
        result = new HashMap();
        assertEquals(AuthResult.NEW_PIN_REQUIRED, authenticate("dave", "CREDENTIALS", "400001", null, result));
        // "12" has two digits, below pin.min=4, so the new PIN is rejected.
        assertEquals(AuthResult.NEW_PIN_REJECTED,
            authenticate("dave", "SC_SECURID_NEW_PIN", "12", (String) result.get("SC_AUTH_STATE"), new HashMap()));
    }

    @Test
    public void nextCodeForAnExpiredStateFails() throws Exception {
        // the state a client keeps after its session has left the cache
        assertEquals(AuthResult.SECURID_AUTH_FAILED,
            authenticate("bob", "SC_SECURID_NEXT_CODE", "200003", "expired-state", new HashMap()));
    }
}
