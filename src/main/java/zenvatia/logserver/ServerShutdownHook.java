package zenvatia.logserver;

import java.net.ServerSocket;

public class ServerShutdownHook extends Thread {

    private ServerSocket serverSocket = null;
    private LogEventQueueDispatcher logEventQueue = null;

    public ServerShutdownHook(LogEventQueueDispatcher logEventQueue, ServerSocket serverSocket) {
        // Put debug information into the thread's name
        super("ServerShutdownHook");
        this.logEventQueue = logEventQueue;
        this.serverSocket = serverSocket;
    }

    public void run(){
        System.out.println("\nShutting down sever, please wait ... ");

        // Close the server socket so we won't get any more connections
        System.out.print("Closing network connections ... ");
        try {
            if(serverSocket != null)
                serverSocket.close();
        } catch (Exception e) {
        }
        System.out.println("Done.");

        // Keep sleeping until there's no more data in the queue
        System.out.print("DO NOT KILL SERVER!!! Waiting for event queue to empty ... ");
        boolean queueNotEmpty = true;
        while(queueNotEmpty) {
            queueNotEmpty = (logEventQueue.getSize() > 0);
            // sleep and do the check again in a little
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
        }

        System.out.println("Done.");

        System.out.println("\nServer cleanly shut down.");
    }

}
