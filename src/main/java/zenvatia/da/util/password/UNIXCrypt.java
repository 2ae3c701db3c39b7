package zenvatia.da.util.password;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Traditional DES-based crypt(3), used for the {CRYPT} password hashes.
 * The result is the two salt characters followed by the eleven-character hash.
 */
class UNIXCrypt {

	private static final String SALT_DIGITS =
		"./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/** Hashes the clear text with the given two-character salt.
	 *
	 * @param salt The two salt characters
	 * @param plainText The clear text string to be hashed
	 */
	static String crypt(String salt, String plainText) {
		// As in crypt(3), any character counts as a salt digit (its low six bits after the classic
		// shift); the library takes only the 64 digit characters.
		StringBuffer digits = new StringBuffer(2);
		for (int i = 0; i < 2; i++) {
			int c = salt.charAt(i);
			if (c > 'Z') c -= 6;
			if (c > '9') c -= 7;
			digits.append(SALT_DIGITS.charAt((c - '.') & 0x3f));
		}
		return salt.substring(0, 2) + UnixCrypt.crypt(plainText, digits.toString()).substring(2);
	}
}
