package zenvatia.da.util.password;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;

/**
 * This class provides static methods for hashing passwords. It is used by
 * the HashLibrary class.
 *
 */
class HashHelper {

    static {
        SecurityProviderLoader.loadCryptoProviders();
    }

	/** The hash the given string with the Syntegra algorithm.  There is no
	 *  encrypted parameter because the Syntegra algorithm does not use a salt.
	 *
	 * 	@param plainText The clear text string to be hashed
	 */
	public static String hashStringWithSyntegra(String plainText) {
		// XOR the low byte of each character with 0x23
		char[] clear_text = plainText.toCharArray();
		int size = clear_text.length;
		for (int i = 0; i < size; i++) {
			clear_text[i] = (char) (((byte)clear_text[i]) ^ (byte)0x23);
		}
		return new String(clear_text);
	}

	/** The hash the given string with the MD5 algorithm.
	 *
	 * 	@param plainText The clear text string to be hashed
	 */
	public static String hashStringWithMD5(String plainText)
	throws NoSuchAlgorithmException {
		try {
			return hashStringWithAlgorithm(plainText, "MD5");
		}
		catch (NoSuchAlgorithmException nsae) {
			Debug.println("MD5 algorithm was not found.");
			throw nsae;
		}
	}

	/** The hash the given string with the SHA1 algorithm.
	 *
	 * 	@param plainText The clear text string to be hashed
	 */
	public static String hashStringWithSHA1(String plainText)
	throws NoSuchAlgorithmException {
		try {
			return hashStringWithAlgorithm(plainText, "SHA");
		}
		catch (NoSuchAlgorithmException nsae) {
			Debug.println("SHA algorithm was not found.");
			throw nsae;
		}
	}

   /** Hashes the given string with the SSHA algorithm. This salted version of SHA1.
    * This method accepts both the plaintext and the already-hashed entry to parse
    * out the salt value, which is stored after the 20-byte SHA1 digest.
    @param plainText String in clear text
    @param encryptedText String already hashed with SSHA
    @exception InvalidHashException The encrypted text is not formed properly to
                                    parse and use the salt value.
    */
    public static String hashStringWithSSHA(String plainText, String encryptedText)
    throws InvalidHashException, NoSuchAlgorithmException {
        int index = encryptedText.indexOf('}');
        if(index != -1) {
            encryptedText = encryptedText.substring(index + 1);
        }

        byte[] decodedEncryptedText = Base64.decode(encryptedText);

        if(decodedEncryptedText.length < 21) {
            throw new InvalidHashException("SSHA hashing could not be completed since the salt could not be determined.");
        }

        byte[] salt = new byte[decodedEncryptedText.length - 20];

        System.arraycopy(decodedEncryptedText, 20, salt, 0, salt.length);

		try {
            return hashStringWithAlgorithm(plainText, salt, "SHA");
        }
        catch(NoSuchAlgorithmException nsae) {
            Debug.println("SHA algorithm was not found.");
            throw nsae;
		}
	}

    /** The hash the given string with the Crypt algorithm.
	 *
	 * @param cryptedPassword The already crypted password. It is used to extract the salt so that the new hash can be easily compared to it.
     * @param plainText The clear text string to be hashed
	 */
    public static String hashStringWithCrypt(String cryptedPassword, String plainText)
	throws NoSuchAlgorithmException {
		String salt = cryptedPassword.substring(0, 2);
		return UNIXCrypt.crypt(salt, plainText);
	}

	/** The hash the given string with a new Crypt algorithm - which will create a new salt.
	 *
	 * @param plainText The clear text string to be hashed
	 */
	public static String hashStringWithCrypt(String plainText) {
		final int lowerCaseOffset = (int)'a';
		Random secureRandom = SecureRandomDepot.getSecureRandom();

		char [] salt_chars = new char[2];
		salt_chars[0] = (char) (Math.abs(secureRandom.nextInt() % 26) + lowerCaseOffset);
		salt_chars[1] = (char) (Math.abs(secureRandom.nextInt() % 26) + lowerCaseOffset);

		String salt = new String(salt_chars);

		return UNIXCrypt.crypt(salt, plainText);
	}

	/** This is a generic method for hashing the given string with the given
	 *  algorithm
     *
     * @param plainText The clear text string to hash.
     * @param algorithm The algorithm being used. This identifies the digest
     *                  engine to be used.
     * @exception NoSuchAlgorithmException No engine could be found for the algorithm.
	 */
	public static String hashStringWithAlgorithm(String plainText, String algorithm)
	throws NoSuchAlgorithmException {
		return hashStringWithAlgorithm(plainText, null, algorithm);
	}

	/**
     * This is a generic method for hashing the given string with the given
     * algorithm
     *
     * @param plainText The clear text string to hash.
     * @param salt The hash is salted with this salt if it is not null.
     * @param algorithm The algorithm being used. This identifies the digest
     *                  engine to be used.
     * @exception NoSuchAlgorithmException No engine could be found for the algorithm.
	 */
	public static String hashStringWithAlgorithm(String plainText, byte [] salt, String algorithm)
	throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);

		try {
			md.update(plainText.getBytes(HashLibrary.getCharset()));
		}
		catch(UnsupportedEncodingException uee) {
			throw new RuntimeException("Critical failure in the JVM - " + HashLibrary.getCharset() + " encoding is not present.");
		}

		// This will allow algorithms like Salted SHA to still use this
		if(salt != null) {
			md.update(salt);
		}

		byte [] hashedText = md.digest();

		if(salt == null) {
			return Base64.encode(hashedText);
		}
		else {
			byte [] hashSaltText = new byte[hashedText.length + salt.length];
			System.arraycopy(hashedText, 0, hashSaltText, 0, hashedText.length);
			System.arraycopy(salt, 0, hashSaltText, hashedText.length, salt.length);
			return Base64.encode(hashSaltText);
		}
	}
}
