/*
 * Stand-in for the outside certificate library's PKCS #12 key-store provider, which no registry
 * serves. It registers under the provider name the code asks for, "RSA_PKCS12", and hands the
 * PKCS12 key store on to the JDK's own implementation.
 */
package com.rsa.certj.pkcs12;

import java.security.Security;

public class Provider extends java.security.Provider {

    public Provider() {
        super("RSA_PKCS12", "1.0", "PKCS12 key store handing on to the JDK");
        java.security.Provider sun = Security.getProvider("SUN");
        put("KeyStore.PKCS12", sun.getService("KeyStore", "PKCS12").getClassName());
    }
}
