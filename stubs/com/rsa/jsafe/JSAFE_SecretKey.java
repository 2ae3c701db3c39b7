/*
 * Stand-in for the outside crypto library's secret key, which no registry serves. It holds the
 * raw key bytes for the stand-in cipher, which hands them on to the JDK as a DESede key.
 */
package com.rsa.jsafe;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class JSAFE_SecretKey {

    private static final int TRIPLE_DES_KEY_LEN = 24;

    private SecretKey key;

    private JSAFE_SecretKey() {
    }

    /**
     * Only the Triple DES key ("3DES_EDE") is offered. The device names the library's
     * implementation; the JDK does the work whatever it says.
     */
    public static JSAFE_SecretKey getInstance(String algorithm, String device) throws JSAFE_Exception {
        if (!"3DES_EDE".equals(algorithm))
            throw new JSAFE_Exception("Unsupported key algorithm: " + algorithm);
        return new JSAFE_SecretKey();
    }

    public void setSecretKeyData(byte[] data, int offset, int length) throws JSAFE_Exception {
        if (length != TRIPLE_DES_KEY_LEN || data.length < offset + length)
            throw new JSAFE_Exception("Triple DES key data must be " + TRIPLE_DES_KEY_LEN + " bytes");
        key = new SecretKeySpec(data, offset, length, "DESede");
    }

    SecretKey getKey() throws JSAFE_Exception {
        if (key == null)
            throw new JSAFE_Exception("Secret key data not set");
        return key;
    }
}
