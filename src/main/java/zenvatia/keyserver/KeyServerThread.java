package zenvatia.keyserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.SocketFactory;

/**
 * The thread that listens for connections on the key port
 */

public class KeyServerThread extends Thread
{
    private int _portID;
    private InetAddress _bindInterface = null;
    
    /**
     * Static, so every new instance overwrites it. Handlers from all instances use the server
     * given to the most recent constructor.
     */
    private static KeyServer myKeyServer;
    private SocketFactory _socketFactory;

    private boolean checkRequestIP;
    private int messageHandlerID = 0;

    /**
     * Stashes away the port number.
     *
     * @param portId the port num on which this instance should
     * listen for requests
     * @param theCheckRequestIP whether or not to check the request IP
     * address againt the DNS name
     * @param aKeyServer the key server
     */
    protected KeyServerThread(int  portId, boolean theCheckRequestIP,
                              KeyServer aKeyServer)
    {
        super("V1KeyServer");
        _portID = portId;
        myKeyServer = aKeyServer;
        checkRequestIP = theCheckRequestIP;

        // Connections on this port use the cleartext factory.
        _socketFactory = zenvatia.util.net.SocketFactory.createCleartextFactory();
    }

    /**
     * Stashes away the interface to bind to.
     *
     * @param portId the port num on which this instance should listen
     * for requests
     * @param bindInterface the interface to bind to
     * @param theCheckRequestIP whether or not to check the request IP
     * address againt the DNS name
     * @param aKeyServer the key server
     */
    protected KeyServerThread(int  portId, InetAddress bindInterface,
			      boolean theCheckRequestIP,
			      KeyServer aKeyServer)
    {
	this(portId, theCheckRequestIP, aKeyServer);
	// Set after the chained constructor and before run reads it.
	_bindInterface = bindInterface;
    }


    /**
     * Wait for connections on the key port, and spawn the message
     * handlers when they are received.
     */
    public void run()
    {
        try {
	    ServerSocket s = _socketFactory.createServerSocket(_portID, 0, _bindInterface);
	    
	    if (Debug.isActive()) {
		Debug.println("(V1)KeyServerThread: we have ignition.");
		Debug.println("Listening for incoming key requests on port " +
			      _portID);
		if (_bindInterface != null) {
		    Debug.println("On address " + _bindInterface.toString());
		} else {
		    Debug.println("On address " +
				  s.getInetAddress().getHostAddress());
		}
	    }

            // The listener never exits on its own. The inner catch takes any Throwable, so one
            // failed accept or spawn only logs and fires an event before accepting the next
            // connection.
            while (true) {
                try {
                    Socket aSocket = acceptConnections(s);
                    if (Debug.isActive()) {
                        Debug.println("Accepted connection on key port");
                    }
		    try {
			spawnMessageHandler(aSocket);
		    } catch (Throwable t) {
			try {
			    aSocket.close();
			} catch (IOException ignored) {
			}
			throw t;
		    }
		} catch (Throwable e) {
                    SecurantMsg aMsg =
                        MsgUtil.createMsg("SVR-00019");
                    aMsg.setParam("details", e.toString());
                    aMsg.setParam("stacktrace",
				  ExceptionUtil.getStackTrace(e));
                    
                    MsgUtil.printMsg(aMsg);
                    MsgUtil.printMsg("SVR-00051");
                    
                    KeyServerEvent event =
                        KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
                    event.addParameter("internal_error", e);
                    event.fire();
                }
            }
        } catch (Exception e) {
            SecurantMsg aMsg =
                MsgUtil.createMsg("SVR-00019");
            aMsg.setParam("details", e.toString());
            aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(e));
            
            MsgUtil.printMsg(aMsg);
            MsgUtil.printMsg("SVR-00051");
        }
    }

    /**
     * For lower level overriding of the accept function by
     * subclasses.
     */

    protected Socket acceptConnections(ServerSocket s) throws IOException {
	return s.accept();
    }

    /**
     * In case we need more control over the message handler, subclasses can override this 
     * @param aSocket the incoming socket connection
     *
     * @exception IOException if an input or output error occurs
     **/
    protected void spawnMessageHandler(Socket aSocket) throws IOException {
        // One new thread per accepted connection, with no limit on how many run at once.
        Thread client = new Thread(new KeyMessageHandler(aSocket,
							 checkRequestIP,
							 myKeyServer));
        // The counter is updated only from this listening thread, giving each handler a distinct
        // name suffix.
        client.setName("KeyMessageHandler-" + messageHandlerID++);
        client.start();
    }
}
