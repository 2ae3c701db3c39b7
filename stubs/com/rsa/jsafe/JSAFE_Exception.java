/*
 * Stand-in for the outside crypto library's exception, which no registry serves. It carries the
 * failure of the JDK operation that the stand-in cipher, key and digest classes hand on to.
 */
package com.rsa.jsafe;

public class JSAFE_Exception extends Exception {

    public JSAFE_Exception(String message) {
        super(message);
    }

    public JSAFE_Exception(Throwable cause) {
        super(cause.toString(), cause);
    }
}
