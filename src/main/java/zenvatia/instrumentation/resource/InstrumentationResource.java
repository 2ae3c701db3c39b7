/*
 * Keeps one instance per resource type that publishes MBeans through a JMXResourceServer and
 * relays JMX notifications as TrapMessages to a local instrumentation server over a socket. The
 * expected order is getInstance, then initialize, which reads ports and builds the JMX server,
 * then start. start registers the beans, opens the connector and launches a daemon
 * ConnectionHandler thread. That thread registers the resource with a RegistrationMessage, retries
 * every 30 seconds, and controls isRunning and isIServerReady. Those two flags decide whether
 * sendTrap and sendMessage actually send anything.
 */
package zenvatia.instrumentation.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationListener;

import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.message.InstrumentationMessage;
import zenvatia.instrumentation.message.RegistrationMessage;
import zenvatia.instrumentation.message.TrapMessage;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

public class InstrumentationResource implements NotificationListener {
  /**
   * Registry keyed by the resource type as a decimal string, e.g. type 2 is stored under "2";
   * accessed only inside the synchronized getInstance.
   */
  private static Map resources = new HashMap();
  private JMXResourceServer jmxResourceServer = null;

  /**
   * Written only by the ConnectionHandler thread: set before each registration pass and cleared
   * when that thread is interrupted. sendTrap sends nothing while it is false.
   */
  private boolean isRunning = false;
  /**
   * Set during each registration attempt and kept true after success. Cleared by any socket,
   * security or I/O failure in sendMessage, or by exhausted retries. While false, sendMessage
   * returns false without connecting.
   */
  private boolean isIServerReady = false;
  private int resourceType;
  private String domainName;
  /**
   * The configured JMX port, 0 by default, replaced in start by the port the connector actually
   * bound. That bound port is what gets registered.
   */
  private int listenPort;
  private int registrationPort;
  private Configurator configurator;

  private static final String componentName = "Instrumentation Resource";
  /**
   * Fixed when the class loads; trap uptimes are measured from this instant, not from initialize
   * or start.
   */
  private static final long startTime = System.currentTimeMillis();

  private InstrumentationResource() {
  }

  /**
   * Repeated calls with the same type return the same object, which is created and stored on the
   * first call.
   */
  public static synchronized InstrumentationResource getInstance(int resourceType) {
    InstrumentationResource resource = (InstrumentationResource) resources.get("" + resourceType);

    if (resource == null) {
      resource = new InstrumentationResource();
      resource.resourceType = resourceType;
      resources.put("" + resourceType, resource);
    }

    return resource;
  }

  /**
   * Must run before start, which uses the JMXResourceServer built here. Ports are read from
   * configuration keys made of a prefix with serverConfigID in it plus
   * "instrumentation.listen.port" or "instrumentation.registration.port".
   */
  public InstrumentationResource initialize(String serverConfigID, int serverPort, Configurator configurator)
      throws InstrumentationException {
    String prefix = "cleartrust." + serverConfigID + ".";

    this.resourceType = resourceType;
    this.configurator = configurator;
    // The domain is the canonical host name, an underscore and serverPort, or "unknown_" plus the
    // port when host lookup fails.
    this.domainName = getHostInfo() + "_" + serverPort;

    if (Debug.isActive())
      Debug.println("Domain: " + domainName);

    this.listenPort = configurator.getIntProperty((prefix + "instrumentation.listen.port"), 0);
    this.registrationPort = configurator.getIntProperty((prefix + "instrumentation.registration.port"), InstrumentationConstants.DEFAULT_REGISTRATION_PORT);
    jmxResourceServer = new JMXResourceServer(domainName, listenPort);
    // The listener goes onto the process-wide static broadcaster, so every notification passed to
    // JMXResourceServer.handleNotification reaches this object's handleNotification.
    jmxResourceServer.addBroadcasterListener(this, null, null);

    return this;
  }

  /**
   * Returns "unknown" when the local host cannot be resolved instead of throwing.
   */
  private String getHostInfo() {
    String hostName = "unknown";

    try {
      InetAddress localHost = InetAddress.getLocalHost();

      hostName = localHost.getCanonicalHostName();
    } catch (UnknownHostException e) {
      if (Debug.isActive())
        Debug.println("Error: " + e);
    }

    return hostName;
  }

  /**
   * The bound port must be stored before the handler thread starts, because that thread registers
   * listenPort. The isRunning check only sees a handler that has already begun its loop.
   */
  public void start() throws InstrumentationException {
    if (!isRunning) {
      // register the runtime MBeans with %domain%:type=MBean,id=%id%
      listenPort = jmxResourceServer.start(resourceType);

      ConnectionHandler connectionHandler = new ConnectionHandler();
      connectionHandler.setName("ConnectionHandler");
      // As a daemon, the handler's endless retry loop does not keep the JVM alive.
      connectionHandler.setDaemon(true);
      connectionHandler.start();
    } else {
      System.out.println("Server is already running!");
    }
  }

  public static String getComponentName() {
    return componentName;
  }

  /**
   * Send failures are logged as a TRAP_SEND_ERROR event and not rethrown to the broadcaster. A
   * false result, when not running or the server is not ready, is dropped without any event.
   */
  public void handleNotification(Notification notification, java.lang.Object handback) {
    try {
      sendTrap(notification.getType(), notification.getMessage(), notification.getSequenceNumber(), notification.getTimeStamp());
    } catch (InstrumentationException e) {
      if (Debug.isActive())
        e.printStackTrace(Debug.getPrintStream());

      InstrumentationEvent event = InstrumentationEventFactory.getEvent(InstrumentationEventIDs.TRAP_SEND_ERROR);
      event.setSubComponent(getComponentName());
      event.setDetails("Unable to send trap: " + notification.getMessage() + "; " + e.getMessage());
      LogEventDispatcher.getInstance().fireLogEvent(event);
    }
  }

  private boolean register(int listenPort) throws InstrumentationException {
    return sendMessage(new RegistrationMessage(domainName, resourceType, listenPort));
  }

  private boolean sendTrap(String trapType, String message, long sequenceNumber, long timeStamp) throws InstrumentationException {
    boolean isSent = false;
    // A notification stamped 5,000 ms after startTime gives an uptime of 500.
    long sysUpTime = (timeStamp - startTime) / 10; // convert to hundredths of a second

    if (isRunning) {
      // Sequence 7 with text "disk full" becomes "Message(7): disk full"; sequence 0 or below
      // leaves the text unprefixed.
      if (sequenceNumber > 0) {
        message = "Message(" + sequenceNumber + "): " + message;
      }

      isSent = sendMessage(new TrapMessage(domainName, resourceType, trapType, message, sysUpTime));
    }

    return isSent;
  }

  /**
   * Synchronized so registrations from the handler thread and traps from notification threads
   * never share a connection or race on isIServerReady. Each message uses its own connection to
   * localhost on registrationPort: one serialized object is written and one boolean reply is read.
   */
  private synchronized boolean sendMessage(InstrumentationMessage message) throws InstrumentationException {
    boolean sentOK = false;
    Socket socket = null;
    ObjectOutputStream outputStream = null;
    ObjectInputStream inputStream = null;

    if (!isIServerReady) {
      if (Debug.isActive())
        Debug.println("Warning: Instrumentation Server is not running...");

      return false;
    }

    try {
      if (Debug.isActive())
        Debug.println("Attempting to connect to localhost:" + registrationPort);

      // A new SocketFactory is built from the configurator on every send.
      SocketFactory socketFactory = SocketFactory.createFromConfigurator(configurator);

      socket = socketFactory.createSocket("localhost", registrationPort);

      // Send the message to iserver
      outputStream = new ObjectOutputStream(socket.getOutputStream());
      outputStream.writeObject(message);

      // get the result back from it
      inputStream = new ObjectInputStream(socket.getInputStream());
      // The server's boolean reply becomes this method's result, so a delivered message can still
      // return false.
      sentOK = inputStream.readBoolean();
      inputStream.close();

      if (Debug.isActive())
        Debug.println("Message has been successfuly sent: " + sentOK);
    } catch (SocketException e) {
      // Clearing readiness makes later sends return false at once until the handler thread
      // registers again.
      isIServerReady = false;
      throw new InstrumentationException(e);
    } catch (GeneralSecurityException e) {
      isIServerReady = false;
      throw new InstrumentationException(e);
    } catch (IOException e) {
      isIServerReady = false;
      throw new InstrumentationException(e);
    } finally {
      // Closing the socket also closes its streams; a close failure is ignored so it cannot hide
      // the result or the exception already thrown.
      if (socket != null)
        try {
          socket.close();
        } catch (IOException ioe) {
        }
    }

    return sentOK;
  }

  /**
   * Background thread that keeps the resource registered. Its first pass makes up to 3 attempts,
   * and each later pass every 30 seconds makes a single attempt. An interrupt during the 30-second
   * wait clears isRunning and ends the thread.
   */
  private class ConnectionHandler extends Thread {

    public void run() {

      int numTrials = 3;
      int pingFrequency = 30000;

      while (true) { // we'll use this infinite loop to retry connection periodically
                     // we'll do only the number of specified trials for the first loop
        // but for all subsequent loops, we'll do only 1 try just to check the availability
        // of the iserver

        isRunning = true; // want to be treated as running even when iserver is not available

        try {
          // A failed pass is logged as a CONNECTION_ERROR event and the loop continues to the next
          // wait.
          registerResource(numTrials);
        } catch (InstrumentationException e) {
          InstrumentationEvent error = InstrumentationEventFactory.getEvent(InstrumentationEventIDs.CONNECTION_ERROR);
          error.setDetails(e.getMessage());
          LogEventDispatcher.getInstance().fireLogEvent(error);
        }

        try {
          if (Debug.isActive())
            Debug.println("Wait 30 seconds, then ping again..");

          Thread.currentThread().sleep(pingFrequency);
        } catch (InterruptedException inte) {
          isRunning = false;
          return;
        }

        // Only the first pass gets the full retry count; later passes are single availability
        // checks.
        numTrials = 1;
      }
    }

    /**
     * Returns true or throws, never false. Failed attempts that throw are separated by 5-second
     * pauses, with none after the last attempt. For example, with 3 attempts all failing: try,
     * wait, try, wait, try, then throw with the last error. A false reply without an exception is
     * retried at once with no pause.
     */
    private boolean registerResource(int maxTrials) throws InstrumentationException {
      boolean registeredOK = false;
      int trial = 0;
      Exception error = null;

      while (!registeredOK && (trial < maxTrials)) {
        ++trial;

        // very important to set this variable to true
        // so that the rest of the app assumes so
        isIServerReady = true;
        try {
          registeredOK = register(listenPort);
        } catch (InstrumentationException e) {
          if (Debug.isActive())
            Debug.println(Thread.currentThread() + ": Failed to connect to the iserver");

          error = e;

          if (trial < maxTrials) {
            try {
              Thread.currentThread().sleep(5000);
            } catch (InterruptedException ie) {
              // Restoring the interrupt flag makes the remaining pauses end at once and the
              // 30-second sleep in run throw, which ends the thread.
              Thread.currentThread().interrupt();
            }
          }
        }
      }

      if (!registeredOK) {
        // After all attempts fail, traps are refused until a later pass registers successfully.
        isIServerReady = false;
        throw new InstrumentationException("Unable to connect to the Instrumentation Server.", error);
      }

      // iserver is ready, change its state
      isIServerReady = true;
      return registeredOK;
    }

  }
}
