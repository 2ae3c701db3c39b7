package zenvatia.util.crypt;

import java.security.Provider;
import java.security.Security;

import zenvatia.util.debug.Debug;

/**
 * Loads the crypto, certificate and SSL security providers through
 * static methods.
 */

public class SecurityProviderLoader
{

    /**
     * Security providers that are added to the JVM.
     */
   
    private static String[] certificateProviders = { "com.rsa.certj.pkcs12.Provider"
   };
   
   /**
    * Each entry must name a Provider subclass with a public no-argument constructor, because it is
    * created with newInstance.
    */
   private static String[] jceProviders = { "com.rsa.jsafe.provider.JsafeJCE"
   };
   
    public static final String   SUN_JSSE_PROVIDER="SunJSSE";
    public static final String   IBM_JSSE_PROVIDER="IBMJSSE";

   
    /**
    * A flag that is set to true after the crypto providers have been loaded
    */
   private static  boolean     cryptoProvidersLoaded   = false;
   /**
    * A flag that is set to true after the cert providers have been loaded
    */
   private static  boolean     certProvidersLoaded     = false;
   /**
    * A flag that is set to true after the ssl providers have been loaded
    */
   private static  boolean     sslProvidersLoaded      = false;

   /**
     * Loads the given security providers one by one; exits the JVM on failure.
     *
     * @param  providers The array all the provider classes to load
     */
   private static synchronized void loadSecurityProviders(String[] providers) {
      // Installs the providers in array order and stops at the first failure. Any failure exits
      // the JVM with status 1, so providers added earlier in the loop stay installed.
      int x;
      int rank;
      Class providerClass;
      Provider providerInstance;

      try {
         for (x=0; x< providers.length; x++) {
            providerClass = Class.forName(providers[x]);
            providerInstance = (Provider) providerClass.newInstance();
            // Security.addProvider returns the position the provider was given, or -1 when a
            // provider with that name is already present.
            rank = Security.addProvider(providerInstance);

            /* Added debug statements to show what was loaded into system */
            if (Debug.isActive()) {
               if (rank != -1) {
                  Debug.println("Installed provider " + providers[x] + " at rank " + rank + ".");
               } else {
                  Debug.println("Provider " + providers[x] + " was already installed.");
               }
            }

         }
      } catch(ClassNotFoundException cnf) {
         System.err.println("Unable to load security provider: ");
         cnf.printStackTrace(System.err);
         System.err.println("Class cannot be found, exiting...");
         System.exit(1); // invalid environment, cannot proceed
      } catch(InstantiationException ie) {
         System.err.println("Unable to load security provider: ");
         ie.printStackTrace(System.err);
         System.err.println("Class cannot be instantiated, exiting...");
         System.exit(1); // invalid environment, cannot proceed
      } catch(IllegalAccessException iae) {
         System.err.println("Unable to load security provider: ");
         iae.printStackTrace(System.err);
         System.err.println("No permission to load this provider, exiting...");
         System.exit(1); // invalid environment, cannot proceed
      } catch(Throwable t) {
         t.printStackTrace();
         System.exit(1);
      }
   }

   private static synchronized boolean isProviderLoaded(String providerName)
   {
      Provider provider;

      // Security.getProvider returns null when no installed provider has this name.
      provider = Security.getProvider(providerName);
      return provider != null;
   }

   /**
    * The system property ct.force-ibmjvm set to "true" (any case) bypasses the vendor and version
    * check.
    */
   public static boolean isIBMJVM()
   {
      boolean workingIBMJSSE;

      //Check for overridden JVM type
      String override = System.getProperty("ct.force-ibmjvm");
      if (override != null && override.equalsIgnoreCase("true"))
         return true;

      String vendor = System.getProperty("java.vendor");
      String version = System.getProperty("java.version","1.0");

      //Check for working IBM JSSE provider
      workingIBMJSSE = vendor.startsWith("IBM") &&
               version.compareTo("1.4.1") >= 0;

      return workingIBMJSSE;
   }

    /**
     * This is the load method for security providers.
     */
   public static void loadCryptoProviders() {

      // The flag is set only after loadSecurityProviders returns. A failed load never returns,
      // because it exits the JVM.
      if ( !cryptoProvidersLoaded) {
         Debug.println("Loading crypto providers: ");

         loadSecurityProviders(jceProviders);
         cryptoProvidersLoaded = true;
         SecurityProviderLister.listProviders();
         Debug.println("done.");
      }
      else
         Debug.println("Crypto providers already loaded.");

   }

    /**
     * This is the load method for certificate providers.
     */
   public static void loadCertificateProviders() {

      if (!certProvidersLoaded) {
         Debug.println("Loading cert providers: ");

         loadSecurityProviders(certificateProviders);
         certProvidersLoaded = true;
         SecurityProviderLister.listProviders();
         Debug.println("done.");
      }
      else
         Debug.println("Cert providers already loaded.");

   }

    /**
     * This is the load method for SSL providers.
     * Checks that the JSSE provider for the running JVM is installed;
     * exits the JVM if it is not.
     */
    public static void loadSSLProviders()
    {
        if (!sslProvidersLoaded)
        {
            Debug.println("Loading SSL providers: ");

            //set default provider to load by default
            String jsseProvider = SUN_JSSE_PROVIDER;
            if (isIBMJVM())
               jsseProvider = IBM_JSSE_PROVIDER;

            // Nothing is installed here. The JSSE provider must already be registered, and its
            // absence ends the JVM.
            sslProvidersLoaded = isProviderLoaded( jsseProvider);

            if(sslProvidersLoaded) {
               Debug.println("JSSE provider already loaded.");
            } else {
               System.err.println("Needed JSSE provider \"" + jsseProvider +"\" cannot be found, exiting...");
               System.exit(1); // invalid environment, cannot proceed
            }
         SecurityProviderLister.listProviders();
         Debug.println("done.");
      }
      else
         Debug.println("SSL providers already loaded.");

   }

   /**
    * Loads the crypto, certificate and SSL providers.
    */
   public static void loadAllProviders()
   {
      // Loads crypto, then certificate, then SSL providers. Each step is skipped when its flag is
      // already set.
      loadCryptoProviders();
      loadCertificateProviders();
      loadSSLProviders();

   }

}
