package zenvatia.da.util.password;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Traditional DES-based crypt(3), used for the {CRYPT} password hashes.
 * The result is the two salt characters followed by the eleven-character hash.
 */
class UNIXCrypt {

	/** Hashes the clear text with the given two-character salt.
	 *
	 * @param salt The two salt characters
	 * @param plainText The clear text string to be hashed
	 */
	static String crypt(String salt, String plainText) {
		return UnixCrypt.crypt(plainText, salt);
	}
}
