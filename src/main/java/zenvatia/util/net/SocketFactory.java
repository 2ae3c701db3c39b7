package zenvatia.util.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.List;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;

/**
 * This abstract class is used to create Socket objects and client/server sockets.
 * 
 */
public abstract class SocketFactory {

  protected int connectionMode;

  /**
   * Create a cleartext TCP socket
   */
  public static final SocketFactory createCleartextFactory() {
    return new TCPSocketFactory();
  }

  public static final SocketFactory createFromDescriptor(ConnectionDescriptor descriptor) throws IOException {
    int sslMode = descriptor.getSSLMode();

    // If insecure mode, return the cleartext TCP socket and exit.
    if (sslMode == ConnectionDescriptor.CLEAR) {
      return createCleartextFactory();
    }

    SSLSocketFactory socketFactory;
    try {
      validateJavaVM(sslMode);

      // Configure specified ciphers
      socketFactory = new SSLSocketFactory(sslMode);
      if (sslMode == ConnectionDescriptor.SSL_ANON) {
        // Anonymous client
        socketFactory.setNeedClientAuth(false);
        socketFactory.setCAKeystore(null); // This might be redundant, but
                                            // to make sure...
        socketFactory.setAnonCiphers();
      } else {
        // Client Authentication
        socketFactory.setNeedClientAuth(true);

        // Configure the private key
        String keyAlias = descriptor.getPrivateKeyAlias();
        if (keyAlias == null)
          throw new IllegalArgumentException("key_alias parameter not set on " + "ConnectionDescriptor");

        // Initialize the private keystore.
        char[] passphrase = null;
        passphrase = descriptor.getPrivateKeyPass().toCharArray();
        socketFactory.setPrivateKeystore(descriptor.getKeyStore(), keyAlias, passphrase);

        // Initialize the ca keystore
        if (descriptor.getCAKeyStore() == null) {
          socketFactory.setCAKeystore(descriptor.getKeyStore());
        } else {
          socketFactory.setCAKeystore(descriptor.getCAKeyStore());
        }

        // Configure the ciphers.
        socketFactory.setHighCiphers();
      }
    } // try

    catch (Exception e) {
      SocketException se = new SocketException();
      se.initCause(e);
      throw se;
    }

    return socketFactory;
  }



  public static final SocketFactory createFromConfigurator(Configurator configurator) throws GeneralSecurityException,
      IOException {
    return createFromConfigurator(configurator, "cleartrust.net.ssl.use");
  }

  public static final SocketFactory createFromConfigurator(Configurator configurator, String propertyName)
      throws GeneralSecurityException, IOException {
    return createFromConfigurator(configurator, propertyName, false);
  }

  /**
   * get the socket factory based on the configurator properties <br>
   * !!If using a ky store ALSO sets the private key alias !!
   */
  public static final SocketFactory createFromConfigurator(Configurator configurator, String propertyName,
      boolean ignoreUserCiphers) throws GeneralSecurityException, IOException {
    int sslMode = configurator.getSSLProperty(propertyName, ConnectionDescriptor.SSL_ANON);

    // If insecure mode, return the insecure socket and exit.
    if (sslMode == ConnectionDescriptor.CLEAR) {
      return createCleartextFactory();
    }

    // What Java VM are we dealing with.
    validateJavaVM(sslMode);

    SSLSocketFactory sslSocketFactory;
    sslSocketFactory = new SSLSocketFactory(sslMode);

    String[] userCipherSuites = getCipherSuites(configurator);

    if (sslMode == ConnectionDescriptor.SSL_ANON) {
      // Anonymous mode
      if (userCipherSuites != null && !ignoreUserCiphers) {
        sslSocketFactory.setEnabledCipherSuites(userCipherSuites, "Using cipher suites from configuration file.");
      } else {
        // Not provided, use default
        sslSocketFactory.setAnonCiphers();
      }
    }

    // We are opting for some form of authentication
    else {
      // Init the CA for some form of client auth
      sslSocketFactory.loadCAKeystore(configurator);

      // Init the private keystore
      sslSocketFactory.loadPrivateKeystore(configurator);

      // set the user suites if provided
      if (userCipherSuites != null) {
        sslSocketFactory.setEnabledCipherSuites(userCipherSuites, "Using cipher suites from configuration file.");
      }

      // always require client auth in this mode
      sslSocketFactory.setNeedClientAuth(true);  

      if (userCipherSuites == null) {
        // Configure the ciphers
        sslSocketFactory.setHighCiphers();
      }

    }

    return sslSocketFactory;
  }

  /**
   * do we absolutely require client auth?
   */
  private static boolean getRequireClientAuth(Configurator configurator) {
    // check if client auth is required.Default to not
    String propValue = configurator.getStringProperty("cleartrust.net.ssl.require_authentication", "false");

    return propValue.equalsIgnoreCase("true") || propValue.equalsIgnoreCase("yes");
  }

  /**
   * get the cipher suites
   */
  private static String[] getCipherSuites(Configurator configurator) {
    List suites = null;
    try {
      suites = configurator.getListProperty("cleartrust.net.ssl.cipher_suites");
      String[] temp = new String[suites.size()];
      return (String[]) suites.toArray(temp);
    } catch (ConfigurationException ce) {
      // not set
      return null;
    }

  }

  /**
   * Retrieve the connection mode.
   */
  public int getConnectionMode() {
    return connectionMode;
  }

  /**************************/
  /* Client Socket Methods. */
  /**************************/

  /**
   * Creates a socket and connects it to a remote host.
   * 
   * @param host
   *            the remote host to connect to
   * @param port
   *            the port to connect to
   */
  public Socket createSocket(String host, int port) throws IOException {
    return createSocket(host, port, 0);
  }

  /**
   * Creates a socket and connects it to a remote host.
   * 
   * @param host
   *            the remote host to connect to
   * @param port
   *            the port to connect to
   * @param timeout
   *            the timeout to use for the socket
   */
  public Socket createSocket(String host, int port, int timeout) throws IOException {
    InetSocketAddress sockAddr = new InetSocketAddress(host, port);
    debugCreateSocket(sockAddr, null, timeout);

    return connectSocket(null, sockAddr, timeout);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param host
   *            the remote host to connect to
   * @param port
   *            the remote port to connect to
   * @param localAddr
   *            the local interface to connect from
   * @param localPort
   *            the local port to connect from
   */
  public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
    return createSocket(host, port, localAddr, localPort, 0);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param host
   *            the remote host to connect to
   * @param port
   *            the port to connect to
   * @param localAddr
   *            the local interface to connect from
   * @param localPort
   *            the port to connect from
   * @param timeout
   *            the timeout to use for the socket
   */
  public Socket createSocket(String host, int port, InetAddress localAddr, int localPort, int timeout)
      throws IOException {
    InetSocketAddress sockAddr = new InetSocketAddress(host, port);
    InetSocketAddress lSockAddr = new InetSocketAddress(localAddr, localPort);
    debugCreateSocket(sockAddr, lSockAddr, timeout);

    return connectSocket(lSockAddr, sockAddr, timeout);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param address
   *            the remote host address to connect to
   * @param port
   *            the port to connect to
   */
  public Socket createSocket(InetAddress address, int port) throws IOException {
    return createSocket(address, port, 0);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param address
   *            the remote host address to connect to
   * @param port
   *            the port to connect to
   * @param timeout
   *            the timeout to use for the socket
   */
  public Socket createSocket(InetAddress address, int port, int timeout) throws IOException {
    InetSocketAddress sockAddr = new InetSocketAddress(address, port);
    debugCreateSocket(sockAddr, null, timeout);

    return connectSocket(null, sockAddr, timeout);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param address
   *            the remote host address to connect to
   * @param port
   *            the port to connect to
   * @param localAddr
   *            the local interface to connect from
   * @param localPort
   *            the local port to connect from
   */
  public Socket createSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
    return createSocket(address, port, localAddr, localPort, 0);
  }

  /**
   * Creates a socket and connects it to the specified port number at the
   * specified IP address.
   * 
   * @param address
   *            the remote host address to connect to
   * @param port
   *            the port to connect to
   * @param localAddr
   *            the local interface to bind to
   * @param localPort
   *            the local port to bind to
   * @param timeout
   *            the timeout to use for the socket
   */
  public Socket createSocket(InetAddress address, int port, InetAddress localAddr, int localPort, int timeout)
      throws IOException {
    InetSocketAddress sockAddr = new InetSocketAddress(address, port);
    InetSocketAddress lSockAddr = new InetSocketAddress(localAddr, localPort);
    debugCreateSocket(sockAddr, lSockAddr, timeout);

    return connectSocket(lSockAddr, sockAddr, timeout);
  }



  /****************/
  /* Common code. */
  /**************/

  /**
   * Get the socket that will be configured.
   * 
   */
  protected abstract Socket getSocket() throws IOException;

  protected abstract Socket configureSocket(Socket socket, int timeout) throws IOException;

  /**
   * Binds a socket from getSocket when a local address is given, connects and configures it. A
   * socket that fails to bind or connect is closed.
   */
  private Socket connectSocket(InetSocketAddress lSockAddr, InetSocketAddress sockAddr, int timeout) throws IOException {
    Socket socket = getSocket();
    try {
      if (lSockAddr != null)
        socket.bind(lSockAddr);
      socket.connect(sockAddr, timeout);
    } catch (IOException e) {
      closeQuietly(socket);
      throw e;
    }
    return configureSocket(socket, timeout);
  }



  /***************/
  /* Debugging. */
  /*************/

  protected void debugCreateSocket(InetSocketAddress sockAddr, InetSocketAddress localSockAddr, int timeout) {
    if (Debug.isActive()) {
      String msg = "Connecting to " + sockAddr;
      if (localSockAddr != null) {
        msg += ", binding to " + localSockAddr;
      }
      msg += ", timeout=" + timeout;
      Debug.println(msg);
    }
  }

  protected void debugConfigureSocket() {
    if (Debug.isActive()) {
      Debug.println("Connected.");
    }
  }



  /******************************/
  /* Server Socket Methods. */
  /****************************/

  /**
   * Create a server socket that is bound to the specified port with the
   * default backlog.
   * 
   * @param port
   *            the port the server socket is bound to
   */
  public ServerSocket createServerSocket(int port) throws IOException {
    return createServerSocket(port, 0, null);
  }

  /**
   * Create a server socket that is bound to the specified port with a backlog.
   * 
   * @param port
   *            the port the server socket is bound to
   * @param backlog
   *            the number of outsanding client connections the socket will
   *            support
   */
  public ServerSocket createServerSocket(int port, int backlog) throws IOException {
    return createServerSocket(port, backlog, null);
  }

  /**
   * Create a server socket that is bound to the specified port, backlog. The
   * socket will be bound to the specified IP address.
   * 
   * @param port
   *            the port the server socket is bound to
   * @param backlog
   *            the number of outsanding client connections the socket will
   *            support
   * @param bindAddr
   *            the IP address to bind to
   */
  public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
    InetSocketAddress sockAddr = new InetSocketAddress(bindAddr, port);
    debugCreateServerSocket(sockAddr, backlog);

    ServerSocket socket;
    if (stupidIBMHackEnabled()) {
      SSLSocketFactory factory = (SSLSocketFactory) this;
      socket = factory.getServerSocketForIBM(port, backlog, bindAddr);
    } else {
      socket = getServerSocket();
      try {
        socket.bind(sockAddr, backlog);
      } catch (IOException e) {
        closeQuietly(socket);
        throw e;
      }
    }

    return configureServerSocket(socket);
  }



  /****************/
  /* Common code. */
  /**************/

  /**
   * Get the server socket that will be configured.
   * 
   */
  protected abstract ServerSocket getServerSocket() throws IOException;

  protected abstract ServerSocket configureServerSocket(ServerSocket socket) throws IOException;



  /***************/
  /* Debugging. */
  /*************/

  protected void debugCreateServerSocket(InetSocketAddress sockAddr, int backlog) {
    if (Debug.isActive()) {
      String msg = "Creating socket bound to " + sockAddr;
      msg += ", backlog=" + backlog;
      Debug.println(msg);
    }
  }

  protected void debugConfigureServerSocket() {
    if (Debug.isActive()) {
      Debug.println("Created.");
    }
  }



  /********************/
  /* Helper methods. */
  /******************/

  private static final void validateJavaVM(int sslMode) throws GeneralSecurityException {
    // Ensure that we have the correct Java VM.
    String failed = null;
    String vmVersion = System.getProperty("java.version", "1.0");

    if (vmVersion.compareTo("1.4") < 0) {
      failed = "ClearTrust requires Java 1.4 or greater.";
    }

    // No good?
    if (failed != null)
      throw new GeneralSecurityException(failed);
  }

  private static void closeQuietly(Closeable socket) {
    try {
      socket.close();
    } catch (IOException ignored) {
      // nothing more can be done here
    }
  }

  private boolean stupidIBMHackEnabled() {
    if (connectionMode <= ConnectionDescriptor.CLEAR || !SecurityProviderLoader.isIBMJVM()) {
      return false;
    }
    return true;
  }

}
