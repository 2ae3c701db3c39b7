package zenvatia.logserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.debug.Debug;
import zenvatia.util.log4j.SocketNode;
import zenvatia.util.net.SocketFactory;

public class TcpServer extends Thread {

    private SocketFactory socketFactory = null;
    private ServerSocket serverSocket = null;
    private int port = 0;
    private InetAddress bindInterface = null;
    private int logBacklogSize = 0;
    private int logBacklogRestartSize = 0;
    private Logger logger = null;
    private Hierarchy hierarchy = null;
    private LogEventQueueDispatcher logEventQueue = null;
    private int socketNodeID = 0;

    public TcpServer(InetAddress bindInterface,
                     int port,
                     Logger logger,
                     int logBacklogSize,
                     int logBacklogRestartSize) {

        super("TcpServer");
        this.bindInterface = bindInterface;
        this.port = port;
        this.logger = logger;
        this.logBacklogSize = logBacklogSize;
        this.logBacklogRestartSize = logBacklogRestartSize;
        this.hierarchy = new Hierarchy(logger);
    }

    public void run() {
        Thread loggingClient;
        // Set up the event queue and server socket
        initializeServer();
        // Accept client connections
        while (true) {

            // If size exceeds backlog size, fail over
            // for now, just sleep for a sec
            if(logEventQueue.getSize() > logBacklogSize) {
                Debug.println("Server in failover mode. Waiting for queue to be reduced to "
                                + logBacklogRestartSize);
                while(logEventQueue.getSize() > logBacklogRestartSize) {
                    try {
                        Thread.sleep(1000);
                    }catch (Exception e) {}
                }
                Debug.println("Exiting failover mode.");
            }
            try {
                Debug.println("Listening for client connection ...");
                Socket socket = serverSocket.accept();
                Debug.println("Creating connection for client: " + socket.getInetAddress().getHostAddress());
                loggingClient = new Thread(new SocketNode(socket,
                                                          hierarchy,
                                                          logEventQueue,
                                                          logBacklogSize));

                // Give the SocketNode thread a really useful name
                loggingClient.setName("SocketNode-" + socketNodeID++);

                // Start the SocketNode thread
                loggingClient.start();

            } catch (IOException e) {
                if(Debug.isActive()) {
                    Debug.println("Error accepting client connections.");
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void initializeServer () {
        // Create the logEventQueue
        logEventQueue = new LogEventQueueDispatcher(hierarchy);

        // Create the server socket
        try {
            // Create a socket factory for the server socket
            socketFactory = SocketFactory.createFromDescriptor(
                                new ConnectionDescriptor("localhost",
                                                         port,
                                                         ConnectionDescriptor.SSL_ANON));

            // If the user didn't specify a bind interface, create a server socket and
            // bind it to the default network interface.  Otherwise, create a new
            // server socket and bind it to the user-specified bind address
            if(bindInterface == null)
                serverSocket = socketFactory.createServerSocket(port);
            else
                serverSocket = socketFactory.createServerSocket(port, 50, bindInterface);
        }
        catch (IOException e) {
            System.out.println("Could not create server socket." + e);
            System.exit(-1);
        }

        // Add a shutdown hook which shuts down the server in an orderly manner
        Runtime.getRuntime().addShutdownHook(
            new ServerShutdownHook(logEventQueue, serverSocket));
    }

}
