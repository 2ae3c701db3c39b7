package zenvatia.util.log4j;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

/**
 * A <code>SSLSocketAppender</code> sends serialized
 * <code>LoggingEvent</code>s to the log server over an anonymous
 * SSL socket, where a <code>SocketNode</code> reads them.  While the
 * log server cannot be reached, the <code>LogEventDispatcher</code>
 * is put in failover state, so that the failover appender takes the
 * events, and a connector thread tries to reconnect after every
 * reconnection delay.
 */
public class SSLSocketAppender extends AppenderSkeleton {
    /** The default reconnection delay in milliseconds. */
    public static final int DEFAULT_RECONNECTION_DELAY = 30000;

    private String remoteHost;
    private int port;
    private Appender failoverAppender;
    private int reconnectionDelay = DEFAULT_RECONNECTION_DELAY;
    private Socket socket;
    private ObjectOutputStream oos;
    private Connector connector;

    /**
     * Creates a <code>SSLSocketAppender</code> and connects it to the log server.
     * @param remoteHost The host of the log server.
     * @param port The port the log server listens on.
     * @param failoverAppender The appender that takes the events while the log
     * server is away, or <code>null</code>; without it a failed connect throws an
     * <code>IllegalStateException</code>.
     */
    public SSLSocketAppender(String remoteHost, int port, Appender failoverAppender) {
        this.remoteHost = remoteHost;
        this.port = port;
        this.failoverAppender = failoverAppender;
        if (!connect()) {
            if (failoverAppender == null)
                throw new IllegalStateException("Could not connect to log server at " + remoteHost + ":" + port);
            report("Could not connect to");
            startConnector();
        }
    }

    public Appender getFailoverAppender() {
        return failoverAppender;
    }

    /**
     * Sets the time in milliseconds between two connection attempts.  Zero
     * means that no further attempt is made.
     */
    public synchronized void setReconnectionDelay(int reconnectionDelay) {
        this.reconnectionDelay = reconnectionDelay;
        // wake a waiting connector so that the new delay applies
        notifyAll();
    }

    public boolean requiresLayout() {
        return false;
    }

    protected void append(LoggingEvent event) {
        if (oos == null) {
            if (failoverAppender != null)
                failoverAppender.doAppend(event);
            return;
        }
        try {
            oos.writeObject(event);
            oos.flush();
            // forget the written objects, so the stream does not keep every event
            oos.reset();
        } catch (IOException e) {
            report("Lost connection to");
            closeSocket();
            // the failover appender, attached to the same logger after this one, takes the event
            LogEventDispatcher.setFailingOver(true);
            startConnector();
        }
    }

    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        closeSocket();
        notifyAll();
    }

    /**
     * Opens the socket and the event stream.  On failure the dispatcher is put
     * in failover state, on success it is taken out of it.
     * @return <code>true</code> if connected.
     */
    private boolean connect() {
        Socket newSocket = null;
        try {
            SocketFactory socketFactory = SocketFactory.createFromDescriptor(
                new ConnectionDescriptor(remoteHost, port, ConnectionDescriptor.SSL_ANON));
            newSocket = socketFactory.createSocket(remoteHost, port);
            ObjectOutputStream newStream = new ObjectOutputStream(newSocket.getOutputStream());
            newStream.flush();
            synchronized (this) {
                if (closed) {
                    newSocket.close();
                    return true;
                }
                socket = newSocket;
                oos = newStream;
                connector = null;
            }
            LogEventDispatcher.setFailingOver(false);
            return true;
        } catch (IOException e) {
            if (Debug.isActive())
                Debug.println("Could not connect to log server at " + remoteHost + ":" + port + ": " + e);
            try {
                if (newSocket != null)
                    newSocket.close();
            } catch (IOException ce) {
                Debug.println("Could not close socket: " + ce);
            }
            LogEventDispatcher.setFailingOver(true);
            return false;
        }
    }

    private void report(String problem) {
        LogLog.error(problem + " log server at " + remoteHost + ":" + port
                     + (failoverAppender != null ? ", logging locally until it is back." : "."));
    }

    private synchronized void startConnector() {
        if (connector == null && !closed) {
            connector = new Connector();
            connector.start();
        }
    }

    private synchronized void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Debug.println("Could not close socket: " + e);
        }
        socket = null;
        oos = null;
    }

    /**
     * Tries to reconnect after every reconnection delay until it succeeds or
     * the appender is closed.
     */
    class Connector extends Thread {
        Connector() {
            super("SSLSocketAppender-Connector");
            setDaemon(true);
        }

        public void run() {
            while (true) {
                synchronized (SSLSocketAppender.this) {
                    try {
                        if (!closed)
                            SSLSocketAppender.this.wait(reconnectionDelay);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (closed)
                        return;
                }
                if (connect())
                    return;
            }
        }
    }
}
