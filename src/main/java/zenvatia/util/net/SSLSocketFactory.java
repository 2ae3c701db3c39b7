package zenvatia.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.conf.Configurator;
import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;
import zenvatia.util.keystore.KeyStoreFactory;

/**
 * This class is used to create sockets with SSL capabilities.
 *
 */
public final class SSLSocketFactory extends SocketFactory
{
    private static final String SUN_SSL_PROTOCOL = "SSL";
    private static final String IBM_SSL_PROTOCOL = "SSL_TLS";
    
    //the protocol used to obtain the SSL context, chosen by JVM vendor
    public static String enabledProtocol = null;
    private static boolean useDefaultCiphers = false;
    static {
        // make sure that the crypto providers are loaded ahead of time.
        SecurityProviderLoader.loadCryptoProviders();
        SecurityProviderLoader.loadSSLProviders();
        
        //determine ciphersuites based on JVM
        if (SecurityProviderLoader.isIBMJVM()) {
            //if running in an IBM vm, use the new style protocol parameter
            enabledProtocol = IBM_SSL_PROTOCOL;
            
            //we can let the runtime choose the ciphersuites for us
            useDefaultCiphers = true;
        } else {
            //assume that the protocol is just "SSL"
            enabledProtocol = SUN_SSL_PROTOCOL;
        }
    }

    /**
     * The authenticated ciphersuites enabled when the runtime defaults
     * are not used. The AES suites come first; the 3DES suites stay for
     * peers that speak only those.
     */
    public final static String[] FAST_CIPHERS = {
        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256",
        "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
        "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA"
    };


    /**
     * The authless ciphers of type anonymous.
     * These ciphers prevent passive eavesdroppers, but not mitm attacks.
     */
    public final static String[] ANON_CIPHERS = {
        "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA"
    };



    /**
     * The socket factory used to allocate sockets.
     */
    private javax.net.ssl.SSLSocketFactory mySocketFactory = null;
    private SSLServerSocketFactory myServerSocketFactory = null;

    /**
     * A flag that indicates the private keystore information is set.
     */
    private boolean initializedPrivateKeystore = false;
    
    /**
     * A flag that indicates the ca keystore information is set.
     */
    private boolean initializedCAKeystore = false;
    
    /**
     * The cipher suites enabled for these sockets. If null, the
     * supported defaults will be used.
     */
    private String[] enabledCipherSuites = null;

    /**
     * This flag indicates if we will require client authentication before
     * creating a server socket.
     */
    private boolean requireClientAuth = false;

    /**
     * The context factory that maintains the SSL caching mechanisms.
     */
    private SSLContextFactory ctxFactory;


    /**
     * Create the factory to encapsulate SSL connections. Indicate whether
     * or not the resulting sockets will be mutually authenticated.
     *
     */
    public SSLSocketFactory(int connectionMode) {
        this.ctxFactory = new SSLContextFactory();
        this.connectionMode = connectionMode;
    }
    
    /**
     * Create a socket factory to with the supplied parameters. If params
     * is null, this factory will only provide anonymous client side support.
     *
     */
    public SSLSocketFactory(Map credentials) {
        this.connectionMode = ConnectionDescriptor.SSL_ANON;
        this.ctxFactory = new SSLContextFactory();
        
        if (credentials != null) {
            this.connectionMode = ConnectionDescriptor.SSL_AUTH;
            
            //load the ca keystore, set it
            String caKeystore = (String) credentials.get("cleartrust.net.ssl.ca.keystore_file");
            if (caKeystore == null) {
                System.out.println("A required parameter is missing: " + "cleartrust.net.ssl.ca.keystore_file");
                System.out.println("Please correct this and restart");
                throw new IllegalArgumentException("A required parameter is missing: " + "cleartrust.net.ssl.ca.keystore_file");
            }
            
            String caKeystoreType = (String) credentials.get("cleartrust.net.ssl.ca.keystore_type");
            if (caKeystoreType == null) {
                caKeystoreType = "PKCS12";
            }

            String caKeystoreProvider = (String) credentials.get("cleartrust.net.ssl.ca.keystore_provider");
            String caKeystorePassphrase = (String) credentials.get("cleartrust.net.ssl.ca.keystore_passphrase");
            if (caKeystorePassphrase == null) {
                caKeystorePassphrase = "";
            }
            

            KeyStore keyStore = KeyStoreFactory.getKeyStore(caKeystoreType,
                                                            caKeystoreProvider,
                                                            caKeystore,
                                                            caKeystorePassphrase);
            setCAKeystore(keyStore);
        }
        
    }



    void loadCAKeystore(Configurator configurator) throws GeneralSecurityException, IOException {
        
        //load the ca keystore, set it
        String caKeystore = configurator.getStringProperty("cleartrust.net.ssl.ca.keystore_file",
                                                           null);
        if (caKeystore == null) {
            System.out.println("A required parameter is missing: " + "cleartrust.net.ssl.ca.keystore_file");
            System.out.println("Please correct this and restart");
            throw new GeneralSecurityException("A required parameter is missing: " + "cleartrust.net.ssl.ca.keystore_file");
        }
        
        String caKeystoreType = configurator.getStringProperty("cleartrust.net.ssl.ca.keystore_type",
                                                               "PKCS12");
        String caKeystoreProvider = configurator.getStringProperty("cleartrust.net.ssl.ca.keystore_provider",
                                                                   null);
        
        String caKeystorePassphrase = configurator.getStringProperty("cleartrust.net.ssl.ca.keystore_passphrase",
                                                                     "");
        
        KeyStore keyStore = KeyStoreFactory.getKeyStore(caKeystoreType,
                                                        caKeystoreProvider,
                                                        caKeystore,
                                                        caKeystorePassphrase);
        setCAKeystore(keyStore);
        
    }
    
    
    void loadPrivateKeystore(Configurator configurator) throws GeneralSecurityException, IOException {
        
        //load the private keystore, set it
        String privateKeystore = configurator.getStringProperty("cleartrust.net.ssl.private.keystore_file",
                                                                null);

        if (privateKeystore == null) {
            System.out.println("A required parameter is missing: " + "cleartrust.net.ssl.private.keystore_file");
            System.out.println("Please correct this and restart");
            throw new GeneralSecurityException("A required parameter is missing: " + "cleartrust.net.ssl.private.keystore_file");
        }
        
        String privateKeystoreType = configurator.getStringProperty("cleartrust.net.ssl.private.keystore_type",
                                                                    "PKCS12");

        String privateKeystoreProvider = configurator.getStringProperty("cleartrust.net.ssl.private.keystore_provider",
                                                                        null);
        
        String privateKeystorePassphrase = configurator.getStringProperty("cleartrust.net.ssl.private.keystore_passphrase",
                                                                          "");
        
        String privateKeyAlias = configurator.getStringProperty("cleartrust.net.ssl.private.key_alias",
                                                                ConnectionDescriptor.DEF_KEY_ALIAS);
        
        String privateKeyPassphrase = configurator.getStringProperty("cleartrust.net.ssl.private.key_passphrase",
                                                                     "");
        
        KeyStore keyStore = KeyStoreFactory.getKeyStore(privateKeystoreType,
                                                        privateKeystoreProvider,
                                                        privateKeystore,
                                                        privateKeystorePassphrase);
        setPrivateKeystore(keyStore,
                           privateKeyAlias,
                           privateKeyPassphrase.toCharArray());
        
    }


    
    /************************/
    /* Configuration Stuff. */
    /************************/

    /**
     * Set the keystore that will be used to check on a clients
     * certificate. This keystore will contain all trusted keys.
     *
     * @param ks the certificate keystore
     */
  public void setCAKeystore(KeyStore ks) {
    ctxFactory.setCAKeystore(ks);
    initializedCAKeystore = true;
  }

    /**
     * Set the keystore that will be used to obtain the servers
     * SSL certificate.
     *
     * @param ks the certificate keystore
     * @param privateKeyAlias the alias of the private key
     * @param passphrase the passphrase for the keystore
     */
  public void setPrivateKeystore(KeyStore ks,
				 String privateKeyAlias,
                                 char[] passphrase) {
    ctxFactory.setPrivateKeystore(ks, passphrase);
    ctxFactory.setClientAlias(privateKeyAlias);
    ctxFactory.setServerAlias(privateKeyAlias);
    initializedPrivateKeystore = true;
  }

    /**
     * Set the cipher suites to enable on the socket.
     *
     * @param suites the list of ciphers to enable
     * @param msg the debug message to print
     *
     * @see #getSupportedCipherSuites
     * @see #getEnabledCipherSuites
     */
  public void setEnabledCipherSuites(String[] suites, String msg) {
    if (Debug.isActive())
      {
            Debug.println("ssl", "Available Ciphers:");
            printCiphers( getSupportedCipherSuites() );
            Debug.println(msg);
            printCiphers(suites);
      }
            setEnabledCipherSuites(suites);
    }

    /**
     * Set the cipher suites to enable on the socket.
     *
     * @param suites the list of ciphers to enable
     *
     * @see #getSupportedCipherSuites
     * @see #getEnabledCipherSuites
     */
    public void setEnabledCipherSuites(String[] suites) {
        if (suites == null) {
            enabledCipherSuites = null;
            return;
        }
        enabledCipherSuites = new String[suites.length];
        System.arraycopy(suites, 0, enabledCipherSuites, 0, suites.length); 
    }

    /**
     * Return the cipher suites to enable on the socket.
     */
    public String[] getEnabledCipherSuites() {
        if (enabledCipherSuites == null) {
            try {
                return getServerSocketFactory().getDefaultCipherSuites();
            } 
            catch (Exception e) {
                // Tell user what's going on, then exit.
                System.err.println("Failed to obtain available cipher suites:");
                e.printStackTrace(System.err);
                System.err.println("Can't continue, exiting...");
                System.exit(1);
            }
        }
    
        return enabledCipherSuites;
    }

    /**
     * Return the default cipher suites configured that sockets will get.
     */
    public String[] getDefaultCipherSuites() {
            try {
                return getServerSocketFactory().getDefaultCipherSuites();
            }
            catch (Exception e) {
        if (Debug.isActive()) Debug.println(e);
        return null;
            }
    }

    /**
     * Return the supported cipher suites that sockets can use.
     */
    public String[] getSupportedCipherSuites() {
            try {
                return getServerSocketFactory().getSupportedCipherSuites();
            }
            catch (Exception e) {
        if (Debug.isActive())
        {
            e.printStackTrace(System.err);
            Debug.println(e);
        }
        return null;
            }
    }


    /*****************************/
    /* SSL Socket Configuration. */
    /*****************************/

    /**
     * Get the socket that will be configured.
     *
     */
    protected Socket getSocket() throws IOException {
        // Create the sockets the hard way.
        SSLSocket socket;
        try {
            socket = (SSLSocket)getSocketFactory().createSocket();
        }
        catch (Exception e) {
            throw new SocketException("Error creating socket: " + e);
        }
        return socket;
    }

    /**
     * Configure the socket.
     *
     * @param socket the socket to configure
     * @param timeout the timeout to apply
     *
     * @exception IOException if the connection could not be configured
     */
    protected Socket configureSocket(Socket socket, int timeout) throws IOException {
        SSLSocket s = (SSLSocket)socket;

        try {
            s.setUseClientMode(true);
        }
        catch(IllegalArgumentException iae) {
            // If the socket had already been bounded
            // then the previous command will cause
            // an illegal argument exception.
            // Bad stuff has been done if the socket already
            // starting transmitting. Don't continue, bail.
            throw new IOException("The client mode for this SSL socket " +
                      "has already been set.");
        }
        
        s.setNeedClientAuth(requireClientAuth);
        s.setKeepAlive(true);
        
        if (enabledCipherSuites != null) {
            s.setEnabledCipherSuites(enabledCipherSuites);
        }
        else {
            // If no cipher suites were set use the defaults.
            s.setEnabledCipherSuites( getEnabledCipherSuites() );
        }
        
        // Add a listener to verify the certificate and dump session info.
        if (Debug.isFacilityActive("ssl"))
        {
            // Print out the enabled protocols.
            Debug.println("ssl", "Enabled protocols for socket: ");
            String[] protocols = s.getEnabledProtocols();
            StringBuffer buff = new StringBuffer(32);
            for (int i=0; i < protocols.length; i++) {
                buff.append(protocols[i]);
                buff.append(",");
            }
            Debug.println("ssl", "    " + buff.toString());
            
            //add the handshake listener
            s.addHandshakeCompletedListener(new HandshakeCompletedHandler());
        }

        //set timeout
        s.setSoTimeout(timeout);
        
        // All done, handshake now.
        s.startHandshake();
        debugConfigureSocket();
        return s;
    }

    /**
     * Get the server socket that will be configured.
     *
     */
    protected ServerSocket getServerSocket() throws IOException {
        // Create the sockets the hard way.
        SSLServerSocket ss;
        try {
            ss = (SSLServerSocket) getServerSocketFactory().createServerSocket();
        }
        catch (Exception e) {
            throw new SocketException("Error creating socket: " + e);
        }
        return ss;
    }
    

    /**
     * Don't allow the default behavior to occur for IBM jvm;
     * the server socket is created already bound.
     */
    protected ServerSocket getServerSocketForIBM(int port, int backlog, InetAddress bindAddr) throws IOException {
        // Create the sockets the hard way.
        SSLServerSocket ss;
        try {
            ss = (SSLServerSocket) getServerSocketFactory().createServerSocket(port, backlog, bindAddr);
        }
        catch (Exception e) {
            throw new SocketException("Error creating socket: " + e);
        }
        return ss;
    }
    
    /**
     * Configure the server socket. Mutually authenticated sockets require
     * a certificate for the server. Server connections can be anonymous
     * but need a certificate if using the mutually authenticated mode.
     *
     * @param socket the socket to configure
     *
     * @exception IOException if the connection could not be configured
     */
    protected ServerSocket configureServerSocket(ServerSocket socket) throws IOException {
      SSLServerSocket ss = (SSLServerSocket)socket;
      ss.setNeedClientAuth(requireClientAuth);
        
      try {
      ss.setUseClientMode(false);
      }
      catch(IllegalArgumentException iae) {
                // If the socket had already been bounded
                // then the previous command will cause
                // an illegal argument exception.
                // Bad stuff has been done if the socket already
                // starting transmitting. Don't continue, bail.
                throw new IOException("The client mode for this SSL socket " +
                          "has already been set.");
      }
        
      if (enabledCipherSuites != null) {
            ss.setEnabledCipherSuites(enabledCipherSuites);
      }
      else {
          // If no cipher suites were set use the defaults.
                ss.setEnabledCipherSuites( getEnabledCipherSuites() );
            }
        
      if (requireClientAuth) {  
	// Only check the client if configured to require client auth.
	if (this.initializedPrivateKeystore == false || 
	    this.initializedCAKeystore == false) {
	  // The local certificate is not initialized.
	  throw new IOException("SSL Socket factory is not properly initialized for mutually authenticated mode");
	}
      }

                if (Debug.isFacilityActive("ssl"))
                    {
                        // Print out the enabled protocols.
                        Debug.println("ssl", "Enabled protocols for socket: ");
                        String[] protocols = ss.getEnabledProtocols();
                        StringBuffer buff = new StringBuffer(32);
                        for (int i=0; i < protocols.length; i++) 
                            { 
                                buff.append(protocols[i]);
                                buff.append(",");
                            }
                        Debug.println("ssl", "    " + buff.toString());
                    }

      // Server auth does not require handshaking in this mode.
      debugConfigureServerSocket();
        return ss;
    }


    /**
     * Set the socket mode to require client authentication.
     */
    public void setNeedClientAuth(boolean needClientAuth) {
        requireClientAuth = needClientAuth;
    }



    /*****************/
    /* SSL Support. */
    /***************/

    /**
     * Retrieve the socket factory which will be used to create
     * sockets. The factory is created once and then reused.
     */
    private javax.net.ssl.SSLSocketFactory getSocketFactory()
        throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
        if (mySocketFactory == null){
            mySocketFactory = ctxFactory.getSSLContext(enabledProtocol).getSocketFactory();
        }
    
        return mySocketFactory;
    }

    /**
     * Retrieve the server socket factory which will be used to create
     * server sockets. The factory is created once and then reused.
     */
    private SSLServerSocketFactory getServerSocketFactory()
        throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
        if (myServerSocketFactory == null){
            myServerSocketFactory = ctxFactory.getSSLContext(enabledProtocol).getServerSocketFactory();
        }
    
        return myServerSocketFactory;
    }



    /*****************/
    /* SSL Commands. */
    /*****************/

    /**
     * Set the SSL mode to consist of high granularity authenticated
     * ciphers.
     */
    public void setHighCiphers() {
        if (useDefaultCiphers) {
            String[] defaults = getDefaultCipherSuites();
            if (defaults == null) {
                throw new IllegalStateException("Unable to obtain default cipher suites.");
            }
            setEnabledCipherSuites(stripReallyInsecureCiphers(defaults),
                                   "Using default JSSE authenticated cipher suites.");
        } else {
            setEnabledCipherSuites(FAST_CIPHERS,
                                   "Using authenticated cipher suites.");
        }
    }

    
    /**
     * Set the SSL mode to consist of high granularity anonymous ciphers.
     */
    public void setAnonCiphers() {
        setEnabledCipherSuites(ANON_CIPHERS,
                               "Using anonymous cipher suites.");          
    }

    /**
     * Removes some ciphersuites that are never ok to use:
     * Removes anonymous ciphers
     * Removes ciphers with NULL cryption
     */
    protected static String[] stripReallyInsecureCiphers(String[] ciphers) {
       
        LinkedList authCiphers = new LinkedList();
        
        if (ciphers != null) {
            int i;
            for (i = 0; i < ciphers.length; i++) {
                
                if ((ciphers[i].indexOf("_anon_") == -1) &&
                    (ciphers[i].indexOf("_WITH_NULL_") == -1)) {
                    
                    //keep the authenticated cipher
                    authCiphers.add(ciphers[i]);
                }
            }
        }

        String[] retVal = new String[authCiphers.size()];
        authCiphers.toArray(retVal);

        return retVal;
    }
    
    protected static void printCiphers(String[] ciphers)
    {
      if (Debug.isFacilityActive("ssl") && ciphers != null)
    {
      int count;
      
      for (count=0; count < ciphers.length; count++)
          Debug.println("ssl", "\tCipher[" + count + "]: " + ciphers[count]);
    }
    }


  public static List getSensitiveParams() {
    ArrayList sk = new ArrayList();
    sk.add("cleartrust.net.ssl.ca.keystore_passphrase");
    sk.add("cleartrust.net.ssl.private.keystore_passphrase");
    sk.add("cleartrust.net.ssl.private.key_passphrase");
    sk.add("cleartrust.net.ssl.private.key_alias");
    return sk;
  }
}
