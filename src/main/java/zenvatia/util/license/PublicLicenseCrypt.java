package zenvatia.util.license;

import java.security.SignatureException;

/**
 * The LicenseCrypt that checks licence signatures. The product's verification key is not part
 * of these sources, so no signature verifies and every check is refused.
 */
public class PublicLicenseCrypt extends LicenseCrypt {
    private static PublicLicenseCrypt instance = null;

    private PublicLicenseCrypt() {
    }

    public static synchronized PublicLicenseCrypt getInstance() {
        if (instance == null)
            instance = new PublicLicenseCrypt();
        return instance;
    }

    public boolean verify(String licensed, String signature)
        throws SignatureException
    {
        throw new SignatureException("No licence verification key is present.");
    }
}
