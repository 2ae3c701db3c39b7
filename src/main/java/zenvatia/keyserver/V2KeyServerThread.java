package zenvatia.keyserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import zenvatia.util.debug.Debug;
import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.SocketFactory;

/**
 *  A thread that listens on the V2 key port and spawns a message handler
 *  thread for each accepted connection.
 */
public class V2KeyServerThread extends Thread {

    protected static KeyServer myKeyServer;
    protected int port;
    private InetAddress bindInterface=null;
    protected SocketFactory socketFactory;
    protected AsyncBullyElector elector;
    private int messageHandlerID=0;

    protected V2KeyServerThread (int portNum, SocketFactory sf, AsyncBullyElector elec, KeyServer aKeyServer) {
    super("V2KeyServer");
    port = portNum;
    myKeyServer = aKeyServer;
    socketFactory = sf;
    elector = elec;
    }


    /**
     * Create a multi-homed keyserver.
     *
     * @param portNum the port number to use.
     * @param bindInterface the interface to bind the keyserver to.
     * @param sf the socket factory used to get a serversocket for the keyserver port.
     */
    protected V2KeyServerThread(int portNum, InetAddress bindInterface, 
                                SocketFactory sf, AsyncBullyElector elec, 
                                KeyServer aKeyServer) {
        this(portNum, sf, elec, aKeyServer);
        this.bindInterface = bindInterface;
    }

    /**
     *  Listen for connections.
     */
    public void run() {

        try {

            ServerSocket s;
 
            // Get a server socket on the configured interface and port
            s = socketFactory.createServerSocket(port, 0, bindInterface);

            if (Debug.isActive())  {
                Debug.println("V2KeyServerThread: we have ignition.");
                Debug.println("V2KeyServerThread:Listening for V2 incoming Key Server requests on port "+ port);
                if (bindInterface != null)
                    Debug.println("On address " + bindInterface.getHostAddress());
                else
                    Debug.println("On address " + s.getInetAddress().getHostAddress());
            }

            while (true) {
              try {
                Socket aSocket = acceptConnections(s);

                if( Debug.isActive())
                     Debug.println("Accepted connection on V2 key port");

                spawnMessageHandler(aSocket);
              } catch (Exception e) {
                  SecurantMsg aMsg;
                  aMsg = MsgUtil.createMsg("SVR-00019");
                  aMsg.setParam("details", e.toString());
                  aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(e));
                  MsgUtil.printMsg(aMsg);
                  MsgUtil.printMsg("SVR-00051");
                  if (s.isClosed())
                      return;
              }
            }

        } catch (Exception e) {
            SecurantMsg aMsg;
            aMsg = MsgUtil.createMsg("SVR-00019");
            aMsg.setParam("details", e.toString());
            aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(e));
            MsgUtil.printMsg(aMsg);
            MsgUtil.printMsg("SVR-00051");
            return;
        }
    }

    /**
     * Override this method if you have special socket handling.
     *
     *@exception  IOException  on any IO error, or if the JVM wishes to end.
     */
    protected Socket acceptConnections(ServerSocket s)
                throws IOException
    {
        return s.accept();
    }

     /**
     * Override this method if you have special message handling.
     */
    protected void spawnMessageHandler(Socket aSocket)
                throws IOException
    {
       Thread client = new Thread(new V2KeyMessageHandler(aSocket, myKeyServer, elector));
       // this will allow us to add more than one thread and be able to give the threads unique
       // names.
       client.setName("V2KeyMessageHandler-" + (messageHandlerID++));
       client.start();
    }

}
