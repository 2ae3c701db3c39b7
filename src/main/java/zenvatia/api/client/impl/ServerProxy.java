package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This class defines an API client-to-server proxy.  It performs the lower-level, socket-related interaction between
 * an application and an Entitlements Server.
 *
 */
public abstract class ServerProxy {

	protected ConnectionDescriptor myDescriptor = null;
	protected Socket mySocket_ = null;
	protected SocketFactory mySocketFactory_;

	/**
	 * Any failure to start debugging surfaces as a TransportException before the host info is set.
	 */
	protected ServerProxy( ConnectionDescriptor aDescriptor )
		throws TransportException
	{
		super();
		try {
			ClearTrustComponent.startDebugging(ClearTrustComponent.ADMINAPI);
		}
		catch ( Exception e )
		{ throw new TransportException( e ); }
		setHostInfo( aDescriptor );
	}

	/**
	 * Leaves the descriptor and socket factory null, so setHostInfo must be called before connect
	 * or setTimeout, which use them.
	 */
	protected ServerProxy()
	{
		super();
	}


	/**
	 * Specifies the host, port and timeout information
	 *
	 * @param aDescriptor The connection descriptor
	 */
	public void setHostInfo(ConnectionDescriptor aDescriptor)
		throws TransportException
	{
		// The factory is built before the descriptor is stored, so a failure leaves the previous
		// descriptor and factory in place.
		try { mySocketFactory_ = SocketFactory.createFromDescriptor( aDescriptor ); }
		catch (IOException ioe) { throw new TransportException(ioe); }
		myDescriptor = aDescriptor;
	}

    // Sets the 'timeout' parameter for this connection.
    public void setTimeout(int milliseconds) throws SocketException
    {
        try
        {
            // The descriptor is updated first, so a later connect picks up the new timeout even
            // when no socket is open yet.
            this.myDescriptor.setTimeout(milliseconds);
            synchronized (getAndCheckSocket()) {
                if (mySocket_ != null) {
                    mySocket_.setSoTimeout(milliseconds);
                }
            }
        }
        catch (NotConnectedException ne)
        {
           // Not connected: only the descriptor is updated
        }
    }

	/**
	 * Connects to the Entitlements Server using the information specified in the connection descriptor.
	 */
    public void connect(String userName, String password, String adminGroup, String adminRole)
		throws IOException, APIException
	{
		// An existing socket is reused; a new one is opened only when none is held.
		if (mySocket_ == null) { mySocket_ = createSocket(myDescriptor); }
		synchronized (mySocket_) {
			ConnectionState.initialize(this);

	    	// Login runs only if a user name, password or role is given; an admin group alone does
	    	// not trigger it.
	    	if ((userName != null) || (password != null) || (adminRole != null))
	    		login(userName, password, adminGroup, adminRole);
		}
	}

    /**
	 * Executes a login command using the information specified by the arguments.
	 */
    public abstract void login(String userName,
    						   String password,
    						   String adminGroup,
    						   String adminRole) throws IOException, APIException;


    /**
     * Tests the connectivity to the Entitlements Server.
     *
     * @throws IOException
     * @throws TransportException
     */
    public abstract int testServer()
            throws IOException, TransportException;

    /**
	 * Disconnects from the Entitlements Server.
	 */
	public void disconnect()
		throws IOException, NotConnectedException
	{
		// getAndCheckSocket already throws NotConnectedException when no socket is held.
		synchronized(getAndCheckSocket()){
			if (mySocket_ == null) throw new NotConnectedException();
		}
		disposeSocket();
	}

	/**
	 * Convenience method.  Calls the following execute command.
	 */
	public void execute(IAPIClientCommand aCmd)
		throws IOException, APIException
	{
		execute(aCmd, null);
	}

	/**
	 * Executes the command on the connected server.
	 */
	public void execute(IAPIClientCommand aCmd, String retKey)
		throws IOException, APIException
	{
		// Throws NotConnectedException before anything is sent when no socket is open.
		APIServerComm.execute(getAndCheckSocket(), aCmd, retKey);
	}

	/**
	 * Retrieves from a socket an API object of the expected type as specified by the retKey parameter.
	 *
	 * @return IAPIObject The object read from the socket.
	 */
	protected IAPIObject getRetObj(String retKey)
		throws IOException, APIException
	{
		return APIServerComm.getRetObj(retKey, getAndCheckSocket());
	}

	/**
	 * Retrieves from a socket an array of API objects of the expected type as specified by the retKey parameter.
	 *
	 * @return IAPIObject[] The objects read from the socket.
	 */
	protected IAPIObject[] getRetArray(String retKey)
		throws IOException, APIException
	{
		return APIServerComm.getRetArray(retKey, getAndCheckSocket());
	}

	/**
	 * Creates and returns to the caller a socket using the specified descriptor.
	 *
	 * @param descr ConnectionDescriptor Defines the connection parameters of the target Entitlements Server
	 *
	 * @return Socket The socket connection to the Entitlements Server.
	 */
	protected Socket createSocket(ConnectionDescriptor descr)
		throws TransportException
	{
		String h = descr.getHost();
		int p = descr.getPort();
		int tout = descr.getTimeout();

		try {
			// The descriptor timeout is passed to the factory and is also set as the socket's read
			// timeout below.
			Socket sock = mySocketFactory_.createSocket(h,p,tout);

			// Sets the socket "SO_TIMEOUT" property and disables Nagle's algorithm.
			sock.setSoTimeout( tout );
			sock.setTcpNoDelay(true);
			return sock;
		}
		catch( Exception e )
		{ throw new TransportException("Can't connect to the Entitlements Server at " + h +
			" port " + p + ": " + e.toString()  );
		}
	}

	protected void disposeSocket()
		throws IOException
	{
		// If close throws, mySocket_ keeps the socket and is not cleared.
		mySocket_.close();
		mySocket_ = null;
		return;
	}

	public Socket getSocket(){
		return mySocket_;
	}

	public Socket getAndCheckSocket()
		throws NotConnectedException
	{
		if (mySocket_ == null) throw new NotConnectedException("You are not connected to an Entitlements Server.");
		return mySocket_;
	}
}
