/*
 * Sends stop requests to local servers and, on the server side, decides whether an incoming
 * command should end the process. sendRequest connects to the loopback address through the given
 * socket factory and writes "stop" in a wire format chosen by serverType. sendLogServerRequest
 * instead fires a stop log event through the log event dispatcher, using a writer from
 * ShutdownWriter. Both senders finish with System.exit, so nothing placed after a call to them
 * runs. The two handleRequest methods exit the JVM only for a stop command from the local host.
 * localhostAddr, resolved once at class load, is shared by the sending and checking code.
 */
package zenvatia.util.shutdown;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.authserver.RuntimeAPIDomainMapper;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEvent;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.IDomainMapper;
import zenvatia.util.io.rpc.INodeFactory;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.io.rpc.fope.NodeFactory;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializedOutputStream;
import zenvatia.util.version.ClearTrustComponent;

/**
 * Sends and handles shutdown requests for the servers.
 *
 */
public class ShutdownHelper
{
    /** command to stop server */
    public static final String STOP     = "stop";

    /** localhost IP address */
    public static final String LOCALHOST = "127.0.0.1";
    /**
     * Set once by the static block below; it stays null if the lookup throws.
     */
    private static InetAddress localhostAddr = null;

    static {
        // get localhost IP address so we have a copy of it
        try {
            // A literal IPv4 address is parsed directly, so this needs no name lookup.
            localhostAddr = InetAddress.getByName(LOCALHOST);
        } catch (UnknownHostException uhe) {
            // do nothing
        }
    }



/* ---------------------------------------------------------------------------------------------------------- */

    /**
     * Sends a stop request to the server of the given type on the local host, then exits.
     *
     * @param  serverType
     * @param  socketFactory
     * @param  port
     */
    public static void sendRequest(int serverType, SocketFactory socketFactory, int port)
    {
        // Any exception from the product-name lookup prints a message and exits with status 1,
        // before port and factory are checked.
        try {
            String productName = ClearTrustComponent.getInstance(serverType).getComponentName();
            System.out.print("Shutting down " + productName + " on port " + port + " ... ");
        } catch (Exception e) {
            System.out.println("failed due to internal error");
            e.printStackTrace(Debug.getPrintStream());
            System.exit(1);
        }

        // Checked only after the "Shutting down" text is printed, so port 0 prints that text and
        // then throws instead of printing "done."
        if (port < 1 || socketFactory == null) {
            throw new IllegalArgumentException();
        }

        Socket socket = null;
        try {
            // Any connection failure exits with status 1, so socket is non-null in the code that
            // follows.
            socket = socketFactory.createSocket(localhostAddr, port);
        } catch (Exception e) {
            System.out.println("failed to connect (server not running?)");
            System.exit(1);
        }

        try {
            // serverType picks the format the server expects: 0 is plain UTF-8 text, 1 a remote
            // "stop" procedure call, 2 the length-prefixed serialized-stream format, 3 a
            // Java-serialized String. Any other value sends nothing but still closes the socket
            // and reports done.
            if (serverType == 0)  {
                BufferedWriter output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                output.write(STOP);
                output.flush();
            }
            else if (serverType == 1) {    
                StreamBundle myTransportStreamBundle = new StreamBundle(socket);
                // The RPC call is made over this mux bundle, which is closed after the call.
                StreamBundle muxStreamBundle = MuxTransportManager.openMuxStreamBundle(myTransportStreamBundle, 1L);

                INodeFactory   nodeFactory = new NodeFactory();
                IDomainMapper  domainMapper = new RuntimeAPIDomainMapper(nodeFactory);
                RPCManager     myRPCManager = new RPCManager(domainMapper, nodeFactory);    

                // pass an empty Map as the only argument
                Object[] args = {new HashMap()};
                myRPCManager.invokeRemoteProcedure("stop", args, muxStreamBundle);
                muxStreamBundle.close();
            }
            else if (serverType == 2) {
                // initialize output streams
                ISerializedOutputStream output = new SerializedOutputStream(new BufferedOutputStream(socket.getOutputStream(), 5140));
    
                // Each string is a 4-byte length plus UTF-8 bytes, and a null string or object is
                // written as length 0. The bytes are therefore 4,"stop", then three zero ints,
                // then 4,":EOC".
                output.writeString(STOP);
                output.writeString( null );
                output.writeObject( null );
                output.writeObject( null );
    
                // end of conversation marker
                output.writeString(":EOC");

                // The output is buffered (5140 bytes), so without this flush the request could
                // still be in the buffer when the socket closes.
                output.flush();
            }
            else if (serverType == 3) {
                ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
                output.writeObject(STOP);
                output.flush();
            }

            // Any exception while sending is swallowed, so the method still prints "done." and
            // exits with status 0 even when delivery failed.
            socket.close();

        } catch (Exception e) {
            // errors while sending are ignored
        }

        System.out.println("done.");
        System.exit(0);
    }


/* ---------------------------------------------------------------------------------------------------------- */

    public static void sendLogServerRequest(Configurator configurator)
    {
        try {
            // initialize the connection to the log server, for shutdown purposes.  This is used *only* for 
            // shutting down the log server

            System.out.println("Starting logs:");
 
            // Must run before getInstance and addLogEventListener below.
            LogEventDispatcher.initializeEventDispatcher( 20 );    

            Log4JWriter log4jWriter = ShutdownWriter.getWriterForShutdown(configurator);
            LogEventDispatcher dispatcher = LogEventDispatcher.getInstance();
            dispatcher.addLogEventListener(log4jWriter);

            // Read only for the progress message; ShutdownWriter reads the same property with the
            // same default to pick the destination port.
            int logServerPort = configurator.getIntProperty("cleartrust.lserver.log.listen_port", 5610);
            String productName = ClearTrustComponent.getInstance(ClearTrustComponent.LSERVER).getComponentName();
            System.out.println("Shutting down " + productName + " on port " + logServerPort + " ... ");
            
            // The event carries a single data item, "stop", at log level LOG_LEVEL_ERROR.
            class ShutdownLogEvent extends LogEvent
            {
                /**
                 * A fresh Object is passed to the superclass constructor as the event's source.
                 */
                public ShutdownLogEvent() {
                    super(new Object());
                }
                
                public int getLogLevel()
                {
                    return LOG_LEVEL_ERROR;
                }


                /**
                 * Builds a new one-element list on each call, so every caller gets its own
                 * iterator over "stop".
                 */
                public Iterator getLoggingData()
                {
                    List loggingData = new LinkedList();
                    loggingData.add("stop");
                    return loggingData.iterator();
                }
            }

            ShutdownLogEvent event = new ShutdownLogEvent();
            dispatcher.fireLogEvent(event);
            
            // Waits 5000 ms between firing the event and the System.exit below.
            Thread.sleep(5000L);
        }
        catch (Exception e) 
        {
            // Any failure in setup, firing or the sleep is reported as a connection failure and
            // exits with status 1.
            System.out.println("failed to connect (server not running?)");
            System.exit(1);
        }

        System.out.println("done.");
        System.exit(0);
    }


/* ---------------------------------------------------------------------------------------------------------- */

    /**
     * Exits if the command is a stop request from the local host.
     *
     * @param  command
     * @param  clientIP
     */
    public static void handleRequest(String command, String clientIP)
    {
        // A null command is ignored without logging.
        if (command == null) {
            return;
        }

        // Case-insensitive, so "STOP" or "Stop" also match.
        if (command.equalsIgnoreCase(STOP))
        {
            if (clientIP != null && LOCALHOST.equals(clientIP)) {
                System.out.println("Received valid shutdown request.");
                System.exit(0);
            }
            else {
                if (Debug.isActive()) {
                    Debug.println("Invalid shutdown request from " + clientIP + " ignored.");
                }
            }
        }
    }

    /**
     * Exits if the command is a stop request received on a socket from the local host.
     *
     * @param  command
     * @param  socket
     */
    public static void handleRequest(String command, Socket socket)
    {
        if (command == null || socket == null) {
            return;
        }

        if (command.equalsIgnoreCase(STOP))
        {
            if (localhostAddr.equals(socket.getInetAddress()) || socket.getInetAddress().equals(socket.getLocalAddress())) {
                System.out.println("Received valid shutdown request.");
                System.exit(0);
            }
            else {
                if (Debug.isActive()) {
                    Debug.println("Invalid shutdown request from " + socket.getInetAddress() + " ignored.");
                }
            }
        }
    }

    /**
     * Checks if the server was requested to be shutdown
     *
     * @param  args
     */
    public static boolean containsStopArgument(String[] args) 
    {
        // Only the first argument is checked, case-insensitively; a null or empty array gives
        // false.
        if (args != null && args.length > 0 && ShutdownHelper.STOP.equalsIgnoreCase(args[0])) {
            return true;
        }
        else return false;
    }


}
