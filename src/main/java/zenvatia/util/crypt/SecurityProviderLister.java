/*
 * Writes each installed security provider's name and version to the debug output.
 */
package zenvatia.util.crypt;

import java.security.Provider;
import java.security.Security;

import zenvatia.util.debug.Debug;

/**
 * Prints the installed security providers to the debug output.
 */
public class SecurityProviderLister {

    public static void listProviders() {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            // Providers are numbered from 1 in the order that Security.getProviders returns them,
            // which is their preference order.
            Debug.println("  " + (i + 1) + ": " + providers[i].getName() + " " + providers[i].getVersionStr());
        }
    }
}
