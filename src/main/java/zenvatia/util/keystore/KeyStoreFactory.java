package zenvatia.util.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;

/**
 * Creates / instantiates KeyStores.
 *
 **/

public class KeyStoreFactory
{
  public final static String JKS = "JKS";
  public final static String PKCS12 = "PKCS12";
  public final static String PKCS12_PROVIDER = "RSA_PKCS12";

  static {
    // Runs once, when the class is initialised and before any getInstance call, so that named
    // providers such as PKCS12_PROVIDER can be resolved.
    SecurityProviderLoader.loadCryptoProviders();
    SecurityProviderLoader.loadCertificateProviders();
  }

  /**
   *
   * Returns a KeyStore instance given the type, provider and file name, without a password
   *
   **/

  public static KeyStore getKeyStore(String type,String provider,String keyStoreFileName) {
    return getKeyStore(type,provider,keyStoreFileName,null);
  }

  public static KeyStore getKeyStore(String type,String provider,String keyStoreFileName, String password) {
    KeyStore ks = null;
    String errorStr = null;

    //PKCS12 requires this PKCS12_PROVIDER,
    //so we set this in absence of an explicit provider
    if (provider == null) {
      // type must not be null here. The match is case-sensitive, so "pkcs12" does not get the
      // default provider.
      if (type.equals(PKCS12)) {
        provider = PKCS12_PROVIDER;
      }
    }

    try{
      if (Debug.isActive()) {
        Debug.println("Creating KeyStore instance with type : \""+type+"\", provider: \""+provider+"\"");
      }

      if (provider != null) {
        ks = KeyStore.getInstance(type, provider);
      }else{
        ks = KeyStore.getInstance(type);
      }

      //See if the keyStoreFileName is relative or absolute...
      File keyStoreFile = new File(keyStoreFileName);
      // A relative name is first tried under CT_HOME/conf. With CT_HOME set to H, keys.jks becomes
      // H/conf/keys.jks. If that file does not exist, the name stays relative to the working
      // directory.
      if (!keyStoreFile.isAbsolute()) {
        //It's relative, so we prefer CT_HOME/conf if CT_HOME is set and
        //the file exists there; otherwise we fall back to pwd

        String ctHome = System.getProperty("CT_HOME");
        String keyStoreDirectory = null;
        String fullKeyStoreFileName  = null;
        //find file...
        File fullKeyStoreFile = null;

        if (ctHome != null) {
          //try to use it instead
          keyStoreDirectory = ctHome + File.separator + "conf" + File.separator; //CT_HOME/conf
          fullKeyStoreFileName = keyStoreDirectory + keyStoreFileName;
          fullKeyStoreFile = new File(fullKeyStoreFileName);

          if (Debug.isActive())
            Debug.println("KeyStoreFactory.getKeystore: looking for " + fullKeyStoreFile);

          if (fullKeyStoreFile.exists()) {
            keyStoreFile = fullKeyStoreFile;
          }else{
            // This only logs. The working-directory file is used whether or not it exists, and a
            // missing file fails at FileInputStream below.
            if (keyStoreFile.exists()) {
              if (Debug.isActive())
                Debug.println("KeyStoreFactory.getKeyStore: CT_HOME defined, but found" + keyStoreFileName + " not found in CT_HOME/conf. Found in pwd instead. Will try to use that.");
            }
          }
        }
      }

      if (Debug.isActive())
        Debug.println("Loading keyStore from " + keyStoreFile.getAbsolutePath());

      //Get a char[] version of the password
      char[] passArr = null;
      if (password != null)
        passArr = password.toCharArray();

      //Now we really try to read it
      FileInputStream in = new FileInputStream(keyStoreFile);
      // Closing in finally keeps the stream from leaking when load throws.
      try {
        ks.load(in, passArr);
      } finally {
        try {
          in.close();
        } catch (IOException ignored) {
          // nothing useful to do if closing fails
        }
      }
    }
    catch (IOException ioe) {
      errorStr = new String("Could not load KeyStore from " + keyStoreFileName + ": " + ioe);
    }
    catch (NoSuchAlgorithmException nsae) {
      errorStr = new String("Could not find KeyStore Algorithm: " + nsae);
    }
    catch (CertificateException ce) {
      errorStr = new String("Could not load Certificate: " + ce);
    }
    catch (KeyStoreException kse) {
      errorStr = new String("Could not initialize KeyStore: " + kse);
    }
    catch (NoSuchProviderException nspe) {
      errorStr = new String("Could not find KeyStore Provider:" + nspe);
    }

    // Every caught checked failure becomes an Error, so a normal return always carries a loaded
    // KeyStore. Runtime exceptions pass through unchanged.
    if (errorStr != null) {
      if (Debug.isActive())
        Debug.println(errorStr);
      throw new Error(errorStr);
    }
    return ks;
  }
}
