package zenvatia.util.log4j;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

import zenvatia.logserver.LogEventQueueDispatcher;
import zenvatia.util.debug.Debug;
import zenvatia.util.shutdown.ShutdownHelper;

/**
 * A <code>SocketNode</code> is a representation of a
 * server-side connection to a client.  This object
 * is kept open to allow the client to make continual
 * logging requests.  This service reads incoming logging
 * events and reroutes them, based on log-level, to the
 * server-side <code>Logger</code> for output.
 */
public class SocketNode implements Runnable {
    /**
     * These are exact class names allowed during deserialization; any other class aborts the
     * connection. Number and Priority are needed because the superclass descriptors of Integer and
     * friends and of Level are resolved as well. Any new field type in serialized events must be
     * added here.
     */
    private static final Set ACCEPTED_CLASSES = new HashSet(Arrays.asList(new String[] {
        "org.apache.log4j.spi.LoggingEvent",
        "org.apache.log4j.spi.LocationInfo",
        "org.apache.log4j.spi.ThrowableInformation",
        "org.apache.log4j.Level",
        "org.apache.log4j.Priority",
        "java.util.Hashtable",
        "java.lang.String",
        "[Ljava.lang.String;",
        "java.lang.Number",
        "java.lang.Boolean",
        "java.lang.Character",
        "java.lang.Byte",
        "java.lang.Short",
        "java.lang.Integer",
        "java.lang.Long",
        "java.lang.Float",
        "java.lang.Double"
    }));

    private LoggerRepository hierarchy;
    private Socket socket;
    private ObjectInputStream ois;
    private LogEventQueueDispatcher logEventQueue;
    private int logBacklogSize;
    
    public SocketNode(Socket socket, LoggerRepository hierarchy, LogEventQueueDispatcher logEventQueue, int logBacklogSize) {
        this.socket = socket;
        this.hierarchy = hierarchy;
        this.logEventQueue = logEventQueue;
        this.logBacklogSize = logBacklogSize;
    }
    
    /*
     * we wait for a log event from the client, we resolve the log level
     * and if it passes muster, we pass the event on to the specified logger.
     */
    public void run() {
        LoggingEvent event;
        Logger remoteLogger;

        try {
          // The ObjectInputStream constructor reads the stream header, so a client that sends
          // nothing blocks this thread here.
          ois = openEventStream(new BufferedInputStream(socket.getInputStream()));
        } catch(Exception e) {
          Debug.println("*", "Could not open ObjectInputStream to "+socket, e);
          try { socket.close(); } catch (Exception ce) { Debug.println("Could not close socket: "+ce); }
          return;
        }
                
        try {
            // The loop ends only through an exception, such as EOFException when the client
            // closes, or by exceeding the backlog. Both paths close the socket in finally.
            while (true) {
                event = (LoggingEvent) ois.readObject();
                String loggerName = event.getLoggerName();
            
                // This runs for every event, before the level filter is applied.
                ShutdownHelper.handleRequest(loggerName, socket);
                
                // get a logger from the hierarchy. The name of the logger is taken to be
                // the name contained in the event.           
                remoteLogger   = hierarchy.getLogger(loggerName);
            
                // apply the logger-level filter
                if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
                    // The event is queued before the size check, so the queue can exceed
                    // logBacklogSize. With a limit of 100, the connection is dropped once the size
                    // reaches 101.
                    logEventQueue.queueObject(event);
                    // test to see if we've exceeded our maximum backlog
                    if (logEventQueue.getSize() > logBacklogSize) {
                        if (Debug.isActive()) Debug.println("Exceeded log queue backlog size of " + logBacklogSize + ". Dropping client connection." );
                        return;
                    }
                    
                }
            }
        } catch (Exception e) {
            Debug.println("Caught "+e);
            return;
        } finally {
            Debug.println("Closing connection and exiting client thread.");
            try { if (socket != null) socket.close(); } catch (Exception e) { Debug.println("Could not close socket: "+e); }
            try { if (ois != null) ois.close(); } catch (Exception e) { Debug.println("Could not close connection: "+e); }
            socket = null;
            ois = null;
        }
    }

    private static ObjectInputStream openEventStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Rejecting in resolveClass stops deserialization before any instance of the class
                // is created.
                if (!ACCEPTED_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in logging event stream");
                }
                return super.resolveClass(desc);
            }

            // Proxy classes are never accepted, whatever their interfaces.
            protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in logging event stream");
            }
        };
    }

}
