package zenvatia.authserver;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLPeerUnverifiedException;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportListener;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.net.HostNameVerifier;
import zenvatia.util.net.SocketFactory;

/**
 * Class TcpServer is a Tcp/Ip based server.
 * Accept Connections, wraps them into MuxTransportManagers, and feeds resultant
 * streams to a MuxRequestThreadPool to be handled.
 */
public class TcpServer {
    /**
     * Accept waits at most this many milliseconds, so the accept loop re-checks isRunning at least
     * every 10 seconds; shutdown() also sleeps this long.
     */
    private static int SERVER_SOCKET_TIMEOUT = 10000;
    private static final int AUTH_SERVER_MUX_ID = 1;

    private ServerSocket myServerSocket;
    /**
     * Cleared only by shutdown(); the accept thread reads it once per accept or accept timeout.
     */
    private volatile boolean isRunning = true;

    /**
     * Sockets accepted and handed to a mux manager; its size is the connection count checked
     * against myMaxConnections. Every access synchronizes on the set itself.
     */
    private HashSet myActiveSockets = new HashSet();
    private int myMaxConnections;
    private RPCManager myRPCManager;
    private MuxRequestThreadPool muxRequestThreadPool;
    /**
     * Starts at the epoch, so the first time the limit is hit a warning is always logged.
     */
    private Date lastMaxLog = new Date(0);
    /**
     * Rejections since the last limit warning that were not logged themselves.
     */
    private int maxLogCount = 0;
    private int socketTimeout;
    private boolean tcpNoDelay = true;
    private boolean reuseAddr = true;
    /**
     * Static, so the verifier from the most recently constructed server is used by every accept
     * thread.
     */
    private static HostNameVerifier hostnameVerifier = null;

    private static TcpServer tcpServer = null;

    /**
     * Create a TcpServer
     *
     * @param port the port this server will listen on
     * @param bindAddress optional; if provided, bind to this address instead of all addresses
     * @param muxPoolSize the size of the thread pool to create
     * @param maxConnections the maximum number of connections to accept
     * @param timeout the socket time out
     * @param anRPCManager an RPCManager to execute the RPCCommands
     * @param socketFactory the SocketFactory
     * @param aHostNameVerifier for checking peer hostnames on SSL sockets
     *
     * @throws IOException if the server socket could not be created
     */
    public TcpServer(int port, InetAddress bindAddress, int muxPoolSize, int maxConnections,
                     int timeout, RPCManager anRPCManager, SocketFactory socketFactory,
                     HostNameVerifier aHostNameVerifier) throws IOException {

        myMaxConnections = maxConnections;
        myRPCManager = anRPCManager;
        socketTimeout = timeout;
        hostnameVerifier = aHostNameVerifier;

        // The pool is started before the accept thread, so streams from the first connection
        // already have somewhere to run.
        muxRequestThreadPool = new MuxRequestThreadPool(muxPoolSize, myRPCManager,this);
        muxRequestThreadPool.start();

        if (bindAddress == null) {
            this.myServerSocket = socketFactory.createServerSocket(port);
        } else {
            // 50 is the backlog of pending connections.
            this.myServerSocket = socketFactory.createServerSocket(port, 50, bindAddress);
        }
        this.myServerSocket.setSoTimeout(SERVER_SOCKET_TIMEOUT);

        // Connections can be accepted from here on, before the debug line and before
        // getTcpServer() returns this server.
        new ServerSocketThread().start();

        if(Debug.isActive()) {
            Debug.println("TCP: TcpServer(port = " +
                          port + ", thread pool size = " +
                          muxPoolSize + ", rpcManager = " +
                          anRPCManager + ", timeout = " + timeout +
                          " ) created");
        }

        // Static field: getTcpServer() returns the most recently constructed server, or null until
        // a constructor has finished.
        this.tcpServer = this;
    }

    /**
     * set the Sockets TcpNoDelay option (default is true)
     *  (false uses Nagle's algorithm)
     */
    public void setTcpNoDelay(boolean value) {
        this.tcpNoDelay = value;
    }

    /**
     * Returns the live set, not a copy; callers must synchronize on it while iterating.
     */
    public HashSet getActiveSockets() {
        return (myActiveSockets);
    }

    public static TcpServer getTcpServer() {
        return(tcpServer);
    }

    /**
     * Shut down server
     */
    public void shutdown() throws IOException {
        isRunning     = false;

        // Waiting one accept timeout lets the accept thread see isRunning is false and close the
        // server socket. The caller blocks about 10 seconds, and an interrupt only shortens the
        // wait.
        try { Thread.sleep(SERVER_SOCKET_TIMEOUT); } catch (InterruptedException ie) {}
        // Sockets are closed but left in the set; each MuxEventHandler removes its own socket.
        synchronized(myActiveSockets) {
            Iterator theSockets = myActiveSockets.iterator();
            while (theSockets.hasNext()) {
                try {
                    ((Socket)theSockets.next()).close();
                } catch (IOException ioe) {}
            }
        }
    }

    protected void logThrowable(Throwable throwable) {
        InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
        event.setThrowable(throwable);
        LogEventDispatcher.getInstance().fireLogEvent(event);
    }

    /**
     * Daemon thread, so it does not keep the JVM alive on its own.
     */
    private class ServerSocketThread extends Thread {
        ServerSocketThread() {
            super("TcpServer");
            setDaemon(true);
        }

        public void run() {
            try {
                while (isRunning) {
                    try {
                        //
                        //  catch any Runtime Exception - we don't want our server to die on an unhandled runtime exception
                        //
                        Socket aSocket = null;
                        try {
                            // An accept timeout raises SocketTimeoutException, an
                            // InterruptedIOException, which only loops back to test isRunning.
                            aSocket = myServerSocket.accept();

                            if (Debug.isActive()) Debug.println("\n==> TcpServer: accepted connection from " +
                                                                aSocket.getInetAddress() + " on port " +
                                                                myServerSocket.getLocalPort());
                            // Set before the peer check, so its handshake waits no longer than the
                            // read timeout for a client that sends nothing.
                            aSocket.setSoTimeout(socketTimeout);
                            // check the peer name in the cert (if the socket is SSL)
                            hostnameVerifier.verifyPeer(aSocket);

                            // Nagle setting applies only to sockets that passed the peer check.
                            aSocket.setTcpNoDelay(tcpNoDelay);
                        } catch (SSLPeerUnverifiedException spuve) {
                            // failed to verify peer host name
                            GenericLogEvent e = GenericLogEvent.getGenericLogEvent();
                            e.setLogInfo("Warning", spuve.getMessage());
                            LogEventDispatcher.getInstance().fireLogEvent(e);
                            try {
                                aSocket.close();
                            } catch(IOException ioe2) {
                            }
                            continue;
                        } catch (InterruptedIOException iie) {
                            // set socket timeout for accept occurred
                            continue;
                        } catch ( IOException ie ) {
                            Debug.println("TCP Server io exception:" + ie.getMessage());
                            if (aSocket != null) {
                                try { aSocket.close(); } catch (IOException ioe2) {}
                            }
                            continue;
                        }

                        int numConnections = 0;
                        synchronized(myActiveSockets) {
                            // The +1 counts the socket just accepted, which is not in the set yet.
                            // With a limit of 100 and 100 open, this gives 101 and the new socket
                            // is refused, so at most myMaxConnections are held.
                            numConnections = myActiveSockets.size() + 1;
                            if (Debug.isActive()) Debug.println( "==> TcpServer: there are " + numConnections + " connections open");
                            if (numConnections > myMaxConnections) {
                                // periodically send a warning to the log if we've hit the configured limit. don't send a message
                                // more than 1 per 15 seconds; but update the count of # of hits since last time and send it
                                // with the message
                                GenericLogEvent e;
                                Date now = new Date();
                                // Seconds since the last limit warning.
                                long tdiff = (now.getTime() - lastMaxLog.getTime())/1000;
                                // At most one warning per 15 seconds; rejections in between are
                                // only counted. For example, a warning at 0 s, four rejections
                                // before 15 s, then one at 20 s logs "(4 times since last
                                // message)".
                                if(tdiff > 15) {
                                    // After more than 180 seconds without a warning, the pending
                                    // count is dropped rather than reported.
                                    if(tdiff > (60 * 3)) {
                                        // if it's been more than 3 minutes since last message, reset the count
                                        maxLogCount = 0;
                                    }
                                    e = GenericLogEvent.getGenericLogEvent();
                                    String msg = "Reached configured limit of " + myMaxConnections +
                                        " clients, closing connection (" + aSocket.getInetAddress() + ")";
                                    if(maxLogCount > 0) {
                                        msg += " (" + maxLogCount + " times since last message)";
                                    }
                                    e.setLogInfo("Warning", msg);
                                    LogEventDispatcher.getInstance().fireLogEvent(e);
                                    maxLogCount = 0;
                                    lastMaxLog = now;
                                } else {
                                    // increment count of number of times we've exceeded max connections
                                    // but not sent an event to the log
                                    maxLogCount++;
                                }
                                if(Debug.isActive()) Debug.println("==> TcpServer: exceeded allowed number of open connections - " +
                                                                   "closing connection\n");
                                try {
                                    // Rejected socket is closed and nulled, so it is not handed to
                                    // a mux manager.
                                    aSocket.close();
                                } catch (IOException ioe2) {
                                }
                                aSocket = null;
                            } else if (aSocket != null) {
                                // Added under the same lock as the size check, so no other thread
                                // can change the count between the check and the add.
                                myActiveSockets.add(aSocket);
                            }
                        }
                        if (aSocket != null) {
                            try {
                                StreamBundle aBundle = new StreamBundle(aSocket);

                                // Every connection uses mux id 1.
                                MuxTransportManager manager = MuxTransportManager.getManager(aBundle, (long)AUTH_SERVER_MUX_ID);
                                // The handler removes this socket from the set when the transport
                                // fails or shuts down.
                                manager.addMuxTransportListener(new MuxEventHandler(aSocket));
                                manager.start();

                                if(Debug.isActive()) Debug.println("TCP: new Socket connection opened\n");
                            } catch (IOException e) {
                                Debug.println("Unexpected exception while starting MUX manager");
                                logThrowable(e);

                                synchronized (myActiveSockets) {
                                    // Removed so a connection whose manager never started no
                                    // longer counts toward the limit.
                                    myActiveSockets.remove(aSocket);
                                }
                                try { aSocket.close(); } catch (IOException ioe2) {}
                            }
                        }
                    //
                    //  catch any Runtime Exception - we don't want our server to die on an unhandled runtime exception
                    //
                    } catch (RuntimeException rte) {
                        // RuntimeException and Error from one connection are logged and the loop
                        // continues, so the accept thread keeps running.
                        if (Debug.isActive()) {
                            rte.printStackTrace();
                        }
                        logThrowable(rte);
                        continue;
                    } catch (Error err) {
                        //
                        // catch error also
                        //
                        if (Debug.isActive()) {
                            err.printStackTrace();
                        }
                        logThrowable(err);
                        continue;
                    }
                }
            } finally {
                // Runs however the loop ends, so the listening port is always released when this
                // thread exits.
                try {
                    Debug.println("TCPServer closing server socket!");
                    myServerSocket.close();
                } catch (IOException ioe) {}
            }
        }
    }

    /**
     * One handler per accepted socket: it sends each opened stream to the thread pool and releases
     * the socket when the transport ends.
     */
    private class MuxEventHandler implements MuxTransportListener {

        private final Socket mySocket;

        public MuxEventHandler(Socket socket) {
            this.mySocket = socket;
        }

        public void streamOpen(MuxTransportManager manager, StreamBundle bundle) {
            muxRequestThreadPool.executeMuxRequest(bundle);
        }

        public void streamClose(MuxTransportManager manager, StreamBundle bundle) {}

        public void transportFailure(MuxTransportManager manager, Exception e) {
            shutdown();
        }

        public void socketShutdown(MuxTransportManager manager) {
            shutdown();
        }

        /**
         * Can run more than once for the same socket; a second remove finds nothing, and closing
         * an already closed socket does nothing.
         */
        private void shutdown() {
            int numSockets = 0;
            synchronized(myActiveSockets) {
                myActiveSockets.remove(mySocket);
                numSockets = myActiveSockets.size();
            }
            if (Debug.isActive()) Debug.println("TcpServer: mux socket closed. Now have " + numSockets + " open sockets left.");
            try { mySocket.close(); } catch (IOException ioe2) {}
        }
    }

}
