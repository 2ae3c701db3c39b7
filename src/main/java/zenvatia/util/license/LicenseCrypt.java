/*
 * Signs and verifies license strings with SHA1withDSA, Base64-encoding the signatures. Each
 * direction needs its key installed first: setSigningKey prepares the Signature used by sign, and
 * setVerificationKey prepares the one used by verify. Calling either operation before its key is
 * set fails with SignatureException. The static block registers crypto providers before any
 * Signature is requested.
 */
package zenvatia.util.license;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.encoding.Base64;

/** Holds the private and public keys for signing and verifying
 *  license data.
 */
public class LicenseCrypt {
    private PrivateKey signingKey = null;
    private PublicKey verificationKey = null;
    private Signature signer = null;
    private Signature verifier = null;

    static {
	SecurityProviderLoader.loadCryptoProviders();
    }

    public LicenseCrypt() {
    }

    public void setSigningKey(PrivateKey signingKey)
	throws NoSuchAlgorithmException, InvalidKeyException
    {
    	// DSA signing needs fresh randomness for each signature, supplied here by a SHA1PRNG
    	// generator.
    	SecureRandom	prng = SecureRandom.getInstance("SHA1PRNG");
	this.signingKey = signingKey;

        signer = Signature.getInstance("SHA1withDSA");
        signer.initSign(signingKey, prng);
    }

    public void setVerificationKey(PublicKey verificationKey)
	throws NoSuchAlgorithmException, InvalidKeyException
    {
	this.verificationKey = verificationKey;

        verifier = Signature.getInstance("SHA1withDSA");
        verifier.initVerify(verificationKey);
    }

    public boolean verify(String licensed, String signature)
        throws SignatureException
    {
        try {
            byte[]  strSig = Base64.decode(signature);
            // Bytes come from the platform default charset, so text outside ASCII only verifies
            // where signer and verifier share that default.
            byte[]  bytes = licensed.getBytes();

            // One Signature object is reused, so the lock keeps another thread's update from
            // mixing into this verify, which then resets it for the next call.
            synchronized(verifier) {
                verifier.update(bytes);
                return verifier.verify(strSig);
            }
        }
        catch (Exception e) {
	    e.printStackTrace();
            throw new SignatureException("Unexpected exception during verification: " + e);
        }
    }

    public String sign (String licensed)
        throws SignatureException
    {
        try {
            byte[]  strSig = null;
            byte[]  bytes = licensed.getBytes();

            synchronized(signer) {
                signer.update(bytes);
                strSig = signer.sign();
            }

            return Base64.encode(strSig);
        }
        catch (Exception e) {
            throw new SignatureException("Unexpected exception during signing: " + e);
        }

    }

} // LicenseCrypt
