/*
 * Accepts TCP connections on a server socket and answers line-based list requests with server
 * entries drawn from the shared Auth list. run() accepts each socket on this thread and hands it
 * to a ClientConnection that runs on its own thread inside one thread group. That connection reads
 * a function line ("LR" or "LRC"), after which listRequest reads a count line and replies with a
 * size line followed by one address:port or address:port:class line per server. Choosing servers,
 * broadcasting the hook event, writing the reply and notifying the ping signaler all happen while
 * holding the Auth list's monitor. start() must be called after construction, and connection IDs
 * are tracked in currentConnections only when instrumentation is enabled.
 */
package zenvatia.dispatcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherEventFactory;
import zenvatia.logging.dispatch.DispatcherLogEvent;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.DispatcherHookEvent;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.net.InetNetworkAddress;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.shutdown.ShutdownHelper;

/**
 * Takes incoming Auth list TCP requests and answers them
 * from the Auth list.
 */
class AuthListRequestHandler extends Thread {
    
    // Request function names.
    private static final String LIST_REQUEST = "LR";
    /**
     * The class variant appends each server's location class as a third colon-separated field.
     */
    private static final String LIST_REQUEST_CLASS = "LRC";

    
    /**
     * Every reply is built while holding this set's monitor, so the servers picked and the lines
     * written come from one consistent view of the list.
     */
    private Set myAuthList;
    
    /**
     * Bound once in the constructor and used only by the accept loop in run().
     */
    private ServerSocket myServerSocket;
    
    /**
     * Only the accept thread increments this, so connection threads are named ClientConnection-1,
     * ClientConnection-2 and so on without any locking.
     */
    private int lastConnectionID;
    
    private ThreadGroup myThreadGroup;
    
    /**
     * When true, log strings show "hostname/ip" (which may cost a reverse lookup), and replies
     * give the stored host string instead of a resolved IP for servers without an export address.
     */
    private boolean sendHostname = false;
    
    private boolean isRunning = true;
    
    /**
     * Passed to the socket factory as the backlog for pending connections.
     */
    private int backLog = 50;  
    
    /**
     * Holds the connection IDs of open connections and is guarded by synchronizing on the list
     * itself; it is filled only under instrumentation.
     */
    private List currentConnections = new ArrayList();
    
    // Only set when instrumentation is enabled.
    private static AuthListRequestHandler handle = null;
    
    /**
     * Constructs this AuthListRequestHandler, which receives TCP-based list
     * requests.
     * You must call start() in order to start this AuthListRequestHandler's processing.
     * 
     * @param multiHomeAddress the local IP address to bind the requestHandle's ServerSocket to.  Can be null.
     * @param theListenPort the port on which to listen for list requests.
     * @param theAuthList the Auth list to draw servers from.
     * @param sendHostname whether to send the hostname of the server.
     * @param socketFactory the factory creating the server socket.
     * 
     * @throws IOException if the port is unavailable.
     */
    AuthListRequestHandler(InetAddress multiHomeAddress, int theListenPort,
    		Set theAuthList, boolean sendHostname, SocketFactory socketFactory) 
            throws IOException {
        super("AuthListRequestHandler");
        
        myAuthList = theAuthList;
        // The socket is created here, so a busy port fails the constructor with IOException before
        // any thread exists.
        myServerSocket = socketFactory.createServerSocket(theListenPort,backLog,multiHomeAddress);
        this.sendHostname = sendHostname;
        myThreadGroup = new ThreadGroup("AuthListRequestConnections");
        
        // Each instance built with instrumentation on overwrites the static handle, so the last
        // one constructed is the one returned.
        if (InstrumentationConfiguration.
            isInstrumentationEnabled()) {
            
            handle = this;
        }
    }
    
    /**
     * Returns the handle of this object.  Instrumentation only.
     * @return the handle of this object, or null if not in instrumentation mode.
     */
    public static AuthListRequestHandler getHandle() {
        return handle;
    }
    
    /**
     * Returns the live list rather than a snapshot, so callers should synchronize on it while
     * iterating, as run() and the connection cleanup do.
     */
    public List getCurrentConnections() {
        return currentConnections;
    }
    
    /**
     * Accepts TCP connections, handling each list request connection in its own thread.
     */
    public void run() {
        // The loop survives any failure in a single accept or setup: the error is logged and the
        // next accept is attempted.
        while (isRunning) {
            Socket aClientSocket = null;
            try {
                aClientSocket = myServerSocket.accept();
                if (Debug.isActive()) {
                	String clientString = null;
                	if (sendHostname) {
    					// The host name lookup only runs when debug output is active, so it adds
    					// no cost otherwise.
    					clientString = new StringBuffer().append
                            ( aClientSocket.getInetAddress().
                            getHostName() ).append("/").append (
                               aClientSocket.getInetAddress().
                               getHostAddress()).toString();
    				} else {
					clientString = aClientSocket.getInetAddress().
					                                getHostAddress();
    				}
                	
                    Debug.println
                        (new StringBuffer().append("\n--> " +
                                               "AuthListRequestHandler: " +
                                               "accepted connection from ").
                                               append(clientString).append(" on port ").
                                               append(myServerSocket.getLocalPort()).toString());
                }
                ClientConnection aClientConnection = 
                    new ClientConnection(aClientSocket);
                
                if (InstrumentationConfiguration.
                                isInstrumentationEnabled()) {
                    
                    // Added under the list's lock, matching the removal in ClientConnection's
                    // finally block.
                    synchronized(currentConnections) {
                        currentConnections.add
                            (InetNetworkAddress.createConnectionID
                                (aClientSocket.getInetAddress(), 
                                 aClientSocket.getPort()));
                    }
                }
                
                Thread connectionThread = new Thread(myThreadGroup,
                                                     aClientConnection,
                                                     new StringBuffer().append
                                                     ("ClientConnection-")
                                                     .append(++lastConnectionID).toString());
                connectionThread.start();
            } catch (Exception e) {
                // Closes a socket that was accepted but whose setup then failed, so it is not left
                // open.
                try {
                    if (aClientSocket != null) {
                        aClientSocket.close();
                    }
                } catch (IOException ioe) { }
                
                DispatcherLogEvent logEvent = 
                        DispatcherEventFactory.
                            getEvent(DispatcherLogEventIDs.ERROR_EVENT);
                logEvent.addParameter("description", 
                                      (new StringBuffer().append
                                      ("Error in socket accept() on port: ")
                                      .append(myServerSocket.getLocalPort()).toString()));
                logEvent.addParameter("error", e);
                
                LogEventDispatcher.getInstance().
                                            fireLogEvent(logEvent);
                
                if (Debug.isActive()) {
                    e.printStackTrace();
                }
            }
        } // while
        
    }
    
    class ClientConnection implements Runnable {
        private Socket myClientSocket = null;
        private String clientString = "";
        
        ClientConnection(Socket clientSocket) {
            myClientSocket = clientSocket;
        }
        
        /**
         * Serves any number of requests on one connection until the client closes it or an error
         * occurs; cleanup in finally always closes the streams and the socket.
         */
        public void run() {
            
            BufferedReader input = null;
            BufferedWriter output = null;
            try {
                input = new BufferedReader
                (new InputStreamReader(myClientSocket.getInputStream(), "UTF-8"));
                output = new BufferedWriter(new OutputStreamWriter(
                    myClientSocket.getOutputStream(), "UTF-8"));

                while (true) {
                    
                    // readLine returns null at end of stream, which ends the loop below.
                    String theFunction = input.readLine();
                    
                    // Every line, including the null at end of stream, is passed to the shutdown
                    // helper before it is dispatched.
                    ShutdownHelper.handleRequest(theFunction, myClientSocket);
                    
                    // One queue event is counted per non-null request line, whether or not the
                    // function is known.
                    if ((theFunction != null) && (InstrumentationConfiguration.isInstrumentationEnabled())) {
                        AuthorizationDispatcher.getHandle().addQueueEvent();
                    }
                    
                    // A null function means the client closed the connection.
                    if (theFunction == null) {
                        break;
                    // Otherwise, handle the list request.
                    } else if (theFunction.equals(LIST_REQUEST)) {
                        logListRequest(myClientSocket);
                        listRequest(input, output, myClientSocket.getInetAddress(), false);
                    } else if (theFunction.equals(LIST_REQUEST_CLASS)) {
                        logListRequest(myClientSocket);
                        listRequest(input, output, myClientSocket.getInetAddress(), true);
                    } else {
                        // An unknown function is caught by the Throwable handler below, logged,
                        // and the connection is then closed in finally.
                        throw new IllegalArgumentException
                        (new StringBuffer().append(
                                            "Unknown function requested: ").
                                            append(theFunction).toString());
                    }

                    // Flushing after each request lets the client read the reply before this loop
                    // blocks on the next readLine.
                    output.flush();
                }
                
            } catch (ThreadDeath td) {
                // ThreadDeath is rethrown so a stopped thread ends instead of being logged as an
                // error by the Throwable handler.
                throw td;
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace(Debug.getPrintStream());                
                DispatcherLogEvent logEvent =
                        DispatcherEventFactory.
                            getEvent(DispatcherLogEventIDs.ERROR_EVENT);
                logEvent.addParameter("description", "Error handling client connection");
                logEvent.addParameter("error", uee);
                
                LogEventDispatcher.getInstance().
                                        fireLogEvent(logEvent);
                throw new RuntimeException("Critical failure in the JVM " +
                                           "- UTF-8 encoding is not present.");
            } catch (SocketException se) {
                // Socket errors such as a reset by the client are printed only in debug mode and
                // never fired as log events.
                if (Debug.isActive()) {
                    se.printStackTrace(Debug.getPrintStream());                
                }
            } catch (Throwable t) {
                t.printStackTrace(Debug.getPrintStream());                
                DispatcherLogEvent logEvent =
                        DispatcherEventFactory.
                            getEvent(DispatcherLogEventIDs.ERROR_EVENT);
                logEvent.addParameter("description", "Error handling client connection");
                logEvent.addParameter("error", t);
                
                LogEventDispatcher.getInstance().
                                        fireLogEvent(logEvent);
                
            } finally {
                
                if (InstrumentationConfiguration.isInstrumentationEnabled()) {
                    // indexOf returns -1 when the ID is absent, and remove(-1) throws; the catch
                    // prints that and lets the streams still be closed.
                    synchronized(currentConnections) {
                        try {
                            currentConnections.remove(currentConnections.indexOf
                                (InetNetworkAddress.createConnectionID
                                    (myClientSocket.getInetAddress(), 
                                     myClientSocket.getPort())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Each close is in its own try so a failure in one does not skip the others; the
                // socket is closed last.
                try {
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {}
                try {
                    if (output != null)
                        output.close();
                } catch (IOException ioe) {}
                try {
                    if (myClientSocket != null)
                        myClientSocket.close();
                } catch (IOException ioe) {}
            }
        }
    }
    
    /**
     * Reads the requested count, picks up to that many servers and writes the count line plus one
     * line per server; the caller flushes. sendClass selects the three-field line format.
     */
    private void listRequest(BufferedReader theInput, BufferedWriter theOutput, InetAddress clientIP, boolean sendClass) 
    	throws IOException, ConfigurationException, HookListenerException {
        // A missing or non-numeric count line throws, which ends the connection. It is read
        // before the list lock is taken, so a client that stalls here holds no lock.
        final int theMaxAuthServers = Integer.
            parseInt(theInput.readLine());

        synchronized(myAuthList) {
            // Re-entering the same monitor in validateAuthServers is allowed, since Java monitors
            // are reentrant.
            Set theValidServers = validateAuthServers(theMaxAuthServers);
            StringBuffer validServerBuffer = new StringBuffer(512);
            
            // The cast holds because validateAuthServers always builds a HashSet; listeners see
            // the chosen servers before any reply is written.
            PrivateHookManager.getInstance().broadcastEvent(new DispatcherHookEvent
            		((HashSet) theValidServers, clientIP, (sendClass ? "DISPATCHER_LISTREQUESTCLASS" :
            			"DISPATCHER_LISTREQUEST")));
            
            // Only entries with a non-null address are counted, so the count matches the lines
            // sent; for example, three servers picked where one IP lookup fails gives "2" followed
            // by two lines.
            int theSize = 0;
            Iterator authIterator = theValidServers.iterator();
            while (authIterator.hasNext()) {
                AuthServerDetails aDetail = (AuthServerDetails) authIterator.next();
                String addr = null;
                // An export address takes precedence over both the host string and the resolved
                // IP.
                if (aDetail.hasExportAddress()) {
                    addr = aDetail.getExportAddress();
                } else {
                	if (sendHostname) {
                		addr = aDetail.getHostName();                
                	} else {
                		addr = aDetail.getIPAddress();
                	}
                }
                
                if (addr != null) {
                    theSize++;
	                // For a server at host port 4000 with class cls this writes "host:4000:cls";
	                // the other branch writes "host:4000".
	                if (sendClass) {
	                    validServerBuffer.append
	                        (new StringBuffer().append(addr).
	                                append(":").append(aDetail.getPort()).append(":").
	                                append(aDetail.getLocationClass()).toString());
	                    
	                    validServerBuffer.append("\n");
	                }
	                else {
	                    validServerBuffer.append
	                        (new StringBuffer().append(addr).
	                                append(":").append(aDetail.getPort()).toString());
	                    
	                    validServerBuffer.append("\n");
	                }
                }
            }
            
            
            // The count goes out before the lines, so a client can read exactly that many entries
            // after it.
            theOutput.write(String.valueOf(theSize));
            theOutput.write("\n");
            theOutput.write(validServerBuffer.toString());
            
			// Wakes one thread waiting on the ping signaler after each reply, while the list lock
			// is still held.
			synchronized ( AuthListMaintainer.PING_SIGNALER ) {
				AuthListMaintainer.PING_SIGNALER.notify();
			}
        } // synch
    }

    
    /**
     * Collects up to the given number of servers from the Auth list.
     * 
     * @param theMaxAuthServers the maximum number of servers to return
     * @return a set of at most theMaxAuthServers AuthServerDetails
     * 
     * @see AuthServerDetails
     */
    private Set validateAuthServers(int theMaxAuthServers) throws IOException {
        // The picks come from myAuthList's own iteration order, so the same servers lead every
        // reply until the list changes.
        final Set theValidServers = new HashSet();
        synchronized(myAuthList) {
            // The cap is clamped to the list size: 10 requested from a list of 4 gives 4, while 0
            // or a negative count adds nothing, so the reply is just "0".
            theMaxAuthServers = Math.min(theMaxAuthServers, myAuthList.size());
            
            Iterator it = myAuthList.iterator();
            while (it.hasNext() && (theValidServers.size() < theMaxAuthServers)) {
                AuthServerDetails aDetail = (AuthServerDetails) it.next();
                
                theValidServers.add(aDetail);
            }
        }
        return theValidServers;
    }
    
    /**
     * Logs a list request.
     * 
     * @param aClientSocket the client socket which requested the list.
     */
    private void logListRequest(Socket aClientSocket) {
        // The remote port is read but only the host appears in the logged client string.
        InetAddress theClientHost = aClientSocket.getInetAddress();
        int thePort = aClientSocket.getPort();
        
        String clientString = null;
        
        if (sendHostname) {
			clientString = new StringBuffer().append
                            (theClientHost.getHostName()).append("/").append (
                               theClientHost.getHostAddress()).toString();
		} else {
			clientString = theClientHost.getHostAddress();
		}
                           
        DispatcherLogEvent logEvent = 
            DispatcherEventFactory.getEvent(DispatcherLogEventIDs.LIST_REQUEST_EVENT);
        // The description carries the same "hostname/ip" or IP form used in the debug output.
        logEvent.setDescription(new StringBuffer().append("Client = ").append(clientString).toString());
        
        LogEventDispatcher.getInstance().
                                    fireLogEvent(logEvent);
    }
    
    /**
     * newLine writes the platform line separator, unlike the literal "\n" that listRequest writes.
     */
    private void writeLine(BufferedWriter theOutput, String aString) throws IOException {
        theOutput.write(aString, 0, aString.length());
        theOutput.newLine();
    }
}
