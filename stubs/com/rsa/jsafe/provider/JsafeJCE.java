/*
 * Stand-in for the outside crypto library's JCE provider, which no registry serves. It registers
 * under the provider name the code asks for, "JsafeJCE", and hands every cipher, key factory,
 * secret-key factory, MAC, digest and key generator on to the JDK's own implementations.
 */
package com.rsa.jsafe.provider;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;

public class JsafeJCE extends Provider {

    public JsafeJCE() {
        super("JsafeJCE", "1.0", "Crypto provider handing on to the JDK's SunJCE and SUN providers");
        copyServices("SunJCE");
        copyServices("SUN");
    }

    private void copyServices(String providerName) {
        Provider source = Security.getProvider(providerName);
        if (source == null)
            return;
        for (Iterator i = source.getServices().iterator(); i.hasNext();) {
            Provider.Service s = (Provider.Service) i.next();
            String key = s.getType() + "." + s.getAlgorithm();
            if (!containsKey(key))
                put(key, s.getClassName());
        }
    }
}
