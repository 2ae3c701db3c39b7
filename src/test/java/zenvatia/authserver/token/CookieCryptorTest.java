/*
 * Checks that CookieCryptor turns a SecurantCookie into a base64 token and back, and refuses
 * tokens that were altered or made under another key. Each test builds a cryptor over a fresh
 * random 33-byte session key in V2_COOKIE format. decrypt signals a refusal by throwing
 * BadTokenException.
 */
package zenvatia.authserver.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.SecureRandom;
import java.util.Date;

import org.junit.Test;

import zenvatia.util.encoding.Base64;

public class CookieCryptorTest {

    // a session key as the key server hands it on: 24 key bytes, 8 IV bytes and one more
    private static byte[] sessionKey() {
        // Each call gives new random bytes, so every cryptor in these tests has its own key; the
        // other-key check depends on that.
        byte[] key = new byte[33];
        new SecureRandom().nextBytes(key);
        return key;
    }

    private static SecurantCookie cookie() {
        // Fixed field values the round trip is compared against.
        SecurantCookie cookie = new SecurantCookie();
        cookie.setUserID("alice");
        cookie.setClientAddress("10.1.2.3");
        cookie.setWebServerAddress("192.168.200.4");
        cookie.setIssueTime(new Date(1700000000000L));
        cookie.setTouchTime(new Date(1700000060000L));
        cookie.setValid(true);
        cookie.setNTDomain("WORKGROUP");
        cookie.setUserBuffer(new byte[] {1, 2, 3});
        return cookie;
    }

    @Test
    public void encryptedTokenDecryptsUnderTheSameKey() throws Exception {
        CookieCryptor cryptor = new CookieCryptor(sessionKey(), CookieCryptor.V2_COOKIE);
        String token = cryptor.encrypt(cookie(), false);

        // Decrypting with the cryptor that encrypted must restore every field checked below.
        SecurantCookie back = cryptor.decrypt(token);
        assertEquals("alice", back.getUserID());
        assertEquals("10.1.2.3", back.getClientAddress());
        assertEquals("192.168.200.4", back.getWebServerAddress());
        assertEquals(new Date(1700000060000L), back.getTouchTime());
        assertEquals("WORKGROUP", back.getNTDomain());
        assertArrayEquals(new byte[] {1, 2, 3}, back.getUserBuffer());
        // a second token from the same cryptor (re-initialized cipher) decrypts as well
        assertEquals("alice", cryptor.decrypt(cryptor.encrypt(cookie(), false)).getUserID());
    }

    @Test
    public void tamperedTokenOrOtherKeyIsRefused() throws Exception {
        CookieCryptor cryptor = new CookieCryptor(sessionKey(), CookieCryptor.V2_COOKIE);
        String token = cryptor.encrypt(cookie(), false);
        byte[] raw = Base64.decode(token);
        // Flips the lowest bit of the byte twenty positions from the end of the decoded token;
        // decrypt must notice and throw.
        raw[raw.length - 20] ^= 0x01;
        try {
            cryptor.decrypt(Base64.encode(raw));
            fail("tampered token accepted");
        } catch (BadTokenException expected) {
        }
        try {
            // A new cryptor over a different random key must not accept a token made under the
            // first.
            new CookieCryptor(sessionKey(), CookieCryptor.V2_COOKIE).decrypt(token);
            fail("token accepted under another key");
        } catch (BadTokenException expected) {
        }
    }
}
