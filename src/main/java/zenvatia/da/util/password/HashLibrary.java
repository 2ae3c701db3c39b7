package zenvatia.da.util.password;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;
import zenvatia.util.encoding.Hex;

/**
 * This class provides an interface to hash passwords for storage of
 * encrypted stuff.
 */
public class HashLibrary {

    /** Algorithm for hashing passwords. */
	public static final String ALG_MD5 = "MD5";

	/** Algorithm for hashing passwords. */
	public static final String ALG_SHA1 = "SHA";

	/** Algorithm for hashing passwords. */
	public static final String ALG_SSHA1 = "SSHA";

	/** Algorithm for hashing passwords. */
	public static final String ALG_CRYPT = "CRYPT";

	/** Algorithm for hashing passwords. */
	public static final String ALG_CLEAR = "CLEAR";

	/** Algorithm for hashing passwords. This is a legacy algorithm that
	 *  XORs each character of the password with 0x23. It is not secure.
	 *
	 *  Passwords hashed with this algorithm are stored with the CRYPT prefix.
	 */
	public static final String ALG_SYNTEGRA = "SYNTEGRA";

	/** Algorithm for hashing passwords. Actually, this will do no hashing. */
	public static final String ALG_PASSTHRU = "PASSTHRU";

	/** The algorithm - SSHA - is the default algorithm. */
	public static final String DEFAULT_ALG = "SSHA";

	/** The default charset used on all getBytes methods. */
	public static final String DEFAULT_CHARSET = "UTF-8";

	/** The length of the salt in a SSHA record. */
	public static final int SSHA_SALT_SIZE;

	private static String charset;

	static {
		Properties props = System.getProperties();
		SSHA_SALT_SIZE = Integer.parseInt(props.getProperty("SALT_SIZE", "8"));

		charset = DEFAULT_CHARSET;
	}

	/** Returns the charset used on all getBytes methods. */
	public static String getCharset() {
		return charset;
	}

	/** Sets the charset used by the getBytes methods.
	 *
	 * @param charset The preferred charset for the JVM operations.
	 * @return true if the given charset was valid, otherwise false.
	 */
	public static boolean setCharset(String charset) {
		boolean valid = false;

		try {
			valid = Charset.isSupported(charset);
		}
		catch(IllegalCharsetNameException icne) {
			// An illegal name is treated as unsupported.
		}

		if(valid) {
			HashLibrary.charset = charset;
		}

		return valid;
	}

	public static boolean checkAlgorithm(String algorithm) {
		if(algorithm.equalsIgnoreCase(HashLibrary.ALG_PASSTHRU) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_SYNTEGRA) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_CLEAR) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_SHA1) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_SSHA1) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_MD5) ||
		   algorithm.equalsIgnoreCase(HashLibrary.ALG_CRYPT)
		   )
		{
			return true;
		}
		else {
			return false;
		}
	}

	public static String hashPassword(String clearTextPassword, String algorithm)
	throws NoSuchAlgorithmException {
		if (algorithm.equalsIgnoreCase(HashLibrary.ALG_PASSTHRU)) {
			return clearTextPassword;
		}
		else {
			String hashAlgorithm = "";
			String hashedPassword = "";

			// Syntegra hashes are stored with the CRYPT prefix.
			if (algorithm.equalsIgnoreCase(HashLibrary.ALG_SYNTEGRA)) {
				hashAlgorithm = HashLibrary.ALG_CRYPT;
				hashedPassword = HashHelper.hashStringWithSyntegra(clearTextPassword);
			} else if (algorithm.equalsIgnoreCase(HashLibrary.ALG_CLEAR)) {
				hashAlgorithm = HashLibrary.ALG_CLEAR;
				hashedPassword = clearTextPassword;
			} else if (algorithm.equalsIgnoreCase(HashLibrary.ALG_SHA1)) {
				hashAlgorithm = HashLibrary.ALG_SHA1;
				hashedPassword = HashHelper.hashStringWithSHA1(clearTextPassword);
			} else if (algorithm.equalsIgnoreCase(HashLibrary.ALG_SSHA1)) {
				hashAlgorithm = HashLibrary.ALG_SSHA1;

				byte[] salt = new byte[SSHA_SALT_SIZE];

				SecureRandom prng = SecureRandomDepot.getSecureRandom();
				prng.nextBytes(salt);

				hashedPassword = HashHelper.hashStringWithAlgorithm(clearTextPassword, salt, HashLibrary.ALG_SHA1);
			} else if (algorithm.equalsIgnoreCase(HashLibrary.ALG_MD5)) {
				hashAlgorithm = HashLibrary.ALG_MD5;
				hashedPassword = HashHelper.hashStringWithMD5(clearTextPassword);
			} else if (algorithm.equalsIgnoreCase(HashLibrary.ALG_CRYPT)) {
				hashAlgorithm = HashLibrary.ALG_CRYPT;
				hashedPassword = HashHelper.hashStringWithCrypt(clearTextPassword);
			} else {
				throw new NoSuchAlgorithmException("Unknown hash algorithm " + algorithm);
			}

			StringBuffer hashedPasswordBuffer = new StringBuffer(128);
			hashedPasswordBuffer.append("{");
			hashedPasswordBuffer.append(hashAlgorithm);
			hashedPasswordBuffer.append("}");
			hashedPasswordBuffer.append(hashedPassword);

			return hashedPasswordBuffer.toString();
		}
	}

	public static boolean comparePassword(String plainTextPassword,
												   String encryptedStoredPassword,
												   boolean allow_compare_unset_password)
	{
		try {
			// The thrown exception isn't useful at this time, so it is ignored.

			if(allow_compare_unset_password && plainTextPassword == null && encryptedStoredPassword == null) {
				return true;
			}
			else if(plainTextPassword == null || encryptedStoredPassword == null) {
				return false;
			}

			// supported hash types:
			//   no prefix (compared as stored)
			//   MD5
			//   SHA (without a salt)
			//   SSHA (with a salt)
			//   CRYPT (also checked as Syntegra)
			//   CLEAR
			//   x-<digest algorithm>
			int index = encryptedStoredPassword.indexOf('}');

			// Without a hash type prefix the stored value is compared directly,
			// as with PASSTHRU hashing.
			if (index == -1) {
				return encryptedStoredPassword.equals(plainTextPassword);
			}
			else {
				String hashedPassword = encryptedStoredPassword.substring(index + 1);
				String hashType = encryptedStoredPassword.substring(1, index);
				String hashedPlainTextPassword = null;

				if(HashLibrary.ALG_MD5.equalsIgnoreCase(hashType)) {
					hashedPlainTextPassword = HashHelper.hashStringWithMD5(plainTextPassword);
					if(hashedPassword.length() == 32) {
						hashedPlainTextPassword = Hex.encode(Base64.decode(hashedPlainTextPassword));
					}
				}
				else if(HashLibrary.ALG_SHA1.equalsIgnoreCase(hashType)) {
					hashedPlainTextPassword = HashHelper.hashStringWithSHA1(plainTextPassword);
				}
				else if(HashLibrary.ALG_SSHA1.equalsIgnoreCase(hashType)) {
					hashedPlainTextPassword = HashHelper.hashStringWithSSHA(plainTextPassword, encryptedStoredPassword);
				}
				else if(HashLibrary.ALG_CRYPT.equalsIgnoreCase(hashType)) {
					hashedPlainTextPassword = HashHelper.hashStringWithCrypt(hashedPassword, plainTextPassword);
					if(hashedPlainTextPassword.equals(hashedPassword)) {
						return true;
					}
					else {
						hashedPlainTextPassword = HashHelper.hashStringWithSyntegra(plainTextPassword);
					}
				}
				else if (HashLibrary.ALG_CLEAR.equalsIgnoreCase(hashType)) {
					hashedPlainTextPassword = plainTextPassword;
				}
				else if (hashType.startsWith("x-")) {
					String newHashType = hashType.substring(2).toUpperCase();
					hashedPlainTextPassword = HashHelper.hashStringWithAlgorithm(plainTextPassword, newHashType);
				}
				else {
					if(Debug.isActive()) {
						Debug.println("Unknown hash type " + hashType);
					}
					return false;
				}

				return hashedPlainTextPassword.equals(hashedPassword);
			}
		}
		catch(NoSuchAlgorithmException nsae) {
			return false;
		}
		catch(InvalidHashException ihe) {
			return false;
		}
	}

	public static boolean comparePassword(String plainTextPassword, String encryptedStoredPassword) {
		return comparePassword(plainTextPassword, encryptedStoredPassword, false);
	}
}
