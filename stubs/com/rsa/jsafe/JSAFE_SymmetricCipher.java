/*
 * Stand-in for the outside crypto library's symmetric cipher, which no registry serves. It hands
 * the work on to the JDK's DESede cipher in CBC mode ("3DES_EDE/CBC/NoPad" becomes
 * "DESede/CBC/NoPadding").
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Hands every call on to one JDK DESede Cipher, and keeps the key and IV so that a ReInit call
 * starts a new message under them. The device argument is ignored and only 3DES_EDE
 * transformations are accepted here, whereas the library chooses its implementation by device and
 * offers other ciphers too.
 */
public class JSAFE_SymmetricCipher {

    private final Cipher cipher;

    private IvParameterSpec iv;

    private JSAFE_SecretKey key;

    private JSAFE_SymmetricCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public static JSAFE_SymmetricCipher getInstance(String transformation, String device) throws JSAFE_Exception {
        String[] parts = transformation.split("/");
        if (parts.length != 3 || !"3DES_EDE".equals(parts[0]))
            throw new JSAFE_Exception("Unsupported cipher: " + transformation);
        String padding = "NoPad".equals(parts[2]) ? "NoPadding" : parts[2];
        try {
            return new JSAFE_SymmetricCipher(Cipher.getInstance("DESede/" + parts[1] + "/" + padding));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e);
        }
    }

    public void setIV(byte[] data, int offset, int length) {
        iv = new IvParameterSpec(data, offset, length);
    }

    public void encryptInit(JSAFE_SecretKey secretKey) throws JSAFE_Exception {
        key = secretKey;
        init(Cipher.ENCRYPT_MODE);
    }

    /** Starts a new message under the key and IV given to encryptInit. */
    public void encryptReInit() throws JSAFE_Exception {
        init(Cipher.ENCRYPT_MODE);
    }

    public void decryptInit(JSAFE_SecretKey secretKey) throws JSAFE_Exception {
        key = secretKey;
        init(Cipher.DECRYPT_MODE);
    }

    /** Starts a new message under the key and IV given to decryptInit. */
    public void decryptReInit() throws JSAFE_Exception {
        init(Cipher.DECRYPT_MODE);
    }

    public int getOutputBufferSize(int inputLength) {
        return cipher.getOutputSize(inputLength);
    }

    public int encryptUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) throws JSAFE_Exception {
        return update(in, inOffset, inLength, out, outOffset);
    }

    public int encryptFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        return doFinal(out, outOffset);
    }

    public int decryptUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) throws JSAFE_Exception {
        return update(in, inOffset, inLength, out, outOffset);
    }

    public int decryptFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        return doFinal(out, outOffset);
    }

    private void init(int mode) throws JSAFE_Exception {
        try {
            if (iv == null)
                cipher.init(mode, key.getKey());
            else
                cipher.init(mode, key.getKey(), iv);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e);
        }
    }

    private int update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) throws JSAFE_Exception {
        try {
            return cipher.update(in, inOffset, inLength, out, outOffset);
        } catch (GeneralSecurityException | IllegalStateException e) {
            throw new JSAFE_Exception(e);
        }
    }

    private int doFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        try {
            return cipher.doFinal(out, outOffset);
        } catch (GeneralSecurityException | IllegalStateException e) {
            throw new JSAFE_Exception(e);
        }
    }
}
