package zenvatia.authserver.token;

import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

import zenvatia.runtime.TokenException;
import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;
import zenvatia.util.encoding.Hex;
import zenvatia.util.io.FastByteArrayOutputStream;

/**
 * Handle encoding and decoding and validation of SecurantCookies.
 *
 */
public class CookieCryptor
{

    // External constants.
    public static final int V1_COOKIE = 1;
    public static final int V2_COOKIE = 2;

    // Encryption constants.
    private static final short CIPHER_3DES = 1;
    private static final int MAX_COOKIE_LEN = 4096;
    private static final int MAX_FIELD_SIZE = (MAX_COOKIE_LEN / 2);
    private static final int OVERSIZE_COOKIE_LEN = 32768;
    private static final int OVERSIZE_FIELD_SIZE = 31744;
    private static final int MAX_UID_SIZE_NEW = 256;
    private static final int HASH_SIZE = 16;
    private static final int MAX_NOISE_SIZE = 8;
    private static final int HASH_POS = 0;
    private static final int NOISE_POS = HASH_SIZE;
    private static final int CONTENT_POS = (NOISE_POS + 8);
    private static final int V1_HASH_VRFY_LEN = 37;

    // Privates.
    private static final int TRIPLE_DES_SIZE = 24;
    private static final int KEY_START = 0;
    private static final int IV_SIZE = 8;
    private byte[] initVector;
    private JSAFE_SecretKey secretKey;
    private int encryptionVersion;
    private String keyId;

    private static final int RTYPE_SECURID_PIN = 1;
    private static final int RTYPE_NT_PASSWORD = 2;
    private static final int RTYPE_NT_DOMAIN = 3;

    // ThreadLocals
    private ThreadLocal decryptCipher = new ThreadLocal();
    private ThreadLocal encryptCipher = new ThreadLocal();
    private ThreadLocal digest = new ThreadLocal();

    /**
     * Create a CookieCryptor from raw key data: a 24-byte 3DES key followed by
     * an 8-byte initialization vector.
     *
     * @param rawKey raw key data
     * @param version V1_COOKIE or V2_COOKIE
     * @throws TokenException if the ciphers cannot be initialized
     */
    CookieCryptor(byte[] rawKey, int version) throws TokenException
    {
        // The initVector follows the 24-byte secret key in the raw key data.
        try
        {
            initVector = new byte[IV_SIZE];
            System.arraycopy(rawKey, TRIPLE_DES_SIZE, initVector, 0, IV_SIZE);
            secretKey = JSAFE_SecretKey.getInstance("3DES_EDE", "Native/Java");
            secretKey.setSecretKeyData(rawKey, KEY_START, TRIPLE_DES_SIZE);
            setKeyId(rawKey);
        }
        catch (JSAFE_Exception e) {
            throw new TokenException("Failed to initialize ciphers: " + e);
        }
        this.encryptionVersion = version;
    }

    /**
     * Decrypt a cookie value (input as a Base64 string) and return a validated
     * SecurantCookie. If the token is invalid, it will throw a BadTokenException.
     *
     * @param cookie Input Base64-encoded cookie.
     * @return Decoded and validated and filled-in SecurantCookie.
     * @throws BadTokenException if cookie is invalid.
     */
    SecurantCookie decrypt(String cookie) throws BadTokenException
    {
        SecurantCookie newCookie = null;
        byte[] decoded = null;
        try
        {
            decoded = Base64.decode(cookie);
        }
        catch (RuntimeException e)
        {
            throw new BadTokenException("Unable to decode cookie from Base64.");
        }
        try
        {
            ByteArrayInputStream headerStream = new ByteArrayInputStream(decoded);
            DataInputStream headerReader = new DataInputStream(headerStream);
            int version = headerReader.readInt();
            if (version != V2_COOKIE && version != V1_COOKIE)
            {
                throw new BadTokenException("Cookie version unknown.");
            }
            short cipher = headerReader.readShort();
            if (cipher != CIPHER_3DES)
            {
                throw new BadTokenException("Cookie cipher unknown.");
            }
            // Skip the size field.
            headerReader.readShort();
            headerReader.close();
            int offset = 8;
            if (Debug.isActive())
            {
                Debug.println("keyclient", "Header information:");
                Debug.println("keyclient", "  Version: " + version);
                Debug.println("keyclient", "  Array size: " + decoded.length + " bytes, offset=" + offset);
            }
            newCookie = decode(decoded, offset, version);
        }
        catch (IOException e)
        {
            throw new BadTokenException("IOException while decoding: " + e.toString());
        }
        catch (BadTokenException ex)
        {
            throw ex;
        }

        if (Debug.isActive())
        {
            Debug.println("keyclient", "Done, token values = " + newCookie);
        }
        return newCookie;
    }

    /**
     * Decode and validate message. Assumes a properly sized message buffer. Will
     * throw exceptions for any error that result from decryption or deserialization
     * it encounters.
     *
     * @param data array containing message
     * @param offset first position in array to process
     * @param version Cookie version number.
     * @return Decoded and validated SecurantCookie.
     * @throws BadTokenException if the cookie is invalid.
     */
    private SecurantCookie decode(byte[] data, int offset, int version) 
        throws BadTokenException, IOException
    {
        SecurantCookie newCookie = null;
        try
        {
            // Decrypt the cookie values.
            JSAFE_SymmetricCipher cipher = getDecryptCipher();
            JSAFE_MessageDigest digest = getDigest();
            byte[] plaintext = new byte[cipher.getOutputBufferSize(data.length - offset)];
            int outLen = cipher.decryptUpdate(data, offset, data.length - offset, plaintext, 0);
            cipher.decryptFinal(plaintext, outLen);

            // Validate digest.
            int verifyLength = plaintext.length - HASH_SIZE;
            if (version == V1_COOKIE)
            {
                verifyLength = V1_HASH_VRFY_LEN;
            }
            if (Debug.isActive())
            {
                Debug.println("keyclient", "Checking digests:");
                Debug.println("keyclient", "  Plaintext size: " + plaintext.length);
                Debug.println("keyclient", "  Verify length: " + verifyLength);
            }
            byte[] hashBytes = new byte[digest.getDigestSize()];
            digest.digestUpdate(plaintext, HASH_SIZE, verifyLength);
            digest.digestFinal(hashBytes, 0);
            if (!compareArrays(hashBytes, 0, plaintext, 0, HASH_SIZE))
            {
                // Log a short summary of the failed token.
                byte[] first4 = new byte[4];
                offset = HASH_SIZE + MAX_NOISE_SIZE;
                System.arraycopy(plaintext, offset, first4, 0, 4);
                int userLen = ((first4[0] & 0xFF) << 8) | (first4[1] & 0xFF);
                String user = null;
                if ( (userLen < 1) || (32 < userLen) )
                {
                    user = new String("n/a");
                }
                else
                {
                    user = new StringBuffer().append(Integer.toHexString(first4[2])).append(Integer.toHexString(first4[3])).append("...").toString();
                }
                Debug.println("keyclient", "TOKEN: v" + version + ", len=" + plaintext.length +
                         ", ulen=" + userLen +
                         ", user=" + user);
                throw new BadTokenException("Digest verification failed.");
            }

            // DEBUG
            if (Debug.isActive())
                Debug.println("keyclient", "Done, deserializing values...");

            // Pick out the values from the plaintext (which is now guaranteed to be of correct length).
            newCookie = new SecurantCookie();
            offset = CONTENT_POS;
            ByteArrayInputStream bytestream = new ByteArrayInputStream(plaintext, offset, plaintext.length - offset);
            DataInputStream reader = new DataInputStream(bytestream);
            short uidLength = reader.readShort();
            byte[] userID = new byte[uidLength];
            reader.read(userID);
            newCookie.setUserID(new String(userID, 0, uidLength, "UTF-8"));
            int authStateLength = reader.readUnsignedByte();
            byte[] authState = new byte[authStateLength];
            reader.read(authState);
            newCookie.setAuthState(new String(authState, 0, authStateLength, "UTF-8"));
            // Read raw address bytes and build the dotted IP address.
            StringBuffer ipBuf = new StringBuffer(16);
            long netAddress = ((long) reader.readInt() & 0xFFFFFFFFL);
            ipBuf.append((((int) (netAddress & ~0xFFFFFFL) >> 24) & 0xFF));
            ipBuf.append('.');
            ipBuf.append((netAddress & (0x000000FF << 16)) >> 16);
            ipBuf.append('.');
            ipBuf.append((netAddress & (0x000000FF << 8)) >> 8);
            ipBuf.append('.');
            ipBuf.append(netAddress & 0x000000FF);
            newCookie.setWebServerAddress(ipBuf.toString());
            // Read raw address bytes and build the dotted IP address.
            ipBuf = new StringBuffer(16);
            netAddress = ((long) reader.readInt() & 0xFFFFFFFFL);
            ipBuf.append((((int) (netAddress & ~0xFFFFFFL) >> 24) & 0xFF));
            ipBuf.append('.');
            ipBuf.append((netAddress & (0x000000FF << 16)) >> 16);
            ipBuf.append('.');
            ipBuf.append((netAddress & (0x000000FF << 8)) >> 8);
            ipBuf.append('.');
            ipBuf.append(netAddress & 0x000000FF);
            newCookie.setClientAddress(ipBuf.toString());
            // Timestamps are stored as seconds.
            long issueTime = (long) reader.readInt() & 0xFFFFFFFFL;
            newCookie.setIssueTime(new Date(issueTime * 1000));
            long touchTime = (long) reader.readInt() & 0xFFFFFFFFL;
            newCookie.setTouchTime(new Date(touchTime * 1000));
            int valid = reader.readUnsignedByte();
            newCookie.setValid(valid == 1);
            newCookie.setAuthenticationField(reader.readInt());
            int sid = reader.readUnsignedByte();
            newCookie.setSecurIDStatus(sid);
            // Reserved items: total length, then (type, length, data) entries.
            int reservedLength = reader.readShort();
            if (reservedLength > 0)
            {
                int expectedLength = 0;
                int reserveType = 0;
                int itemLength = 0;
                do
                {
                    reserveType = reader.readShort();
                    itemLength = reader.readShort();
                    byte[] reserveItem = new byte[itemLength];
                    reader.read(reserveItem);
                    switch (reserveType)
                    {
                        case RTYPE_SECURID_PIN:
                            newCookie.setSystemPin(new String(reserveItem, 0, itemLength, "US-ASCII"));
                            expectedLength += 4 + itemLength;
                            break;
                        case RTYPE_NT_PASSWORD:
                            newCookie.setNTPassword(new String(reserveItem, 0, itemLength, "US-ASCII"));
                            expectedLength += 4 + itemLength;
                            break;
                        case RTYPE_NT_DOMAIN:
                            newCookie.setNTDomain(new String(reserveItem, 0, itemLength, "US-ASCII"));
                            expectedLength += 4 + itemLength;
                            break;
                        default:
                            throw new BadTokenException("Reserve buffer contains unknown data type.");
                    }
                }
                while (reservedLength != expectedLength);
            }
            // The user buffer length is always present, even if it is zero.
            short bufLen = reader.readShort();
            byte[] realBuffer = new byte[bufLen];
            reader.read(realBuffer, 0, bufLen);
            newCookie.setUserBuffer(realBuffer);
        }
        catch (IndexOutOfBoundsException e)
        {
            if (Debug.isActive())
            {
                Debug.println("Error: Index out of bounds");
            }
            throw new BadTokenException("Token is insufficient length");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("Error: Unsupported encoding");
        }
        catch (JSAFE_Exception e)
        {
            throw new BadTokenException("Unexpected Exception: " + e);
        }
        return newCookie;
    }

    /**
     * Encode a SecurantCookie into an encoded ASCII string with the hashcode and
     * padding and everything in place and ready to use. Use this method to generate
     * users' browser cookies.
     *
     * @param cookie SecurantCookie to encrypt.
     * @param oversized whether to use the oversized buffer limits.
     * @return Base64-encoded String ready for inclusion in hypertext cookie.
     */
    public String encrypt(SecurantCookie cookie, boolean oversized) throws TokenException
    {
        int size = oversized?OVERSIZE_COOKIE_LEN:MAX_COOKIE_LEN;
        byte[] plaintext = new byte[size];
        size = oversized?OVERSIZE_FIELD_SIZE:MAX_FIELD_SIZE;
        if (Debug.isActive())
        {
            Debug.println("keyclient", "Creating version " + encryptionVersion + " token.");
        }
        FastByteArrayOutputStream contents = new FastByteArrayOutputStream(plaintext, CONTENT_POS);
        DataOutputStream writer = new DataOutputStream(contents);

        String returnToken = null;
        try
        {
            JSAFE_SymmetricCipher cipher = getEncryptCipher();
            JSAFE_MessageDigest digest = getDigest();

            // Write UID as length-prepended size-constrained string.
            byte[] uid = stringToByteArray(cookie.getUserID());
            int uidLength = Math.min(uid.length, MAX_UID_SIZE_NEW);
            writer.writeShort(uidLength);
            writer.write(uid, 0, uidLength);

            // Write authState as length-prepended truncated byte.
            byte[] authState = stringToByteArray(cookie.getAuthState());
            int authStateLength = (authState != null ? authState.length : 0);
            writer.write(authStateLength & 0xFF);
            if (authStateLength > 0)
            {
                writer.write(authState, 0, authStateLength);
            }

            // Write as raw bytes, attempt to create IP address bytes.
            StringTokenizer tokenizer = new StringTokenizer(cookie.getWebServerAddress(), ".");
            int address = (Integer.parseInt(tokenizer.nextToken()) << 24) + (Integer.parseInt(tokenizer.nextToken()) << 16) +
                          (Integer.parseInt(tokenizer.nextToken()) << 8) + Integer.parseInt(tokenizer.nextToken());
            writer.writeInt(address);

            // Write as raw bytes, attempt to create IP address bytes.
            tokenizer = new StringTokenizer(cookie.getClientAddress(), ".");
            address = (Integer.parseInt(tokenizer.nextToken()) << 24) + (Integer.parseInt(tokenizer.nextToken()) << 16) +
                      (Integer.parseInt(tokenizer.nextToken()) << 8) + Integer.parseInt(tokenizer.nextToken());
            writer.writeInt(address);

            // Write timestamp as seconds.
            long issueTime = cookie.getIssueTime().getTime() / 1000;
            writer.writeInt((int) (issueTime & 0xFFFFFFFFL));

            // Write timestamp as seconds.
            long touchTime = cookie.getTouchTime().getTime() / 1000;
            writer.writeInt((int) (touchTime & 0xFFFFFFFFL));

            // Write as raw byte.
            writer.write((cookie.isValid() ? 1 : 0));

            // Write as raw int.
            writer.writeInt(cookie.getAuthenticationField());

            // Write as raw byte.
            writer.write(cookie.getSecurIDStatus() & 0xFF);

            /*
             Now write the reservedLength short followed by the types and length for
             those that need writing ...and add all of their lengths together to get
             the value for reservedLength (and counting them to get the number of fields)
             */
            int reservedCounter = 0;
            byte[] pin = stringToByteArray(cookie.getSystemPin());
            int pinLength = (pin != null ? pin.length : 0);
            if (pinLength > 0)
            {
                reservedCounter++;
            }
            byte[] ntPass = stringToByteArray(cookie.getNTPassword());
            int passLength = (ntPass != null ? ntPass.length : 0);
            if (passLength > 0)
            {
                reservedCounter++;
            }
            byte[] ntDomain = stringToByteArray(cookie.getNTDomain());
            int domainLength = (ntDomain != null ? ntDomain.length : 0);
            if (domainLength > 0)
            {
                reservedCounter++;
            }

            // Write the length (size of shorts + actual items) and the items themselves.
            int reservedLength = reservedCounter * 4;
            writer.writeShort(pinLength + passLength + domainLength + reservedLength);
            if (pinLength > 0)
            {
                writer.writeShort(RTYPE_SECURID_PIN);
                writer.writeShort(pinLength);
                writer.write(pin, 0, pinLength);
            }
            if (passLength > 0)
            {
                writer.writeShort(RTYPE_NT_PASSWORD);
                writer.writeShort(passLength);
                writer.write(ntPass, 0, passLength);
            }
            if (domainLength > 0)
            {
                writer.writeShort(RTYPE_NT_DOMAIN);
                writer.writeShort(domainLength);
                writer.write(ntDomain, 0, domainLength);
            }

            // Write the user buffer size and contents.
            byte[] userData = cookie.getUserBuffer();
            writer.writeShort(userData.length);
            if (userData.length > 0)
            {
                writer.write(userData, 0, userData.length);
            }
            int plaintextLength = contents.size();

            // Catch an overrun and bail.
            if (contents.checkOverrun())
            {
                throw new TokenException("user buffer overflow (" + userData.length + " bytes)");
            }

            // DEBUG
            if (Debug.isActive())
            {
                Debug.println("keyclient", "Finished serializating values.");
                Debug.println("keyclient", "Encrypting...");
                Debug.println("keyclient", "  Plaintext length: " + plaintextLength);
            }

            // Generate and pack the noise.
            byte[] noiseBytes = new byte[MAX_NOISE_SIZE];
            SecureRandomDepot.getSecureRandom().nextBytes(noiseBytes);
            System.arraycopy(noiseBytes, 0, plaintext, NOISE_POS, MAX_NOISE_SIZE);
            int verifyLength = writer.size() + MAX_NOISE_SIZE;

            // Pad plaintext to a multiple of 8 bytes; V1 cookies are always padded.
            int rem = plaintextLength % 8;
            if (rem > 0 || encryptionVersion == V1_COOKIE)
            {
                int finalLength = plaintextLength + 8 - rem;
                if (Debug.isActive())
                {
                    Debug.println("keyclient", "  Padded length: " + finalLength);
                }

                // Grow the array if the padding does not fit.
                if (plaintext.length < finalLength)
                {
                    byte[] temp = plaintext;
                    plaintext = new byte[finalLength];
                    System.arraycopy(temp, 0, plaintext, 0, temp.length);
                }
                // Clean up.
                Arrays.fill(plaintext, plaintextLength, finalLength, (byte) 0);
                plaintext[finalLength - 1] = (byte) (8 - rem);
                plaintextLength = finalLength;
                verifyLength += 8 - rem;
            }

            // If V1, finalize the verify length to fixed V1.
            if (encryptionVersion == V1_COOKIE)
            {
                verifyLength = V1_HASH_VRFY_LEN;
            }
            else if (Debug.isActive())
            {
                Debug.println("keyclient", "  Verify length: " + verifyLength);
            }
            digest.digestUpdate(plaintext, HASH_SIZE, verifyLength);
            digest.digestFinal(plaintext, HASH_POS);

            // Actually do the encryption and create and write the message header.
            byte[] ciphertext = null;
            int ciphertextLength = cipher.getOutputBufferSize(plaintextLength);
            ciphertext = new byte[ciphertextLength + 8];
            int outLen = cipher.encryptUpdate(plaintext, 0, plaintextLength, ciphertext, 8);
            cipher.encryptFinal(ciphertext, outLen + 8);
            DataOutputStream headerWriter = new DataOutputStream(new FastByteArrayOutputStream(ciphertext, 0));
            headerWriter.writeInt(encryptionVersion);
            headerWriter.writeShort(CIPHER_3DES);
            headerWriter.writeShort((short) ciphertextLength);

            // DEBUG
            if (Debug.isActive())
            {
                Debug.println("keyclient", "Done, ciphertext length: " + ciphertext.length);
            }
            returnToken = Base64.encode(ciphertext);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe.toString());
        }
        catch (JSAFE_Exception e)
        {
            throw new RuntimeException("Unexpected Exception: " + e);
        }

        // DEBUG
        if (Debug.isActive())
            Debug.println("keyclient", "Token length = " + (returnToken != null ? returnToken.length() : 0));

        return returnToken;

    }

    /**
     * Convert a String into a UTF-8 encoded byte array.
     *
     * @param string String to convert.
     * @return converted byte array.
     */
    private byte[] stringToByteArray(String string)
    {
        if (string != null)
        {
            try
            {
                return string.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new RuntimeException("Critical failure in the JVM - UTF-8 encoding is not present.");
            }
        }
        return null;
    }

    /**
     * Compare two arrays of bytes for length matching and equivalence. The offsets
     * are applied and the length measured from the specified starting points.
     *
     * @param a First array.
     * @param a_offset Begin position in array "a".
     * @param b Second array.
     * @param b_offset Begin position in array "b".
     * @param len Length to compare for both arrays.
     * @return True if the bytes in the two arrays are equal.
     */
    private static boolean compareArrays(byte[] a, int a_offset, byte[] b, int b_offset, int len)
    {
        if ((a == null) || (b == null))
        {
            return false;
        }
        if ((a.length < a_offset + len) || (b.length < b_offset + len))
        {
            return false;
        }
        for (int n = a_offset + len; a_offset < n; a_offset++, b_offset++)
        {
            if (a[a_offset] != b[b_offset])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the threadlocal encrypt cipher.
     *
     * @return the encrypt cipher for this thread
     */
    private JSAFE_SymmetricCipher getEncryptCipher() throws JSAFE_Exception
    {
        JSAFE_SymmetricCipher c = (JSAFE_SymmetricCipher) encryptCipher.get();
        if (c == null)
        {
            c = JSAFE_SymmetricCipher.getInstance("3DES_EDE/CBC/NoPad", "Native/Java");
            c.setIV(initVector, 0, initVector.length);
            c.encryptInit(secretKey);
            encryptCipher.set(c);
        }
        else
        {
            c.encryptReInit();
        }
        return c;
    }

    /**
     * Get the threadlocal decrypt cipher.
     *
     * @return the decrypt cipher for this thread
     */

    private JSAFE_SymmetricCipher getDecryptCipher() throws JSAFE_Exception
    {
        JSAFE_SymmetricCipher c = (JSAFE_SymmetricCipher) decryptCipher.get();
        if (c == null)
        {
            c = JSAFE_SymmetricCipher.getInstance("3DES_EDE/CBC/NoPad", "Native/Java");
            c.setIV(initVector, 0, initVector.length);
            c.decryptInit(secretKey);
            decryptCipher.set(c);
        }
        else
        {
            c.decryptReInit();
        }
        return c;
    }

    /**
     * Get the threadlocal MD5 message digest.
     *
     * @return the message digest for this thread
     */
    private JSAFE_MessageDigest getDigest() throws JSAFE_Exception
    {
        JSAFE_MessageDigest md = (JSAFE_MessageDigest) digest.get();
        if (md == null)
        {
            md = JSAFE_MessageDigest.getInstance("MD5", "Native/Java");
            md.digestInit();
            digest.set(md);
        }
        else
        {
            md.digestInit();
        }
        return md;
    }

    /**
     * Set the key ID, which is the MD5 hash of the entire incoming secret key.
     *
     * @param rawKey The byte array of the entire incoming key
     */
    private void setKeyId(byte[] rawKey)
    {
        try
        {
            JSAFE_MessageDigest digestor = getDigest();
            byte[] keyDigest = new byte[digestor.getDigestSize()];
            digestor.digestUpdate(rawKey, 0, rawKey.length);
            digestor.digestFinal(keyDigest, 0);
            this.keyId = Hex.encode(keyDigest);
        }
        catch (JSAFE_Exception je)
        {
            keyId = null;
        }
    }

    /**
     * Get the key ID, which is the MD5 hash of the entire secret key.
     *
     * @return The key ID
     */
    String getKeyId()
    {
        return keyId;
    }

}
