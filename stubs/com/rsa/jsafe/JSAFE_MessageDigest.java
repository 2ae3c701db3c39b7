/*
 * Stand-in for the outside crypto library's message digest, which no registry serves. It hands
 * the work on to the JDK's MessageDigest of the same name (MD5 here).
 */
package com.rsa.jsafe;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JSAFE_MessageDigest {

    private final MessageDigest digest;

    private JSAFE_MessageDigest(MessageDigest digest) {
        this.digest = digest;
    }

    public static JSAFE_MessageDigest getInstance(String algorithm, String device) throws JSAFE_Exception {
        try {
            return new JSAFE_MessageDigest(MessageDigest.getInstance(algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_Exception(e);
        }
    }

    public void digestInit() {
        digest.reset();
    }

    public void digestUpdate(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public int digestFinal(byte[] out, int offset) throws JSAFE_Exception {
        try {
            return digest.digest(out, offset, digest.getDigestLength());
        } catch (DigestException e) {
            throw new JSAFE_Exception(e);
        }
    }

    public int getDigestSize() {
        return digest.getDigestLength();
    }
}
