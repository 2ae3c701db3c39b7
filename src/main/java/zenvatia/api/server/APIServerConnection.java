package zenvatia.api.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.debug.Debug;
import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.InetNetworkAddress;
import zenvatia.util.net.SocketFactory;

/**
 * This class listens on the given TCP/IP port
 * for incoming connections from client programs. When a connection
 * request is accepted, this class creates and launches an
 * APIClientProxy to handle all of the work involved in dealing
 * with this connection. This object continues listening for new
 * connections as long as its listen socket exists.
 * <BR>
 * When instrumentation is enabled, this class also keeps the list of
 * current connections and counts events to calculate requests per second.
 */
public class APIServerConnection extends Thread {

    /**
     * Default port to ID to listen on.
     */
    public static final int DEFAULT_PORT_ID = 9002;

    private final int				_portID;
    private final SocketFactory			_socketFactory;
    private final InetAddress			_bindAddress;
    private int 		APIClientProxyCounter = 0;
    private int			_clientSocketTimeout;

    /*
     * Whether TCP_NODELAY is set on accepted client sockets.
     */
    private boolean tcpNoDelay = true;

    /**
     * Stays null when the constructor fails to create the listen socket; run() then returns at
     * once and no connection is ever accepted.
     */
    private ServerSocket	_listenSocket = null;

    // to hold the IDs of the current connections and the admin users
    private List currentConnections;
    private List adminInfoList;

    //Set when instrumentation is enabled, gives access to the request counters.
    private static APIServerConnection handle = null;
    private LoadMeasureQueue requestPerSecQ;

     /**
     * Construct the object, using the specified port ID and the
     * socket factory to create listening sockets.
     *
     * @param portId		the port ID to listen on.
     * @param bindAddress	the address to bind to, or null for all.
     * @param socketFactory	the factory to create sockets from.
     * @param clientSocketTimeout	socket timeout for client connections.
     * @param tcpNoDelay	whether to set TCP_NODELAY on client sockets.
     */
    protected APIServerConnection(int portId, InetAddress bindAddress,
				  SocketFactory socketFactory,
				  int clientSocketTimeout,
				  boolean tcpNoDelay) {
	super("APIServerConnection");

	_portID = portId;
	_socketFactory = socketFactory;
	_bindAddress = bindAddress;
	
	currentConnections = new ArrayList();
	adminInfoList = new ArrayList();

	_clientSocketTimeout = clientSocketTimeout;
	this.tcpNoDelay = tcpNoDelay;

	try {
	    // A null bind address listens on all interfaces; otherwise the socket uses a backlog of 50
	    // on the given address only.
	    if (_bindAddress == null)
		_listenSocket = _socketFactory.createServerSocket(_portID);
	    else
		_listenSocket = _socketFactory.createServerSocket(_portID,
								       50,
								       _bindAddress);

	    // The handle and the request queue exist only when instrumentation is enabled at
	    // construction, so getRequestsPerSecond, addQueueEvent and getTotalRequests depend on that
	    // setting.
	    if (InstrumentationConfiguration.isInstrumentationEnabled()){
	    	handle = this;
	    	requestPerSecQ = new LoadMeasureQueue();
	    }
	} catch (Throwable aThrowable) {
		SecurantMsg aMsg = MsgUtil.createMsg("SVR-00019");
		aMsg.setParam ("details", aThrowable.toString());
		aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(aThrowable));
		MsgUtil.printMsg(aMsg);
		MsgUtil.printMsg("SVR-00051");
	}
    }
    
    /**
     * Null unless instrumentation was enabled; holds the most recently constructed instance.
     */
    public static APIServerConnection getHandle(){
    	return handle;
    }
	
    /**
     * Returns the live list, not a copy; callers iterating it should synchronize on it as the
     * methods below do.
     */
    public List getCurrentConnections() {
    	return currentConnections;
    }
    public List getCurrentAdminUsers() {
    	return adminInfoList;
    }
   /**
     * The main method of this class is to, in a loop, wait on
     * an incoming connection. When one comes in, pass off the
     * work to a new APIClientProxy object.
     */
    public void run() {
	// _listenSocket is only assigned in the constructor, so this loop either never runs or runs
	// for the life of the thread.
	while (_listenSocket != null) {
	    try {
		Socket aSocket = acceptConnections(_listenSocket);
		// A timeout of 0 means reads on the client socket never time out.
		aSocket.setSoTimeout(_clientSocketTimeout);
		aSocket.setTcpNoDelay(tcpNoDelay);
		spawnClientProxy(aSocket);
	    } catch (Throwable aThrowable) {
	    	SecurantMsg aMsg = MsgUtil.createMsg("SVR-00019");
	    	aMsg.setParam ("details", aThrowable.toString());
	    	aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(aThrowable));
			MsgUtil.printMsg(aMsg);
			MsgUtil.printMsg("SVR-00051");
	    }
	}
    }
    protected Socket acceptConnections(ServerSocket serverSocket)
	throws IOException {
	return serverSocket.accept();
    }

    protected void spawnClientProxy(Socket aSocket) {
		// Only run() calls this, so the counter is touched by one thread. IDs start at 0 and wrap
		// to negative after Integer.MAX_VALUE connections.
		int connectionID = APIClientProxyCounter++;
		APIClientProxy client = new APIClientProxy(aSocket,connectionID);
		client.setName(new StringBuffer().append("APIClientProxy-").append(connectionID).toString());
		client.setConnectionID(connectionID);
		client.start();
		// The stored string comes from the peer address and port; removeClientConnection must be
		// given an equal string to find it.
		if (InstrumentationConfiguration.isInstrumentationEnabled()) {
			synchronized(currentConnections){	
				
				currentConnections.add(new String( 
								InetNetworkAddress.createConnectionID(
									aSocket.getInetAddress(),
									aSocket.getPort())));	
			}
		} 
    }

	/**
	 * This method is invoked after its connection has been closed to remove it from the list of current connections.
	 */
	public void removeClientConnection(String client) {
		synchronized(currentConnections) {
			try{
				if (!currentConnections.isEmpty()){
					// indexOf returns -1 for an unknown entry, so remove throws and the catch
					// below ignores it. Only the first equal entry is removed.
					currentConnections.remove(currentConnections.indexOf(client));
				}
			}  catch (Exception e) {
				if(Debug.isActive())
					e.printStackTrace();
			}	
		}
	}
		
	public void addAdminUser(Object user){
		synchronized(adminInfoList) {
			try{
				adminInfoList.add(user);
			} catch (Exception e) {
				if(Debug.isActive())
					e.printStackTrace();
			}
		}
	}
	
	public void removeAdminUser(Object user){
		synchronized(adminInfoList) {
			try{
				if (!adminInfoList.isEmpty() ) {
					// Matching uses equals; AdminInfoHelper does not override it, so only the same
					// instance that was added is found.
					adminInfoList.remove(adminInfoList.indexOf(user));
				}
			} catch (Exception e) {
				if(Debug.isActive())
					e.printStackTrace();	
			}
		}
	}
	
	public long getRequestsPerSecond(){
		return requestPerSecQ.getEventsPerSec();
	}
	
	public void addQueueEvent(){
		requestPerSecQ.addEvent();
	}
	
	public long getTotalRequests() {
		return requestPerSecQ.getTotalEvents();
	}
	
}
