package zenvatia.util.password;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a Triple DES key from a password with PKCS #5 v2 (PBKDF2 with HMAC-SHA1).
 */
public class PKCS5V2PBE {

    public static SecretKey generateKey(char[] password, byte[] salt, int iterations, int keyLength)
        throws GeneralSecurityException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] raw = factory.generateSecret(new PBEKeySpec(password, salt, iterations, keyLength)).getEncoded();
        return new SecretKeySpec(raw, "DESede");
    }
}
