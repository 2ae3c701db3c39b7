/*
 * Exercises NT password logon and the NTLM handshake against a local SMB server, and skips the
 * whole class when nothing answers on port 139. Each test builds its authenticator from a
 * Configurator that holds only a controller-list key and a connect timeout. It then passes request
 * maps keyed SC_USER_ID and CREDENTIALS, or SC_NTLM_HANDSHAKE for NTLM. The jcifs setting loaded
 * in the class setup has to be in place before any authenticator is built, and the BeforeClass
 * method runs before every test.
 */
package zenvatia.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jcifs.Config;
import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.util.conf.Configurator;

/**
 * NT and NTLM logon against the Samba server that src/test/resources/samba/samba.sh starts on
 * 127.0.0.1 (ports 445 and 139); skipped when it is not running.
 */
public class NTLogonTest {

    /**
     * The account the SMB server is expected to hold; the tests send either this password or a
     * wrong one.
     */
    private static final String USER = "cttest";
    private static final String PASSWORD = "Ct-Test-Pw1";

    @BeforeClass
    public static void sambaRunning() throws Exception {
        // Probes the NetBIOS session port with a two-second connect timeout; any failure, refused
        // or timed out, counts as the server being down.
        boolean up;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress("127.0.0.1", 139), 2000);
            s.close();
            up = true;
        } catch (Exception e) {
            up = false;
        }
        // A false assumption marks every test in the class as skipped, not failed, and the
        // Config.load below is then never reached.
        assumeTrue("no SMB server on 127.0.0.1:139 (run src/test/resources/samba/samba.sh start)", up);
        // the server loads its jcifs settings before it builds the authenticators; NTLM pass-through
        // needs the controller's own challenge, which extended security would hide
        Config.load(new ByteArrayInputStream("jcifs.smb.client.useExtendedSecurity=false\n".getBytes()));
    }

    private static Configurator configurator(String key) {
        return configurator(key, "127.0.0.1");
    }

    private static Configurator configurator(String key, String controllers) {
        Properties settings = new Properties();
        settings.setProperty(key, controllers);
        settings.setProperty("cleartrust.aserver.nt_domain_controllers_connect_timeout", "5000");
        Configurator configurator = new Configurator();
        configurator.setProperties(settings);
        return configurator;
    }

    private static Map user(String name, String password) {
        Map user = new HashMap();
        user.put("SC_USER_ID", name);
        user.put("CREDENTIALS", password);
        return user;
    }

    @Test
    public void ntLogonChecksThePasswordWithTheDomainController() throws Exception {
        NTAuthenticator nt = new NTAuthenticator(configurator("cleartrust.aserver.nt_domain_controllers"));
        assertEquals(AuthResult.VALID_USER, nt.authenticate(user(USER, PASSWORD), new HashMap()));
        // A wrong password is expected to come back as UNKNOWN_USER.
        assertEquals(AuthResult.UNKNOWN_USER, nt.authenticate(user(USER, "wrong-password"), new HashMap()));
    }

    @Test
    public void ntLogonMovesOnFromAnUnreachableController() throws Exception {
        // smbd listens on 127.0.0.1 alone, so 127.0.0.2 refuses the connection
        String key = "cleartrust.aserver.nt_domain_controllers";
        NTAuthenticator nt = new NTAuthenticator(configurator(key, "127.0.0.2,127.0.0.1"));
        assertEquals(AuthResult.VALID_USER, nt.authenticate(user(USER, PASSWORD), new HashMap()));
        nt = new NTAuthenticator(configurator(key, "127.0.0.2"));
        // With no reachable controller at all, the expected result is NT_AUTH_PDC_ERROR, not
        // UNKNOWN_USER.
        assertEquals(AuthResult.NT_AUTH_PDC_ERROR, nt.authenticate(user(USER, PASSWORD), new HashMap()));
    }

    // one NTLM handshake as a browser makes it: type 1 in, type 2 back, type 3 in
    private static AuthResult ntlmHandshake(NTLMAuthenticator ntlm, String password, Map result) throws Exception {
        // NTLM with Unicode strings; the same flags go into both the type 1 and the type 3
        // message.
        int flags = NtlmFlags.NTLMSSP_NEGOTIATE_NTLM | NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE;
        Map user = new HashMap();
        user.put("SC_NTLM_HANDSHAKE", Base64.encode(new Type1Message(flags, "CTTEST", "CLIENT").toByteArray()));
        Map challenge = new HashMap();
        // The first call cannot finish a logon: it returns NTLM_AUTH_FAILED and writes the base64
        // type 2 challenge into the second map under SC_NTLM_HANDSHAKE.
        assertEquals(AuthResult.NTLM_AUTH_FAILED, ntlm.authenticate(user, challenge));
        Type2Message type2 = new Type2Message(Base64.decode((String) challenge.get("SC_NTLM_HANDSHAKE")));
        // The LM and NT responses are computed from the server's challenge and the given password,
        // so a wrong password yields responses the controller turns down.
        Type3Message type3 = new Type3Message(flags, Type3Message.getLMResponse(type2, password),
            Type3Message.getNTResponse(type2, password), "CTTEST", USER, "CLIENT");
        user.put("SC_NTLM_HANDSHAKE", Base64.encode(type3.toByteArray()));
        // The same user map, now carrying the type 3 message, goes back in; the caller's map
        // receives the attributes of the outcome.
        return ntlm.authenticate(user, result);
    }

    @Test
    public void ntlmHandshakeIsCheckedByTheDomainController() throws Exception {
        // The NTLM authenticator reads its controllers from a different key than the NT one.
        NTLMAuthenticator ntlm = new NTLMAuthenticator(null, configurator("cleartrust.aserver.ntlm_domain_controllers"));
        Map result = new HashMap();
        assertEquals(AuthResult.VALID_USER, ntlmHandshake(ntlm, PASSWORD, result));
        assertEquals(USER, result.get("SC_USER_ID"));
        // The domain reported back is the one named in the type 3 message.
        assertEquals("CTTEST", result.get("SC_NT_DOMAIN"));
        assertEquals(AuthResult.UNKNOWN_USER, ntlmHandshake(ntlm, "wrong-password", new HashMap()));
    }
}
