package zenvatia.util.net;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;

/**
 * Creates an SSLContext given a set of properties. The user can specify a CA
 * Certificate, private keystore, or both to customize the connection. When a
 * null private keystore is specified no key managers are given to the
 * context; when a null CA keystore is specified the provider's default trust
 * managers are used, except on IBM JVMs, which get a trust manager for
 * anonymous connections.
 * 
 * This class is NOT concerned with enabled cipher suites or anything about
 * connection negotiation.
 */
public class SSLContextFactory {
  static final String SUN_TRUST_MANAGER_AL = "SunX509";

  static final String IBM_TRUST_MANAGER_AL = "IbmX509";

  // The random source for the SSLContext
  SecureRandom prng = null;

  // The CA Keystore (used for verification)
  KeyStore caKeystore = null;

  // The Private Keystore (used for public/private crypto)
  KeyStore privateKeystore = null;

  // The password for the privateKeystore.
  char[] privateKeyPassphrase = null;

  private static String jsseProviderName;

  private static String trustManagerAlName;

  private static String keyManagerAlName;

  // Chooses the JSSE provider and manager algorithms for the running JVM
  SSLContextFactory() {

    if (SecurityProviderLoader.isIBMJVM()) {
      jsseProviderName = "IBMJSSE";
      trustManagerAlName = IBM_TRUST_MANAGER_AL;
      keyManagerAlName = trustManagerAlName;
    } else {
      jsseProviderName = "SunJSSE";
      trustManagerAlName = SUN_TRUST_MANAGER_AL;
      keyManagerAlName = trustManagerAlName;
    }
  }

  /**
   * Set the CA Keystore used for validating server credentials.
   * 
   * @param ks The CA keystore
   */
  public void setCAKeystore(KeyStore ks) {
    this.caKeystore = ks;
  }

  /**
   * Return the CA Keystore used for validating server credentials.
   * 
   * @return KeyStore The set CA Keystore
   */
  public KeyStore getCAKeystore() {
    return this.caKeystore;
  }

  /**
   * Set the private keystore associated with this SSLContext. The
   * KeyManagerFactory used to construct the SSLContext will be provided with
   * the private Keystore.
   * 
   * @param ks A populated private keystore.
   * @param passphrase The password for the private keystore.
   */
  public void setPrivateKeystore(KeyStore ks, char[] passphrase) {
    this.privateKeystore = ks;
    this.privateKeyPassphrase = passphrase;
  }

  /**
   * Return the private keystore associated with this SSLContext.
   * 
   * @return KeyStore The set private Keystore.
   */
  public KeyStore getPrivateKeystore() {
    return this.privateKeystore;
  }

  /**
   * The following fields are used to choose the server and client certificates.
   * If null, the ssl provider chooses.
   */
  String serverAlias = null;

  public void setServerAlias(String alias) {
    this.serverAlias = alias;
  }

  public String getServerAlias() {
    return this.serverAlias;
  }

  String clientAlias = null;

  public void setClientAlias(String alias) {
    this.clientAlias = alias;
  }

  public String getClientAlias(String alias) {
    return this.clientAlias;
  }

  private class JSSEKeyManager implements X509KeyManager {
    private X509KeyManager delegate;

    String clientAlias;

    String serverAlias;

    public JSSEKeyManager(X509KeyManager delegate, String serverAlias,
        String clientAlias) {
      this.delegate = delegate;
      this.serverAlias = serverAlias;
      this.clientAlias = clientAlias;
    }

    // try and choose the client certificate
    public String chooseClientAlias(String[] keyType, Principal[] issuers,
        Socket s) {
      if (clientAlias != null)
        return clientAlias;
      else
        return delegate.chooseClientAlias(keyType, issuers, s);
    }

    // try and choose the server certificate
    public String chooseServerAlias(String keyType, Principal[] issuers,
        Socket s) {
      if (serverAlias != null)
        return serverAlias;
      else
        return delegate.chooseServerAlias(keyType, issuers, s);
    }

    // default interface functions
    public X509Certificate[] getCertificateChain(String alias) {
      return delegate.getCertificateChain(alias);
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
      return delegate.getClientAliases(keyType, issuers);
    }

    public PrivateKey getPrivateKey(String alias) {
      return delegate.getPrivateKey(alias);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
      return delegate.getServerAliases(keyType, issuers);
    }
  }

  public class ValidityTrustManager implements X509TrustManager {
    X509TrustManager delegate;

    ValidityTrustManager(TrustManager misManager) {
      delegate = (X509TrustManager) misManager;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {

      delegate.checkClientTrusted(chain, authType);
      reCheckExpiration(chain);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
      reCheckExpiration(chain);
    }

    public X509Certificate[] getAcceptedIssuers() {
      return delegate.getAcceptedIssuers();
    }

    private void reCheckExpiration(X509Certificate[] chain)
        throws CertificateException {
      for (int i = 0; i < chain.length; ++i) {
        try {
          chain[i].checkValidity();
        } catch (Exception e) {
          if (Debug.isActive()) {
            Debug.println("Invalid cert in chain: " + e);
          }
          throw new CertificateException(e.getMessage());
        }
      }

    }

  }

  static final int ONE_HOUR = 60 * 60;

  /**
   * Will return a new SSLContext for the given protocol based on the
   * properties of this factory.
   * 
   * @param protocol The desired SSLContext protocol
   * @return SSLContext the requested context
   * @throws NoSuchAlgorithmException the requested protocol was not available
   * @throws KeyStoreException There was an error initializing the TrustManager
   * @throws KeyManagementException
   * @throws UnrecoverableKeyException
   */
  public SSLContext getSSLContext(String protocol)
      throws NoSuchAlgorithmException, KeyStoreException,
      KeyManagementException, UnrecoverableKeyException {

    // Set the prandom if there isn't one already.
    if (prng == null) {
      prng = SecureRandom.getInstance("SHA1PRNG");
    }

    // Initialize the TrustManager if possible
    TrustManager[] tm = null;
    if (caKeystore != null) {
      // Create and initialize the TrustManagerFactory
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlName);
      tmf.init(caKeystore);

      tm = tmf.getTrustManagers();

      // Wrap the trust managers to recheck the validity of the chain.
      for (int i = 0; i < tm.length; i++) {
        tm[i] = new ValidityTrustManager(tm[i]);
      }

      // Without a CA keystore the IBM JVM gets a trust manager
      // for anonymous connections.
    } else if (SecurityProviderLoader.isIBMJVM()) {
      tm = new TrustManager[1];
      tm[0] = new IBMAnonTrustManager();
    }

    KeyManager[] km = null;
    if (privateKeystore != null) {
      // Create and initialize the KeyManagerFactory
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyManagerAlName);
      kmf.init(privateKeystore, privateKeyPassphrase);
      km = kmf.getKeyManagers();

      // wrap the key manager to overwrite client and server aliases if set.
      for (int i = 0; i < km.length; i++) {
        if (km[i] instanceof X509KeyManager) {
          km[i] = new JSSEKeyManager((X509KeyManager) km[i], serverAlias,
              clientAlias);
        }
      }
    }

    // Create the SSLContext
    SSLContext ctx = null;

    try {
      ctx = SSLContext.getInstance(protocol, jsseProviderName);
    } catch (NoSuchProviderException nspe) {
      throw new NoSuchAlgorithmException("The JSSE provider was not available.");
    }
    ctx.init(km, tm, this.prng);
    ctx.getServerSessionContext().setSessionTimeout(ONE_HOUR);

    // Return the result
    return ctx;
  }
}
