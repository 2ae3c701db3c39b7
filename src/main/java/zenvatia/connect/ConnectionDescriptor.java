package zenvatia.connect;

import java.security.KeyStore;

import zenvatia.util.keystore.KeyStoreFactory;

/**
 * A ConnectionDescriptor object represents a unique connection to the server.
 * The object is essentially a totally encapsulated data structure
 * which includes connection information such as the hostname, port, and
 * ssl connection mode.  It would be okay to add additional configuration
 * data after the initialization.
 */
public class ConnectionDescriptor {

    /**
     * Connection mode used to connect to the server as an unauthenticated
     * client.
     */
    public static final int CLEAR = 0;

    public static String DEF_KEY_ALIAS = "myKey";
    public static int DEF_RETRY = 1;

    /**
     * Used to denote that the server is to validate the server ssl
     * certificate.
     */
    public static final int SSL_ANON = 1;

    /**
     * Used to denote that the server is to validate both the server and the
     * client ssl certificates.
     */
    public static final int SSL_AUTH = 2;

    /**
     * A array of the string integer representation of for connection
     * modes.  The string at index i is the string representation of
     * the integer mode.
     */
    public static final String SSL_MODES[] = {"clear","anon","auth"};

    /**
     * Default timeout for the authentication server.
     * Default = 15000 (15 seconds)
     **/
    public static int DEFAULT_AUTH_SERVER_TIMEOUT = 15000;

    /**
     * Fallback type returned by getKeyStoreType when the file name has no ".jks".
     */
    public final static String DEF_KEYSTORE_TYPE = "PKCS12";

    public final static String DEF_KEYSTORE_PROVIDER = "RSA_PKCS12";

    /**
     * Default timeout for the dispatcher server.
     * Default = 60000 (60 seconds)
     **/
    public static int DEFAULT_DISP_SERVER_TIMEOUT = 60000;



    /**
     * Creates a new ConnectionDescriptor object.
     * @param hostNameOrIP A hostname or IP address of the host to which
     * the connection is destined.
     * @param port The port of the connection.
     */
    public ConnectionDescriptor (String hostNameOrIP, int port) {
        initialize (hostNameOrIP, port, SSL_ANON);
    }

    /**
     * Creates a new ConnectionDescriptor object.
     * @param hostNameOrIP A hostname or IP address of the host to which
     * the connection is destined.
     * @param port The port of the connection.
     * @param sslMode The connection mode (CLEAR, SSL_ANON or SSL_AUTH)
     */
    public ConnectionDescriptor (String hostNameOrIP, int port, int sslMode) {
        initialize (hostNameOrIP, port, sslMode);
    }

    public ConnectionDescriptor (String hostNameOrIP, int port, int sslMode,
        int timeout) {
        initialize (hostNameOrIP, port, sslMode, timeout);
    }

    /**
     * Creates a new ConnectionDescriptor object.
     * @param hostNameOrIP A hostname or IP address of the host to which
     * the connection is destined.
     * @param port The port of the connection.
     * @param sslMode The connection mode (CLEAR, SSL_ANON or SSL_AUTH)
     * @param caKeystore The certificate authority keystore.
     * @param keystore The client keystore.
     * @param keyAlias The certificate alias in the keystore.
     * @param privateKeyPass The password of the certificate in the keystore.
     */
    public ConnectionDescriptor (String hostNameOrIP, int port, int sslMode,
    java.security.KeyStore caKeystore, java.security.KeyStore keystore,
    String keyAlias, String privateKeyPass) {
        initialize (hostNameOrIP, port, sslMode, caKeystore, keystore, keyAlias,
            privateKeyPass);
    }

    /**
     * Creates a new ConnectionDescriptor object.
     * @param hostNameOrIP A hostname or IP address of the host to which
     * the connection is destined.
     * @param port The port of the connection.
     * @param sslMode The connection mode (CLEAR, SSL_ANON or SSL_AUTH)
     * @param caKeystore The certificate authority keystore.
     * @param keystore The client keystore.
     * @param keyAlias The certificate alias in the keystore.
     * @param privateKeyPass The password of the certificate in the keystore.
     * @param timeout The timeout of the server
     */
    public ConnectionDescriptor (String hostNameOrIP, int port, int sslMode,
    java.security.KeyStore caKeystore, java.security.KeyStore keystore,
    String keyAlias, String privateKeyPass, int timeout) {
        initialize (hostNameOrIP, port, sslMode, caKeystore, keystore, keyAlias,
            privateKeyPass, timeout);
    }

    /**
     * Picks the keystore type from the file name, ignoring case: "client.JKS" gives "JKS", while
     * "client.p12" gives DEF_KEYSTORE_TYPE. ".jks" must appear after the first character, so a
     * name that starts with ".jks" keeps the default.
     */
    private String getKeyStoreType(String storeFile) {
        String type = DEF_KEYSTORE_TYPE;
        String lowerFile = storeFile.toLowerCase();
        try {
            if (lowerFile.indexOf(".jks") > 0) {
                type = "JKS";
            }
        } catch (NullPointerException nex) {}

        return type;
    }

    /**
     * Creates an new Connection Descriptor object
     * @param hostNameOrIP A hostname or IP address of the host to which
     * @param port The port of the connection.
     * @param sslMode The connection mode (CLEAR, SSL_ANON or SSL_AUTH)
     * @param caKsFile CA keystore file
     * @param caKsPassword CA keystore password
     * @param ksFile Client keystore file
     * @param ksPassword client keystore password
     * @param privateKeyAlias alias for the private key and certificate in the
     * client keystore
     * @param privateKeyPass password for the private key and certificate in the
     * client keystore
     */
    public ConnectionDescriptor (String hostNameOrIP, int port, int sslMode,
    String caKsFile, String caKsPassword,
    String ksFile, String ksPassword, String privateKeyAlias,
    String privateKeyPass, int timeout) {

        KeyStore caKs    = null;
        KeyStore clientKs = null;

        // Keystore files are loaded only for modes above SSL_ANON, that is SSL_AUTH. In CLEAR or
        // SSL_ANON both the file names and passwords are ignored and the keystores stay null.
        if ((caKsFile != null) && (sslMode > SSL_ANON)) {
            String tempType = getKeyStoreType (caKsFile);
            caKs = KeyStoreFactory.getKeyStore (tempType, null, caKsFile,
                caKsPassword);
        }

        if ((ksFile != null) && (sslMode > SSL_ANON)) {
            String tempType = getKeyStoreType (ksFile);
            clientKs = KeyStoreFactory.getKeyStore (tempType, null, ksFile,
                ksPassword);
        }

        // The alias and key password are stored whatever the mode, even when no keystore was
        // loaded.
        initialize (hostNameOrIP, port, sslMode, caKs, clientKs,
            privateKeyAlias, privateKeyPass, timeout);

    }

    /**
     * The mode is SSL_ANON. Host stays null, and timeout keeps its field default of
     * DEFAULT_AUTH_SERVER_TIMEOUT.
     */
    public ConnectionDescriptor () {
        myHost = null;
        myPort = 0;
        sslMode = SSL_ANON;
    }

    /**
     * Uses the authentication server default (15000 ms), not DEFAULT_DISP_SERVER_TIMEOUT, and
     * clears any keystores, alias and password set earlier.
     */
    public void initialize (String hostNameOrIP, int port, int sslMode) {
        initialize (hostNameOrIP, port, sslMode, null, null, null, null,
            DEFAULT_AUTH_SERVER_TIMEOUT);
    }

    public void initialize (String hostNameOrIP, int port, int sslMode,
        int timeout) {
        initialize (hostNameOrIP, port, sslMode, null, null, null, null,
            timeout);
    }


    public void initialize (String hostNameOrIP, int port, int sslMode,
    java.security.KeyStore caKeystore, java.security.KeyStore keystore,
    String keyAlias, String privateKeyPass) {
        initialize (hostNameOrIP, port, sslMode, caKeystore, keystore, keyAlias,
           privateKeyPass, DEFAULT_AUTH_SERVER_TIMEOUT);
    }

    /**
     * Every field is overwritten, so re-initializing an existing descriptor drops all earlier
     * settings. The mode is not range-checked here.
     */
    public void initialize (String hostNameOrIP, int port, int sslMode,
    java.security.KeyStore caKeystore, java.security.KeyStore keystore,
    String keyAlias, String privateKeyPass, int timeout) {
        this.myHost          = hostNameOrIP;
        this.myPort          = port;
        this.sslMode         = sslMode;
        this.caKeystore      = caKeystore;
        this.keystore        = keystore;
        this.privateKeyAlias = keyAlias;
        this.privateKeyPass  = privateKeyPass;
        this.timeout         = timeout;
    }

    /**
     * Gets the hostname or IP address with which the connection is made.
     */
    public String getHost () {
        return myHost;
    }

    /**
     * Gets the port to which the connection is made.
     */
    public int getPort () {
        return myPort;
    }

    /**
     * Gets the connection mode.
     * @return One of CLEAR, SSL_ANON or SSL_AUTH.
     */
    public int getSSLMode () {
        return sslMode;
    }

    /**
     * Indexes SSL_MODES directly, so mode must be 0..2; any other value throws
     * ArrayIndexOutOfBoundsException. For example, SSL_AUTH (2) gives "auth".
     */
    public static String getStrSSLMode(int mode) {
        return (SSL_MODES[mode]);
    }

    /**
     * Sets the Certificate Authority keystore.
     */
    public void setCAKeystore (KeyStore keystore) {
        this.caKeystore = keystore;
    }

    /**
     * Gets the Certificate Authority keystore.
     */
    public KeyStore getCAKeyStore () {
        return caKeystore;
    }

    /**
     * Sets the keystore.
     */
    public void setKeyStore (KeyStore keystore) {
        this.keystore = keystore;
    }

    /**
     * Gets the keystore.
     */
    public KeyStore getKeyStore () {
        return keystore;
    }

    /**
     * Sets the private key certificate alias.
     */
    public void setPrivateKeyAlias (String alias) {
        this.privateKeyAlias = alias;
    }

    /**
     * Gets the private key certificate alias.
     */
    public String getPrivateKeyAlias () {
        return privateKeyAlias;
    }

    /**
     * Sets the private key certificate alias password.
     */
    public void setPrivateKeyPass (String privateKeyPass) {
        this.privateKeyPass = privateKeyPass;
    }


    /**
     * Gets the private key certificate alias password.
     */
    public String getPrivateKeyPass () {
        return privateKeyPass;
    }


    /**
     * Sets the timeout.
     */
    public void setTimeout (int millis) {
        this.timeout = millis;
    }

    /**
     * Gets the timeout.
     */
    public int getTimeout () {
        return timeout;
    }


    /**
     * Overrides this method from Object in order to provide a data typical
     * equals comparison for the ConnectionDescriptor.
     */
    public boolean equals (Object o) {
        // Also false for null, since instanceof is false for null.
        if (! (o instanceof ConnectionDescriptor)) {
            return false;
        }
        ConnectionDescriptor c = (ConnectionDescriptor) o;

        // Each reference field is compared null-safely: both null, or equal by equals(). KeyStore
        // does not override equals, so keystores match only when they are the same instance. The
        // password and timeout take part in equality too.
        return ((getHost () == c.getHost () ||
            (getHost () != null &&
            getHost ().equals (
            c.getHost ()))) && getPort () == c.getPort () &&
            getSSLMode () == c.getSSLMode () &&
            (getCAKeyStore () == c.getCAKeyStore () ||
            (getCAKeyStore () != null &&
            getCAKeyStore ().equals (
            c.getCAKeyStore ()))) &&
            (getKeyStore () == c.getKeyStore () ||
            (getKeyStore () != null &&
            getKeyStore ().equals (c.getKeyStore ()))) &&
            (getPrivateKeyAlias () == c.getPrivateKeyAlias () ||
            (getPrivateKeyAlias () != null &&
            getPrivateKeyAlias ().equals (
            c.getPrivateKeyAlias ()))) &&
            (getPrivateKeyPass () == c.getPrivateKeyPass () ||
            (getPrivateKeyPass () != null &&
            getPrivateKeyPass ().equals (
            c.getPrivateKeyPass ()))) &&
            getTimeout() == c.getTimeout());
    }

    /**
     * Hashing only the host stays consistent with equals, because equal descriptors always have
     * equal hosts. Null hashes to 0.
     */
    public int hashCode () {
        return myHost == null ? 0 : myHost.hashCode ();
    }

    /**
     * Retrieves a string description of the connection descriptor
     * @return the string
     */
    public String toString () {
        // Yields "host:port:mode", for example "example:443:anon". It relies on getStrSSLMode, so
        // the mode must be 0..2.
        return new StringBuffer ().append (getHost ()).append (":").append (
            getPort ()).append (":").append (getStrSSLMode (
            getSSLMode ())).toString ();
    }

    private String myHost;

    private int myPort;

    /**
     * Protected, so subclasses can change the mode without going through initialize.
     */
    protected int sslMode;

    private KeyStore caKeystore = null;

    private KeyStore keystore = null;

    private String privateKeyAlias = null;

    private String privateKeyPass = null;

    /**
     * Read when each instance is created, so a later change to the static default affects only
     * descriptors built afterwards.
     */
    private int timeout = DEFAULT_AUTH_SERVER_TIMEOUT;
}
