/*
 * Exposes the runtime ServerDescriptor's initialize overloads, location class, equality and text
 * form on a class in this package. Each method only delegates to the superclass with the same
 * arguments, so behaviour is defined entirely there.
 */
package zenvatia.api.com;

import java.security.KeyStore;

public class ServerDescriptor extends zenvatia.runtime.ServerDescriptor {
   
    /**
     * Plain host, port and SSL mode; later overloads add a location class, a timeout, and key
     * stores with key alias and private key password.
     */
    public void initialize(String hostNameOrIP, int port, int ssl) {
        super.initialize(hostNameOrIP, port, ssl);
    }
    
 
    public void initialize(String hostNameOrIP, int port, int ssl, String locationClass) {
        super.initialize(hostNameOrIP, port, ssl, locationClass);
    }
    
    public void initialize(String hostNameOrIP, int port, int ssl, String locationClass, int timeout) {
        super.initialize(hostNameOrIP, port, ssl, locationClass, timeout);
    }
    
    public void initialize(String host, int port, int ssl, KeyStore caKs, KeyStore ks, String keyAlias, String privatePass) {
        super.initialize(host, port, ssl, caKs, ks, keyAlias, privatePass);
    }
    
    public void initialize(String host, int port, int ssl, KeyStore caKs, KeyStore ks, String keyAlias, String privatePass, String locationClass) {
        super.initialize(host, port, ssl, caKs, ks, keyAlias, privatePass, locationClass);
    }
    
    public void initialize(String host, int port, int ssl, KeyStore caKs, KeyStore ks, String keyAlias, String privatePass, String locationClass, int timeout) {
        super.initialize(host, port, ssl, caKs, ks, keyAlias, privatePass, locationClass, timeout);
    }
    
    public String getLocationClass() {
        return super.getLocationClass();
    }

    /**
     * Redeclared only to delegate; equality and text form follow the runtime superclass.
     */
    public boolean equals(Object object) {
    	return super.equals(object);
    }
    
    public String toString() {
    	return super.toString();
    }

}
