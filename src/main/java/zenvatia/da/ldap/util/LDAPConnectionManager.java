/*
 * Opens, checks and closes LDAP protocol-version-3 connections to the one host described by an
 * LDAPConnectionData, and getConnection obtains them through the ConnectionManager base class's
 * getConnectionObject. Each new connection gets its socket from the inner factory, which picks SSL
 * or plain TCP from the connection data and applies defaultTimeout to the connect and read
 * timeouts. After the bind, the referral options, the hop limit and the rebind procedure are set
 * on that connection. Validation reads the entry named by setPingDN, asking for the configured
 * ping attribute if there is one.
 */
package zenvatia.da.ldap.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPSocketFactory;
import netscape.ldap.LDAPv2;

import zenvatia.da.exception.AlreadyRunningException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.ConnectionData;
import zenvatia.da.util.ConnectionManager;
import zenvatia.da.util.ConnectionManagerData;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SSLSocketFactory;

public class LDAPConnectionManager extends ConnectionManager{

    private LDAPSocketFactory socketFactory = null;

    protected LDAPConnectionData connectionData = null;


    protected LDAPRebind ldapRebindProc = null;


    LDAPConnectionManager(ConnectionManagerData bpd,
			  LDAPConnectionData cd,
			  LDAPRebind rw,
			  boolean connflag,
                          boolean startupFailoverEnabled)
	throws DataStoreException
    {
	super(bpd);

	connectionData = cd;
 	// The factory constructor reads connectionData and defaultTimeout, so connectionData must be
 	// assigned first, and the timeout is fixed at whatever value it has at this point.
 	socketFactory = new LDAPCTSocketFactory();
	ldapRebindProc = rw;
      
        try {
            // An AlreadyRunningException from init is rethrown as a DataStoreException that keeps
            // only its message.
            init(startupFailoverEnabled);
        }catch(AlreadyRunningException e){
            throw new DataStoreException(e.getLocalizedMessage());
        }
    }

    public ConnectionData getConnectionData(){
	return connectionData;
    }

    public netscape.ldap.LDAPConnection getConnection()
	throws DataStoreException
    {
	return (netscape.ldap.LDAPConnection)getConnectionObject();
    }

    /**
     * Creates a new physical LDAP Connection.
     */
    public Object getNewConnection()
	throws DataStoreException {

	netscape.ldap.LDAPConnection newConn = null;

	if(Debug.isActive())
	    Debug.println("dal_conn", "Connection timeout for "+
			  connectionData.getHostname()+":"+
			  connectionData.getPort()+" is  "+defaultTimeout);

	newConn = new netscape.ldap.LDAPConnection(socketFactory);
	try {
	    // protocol version 3
	    newConn.connect(3,
			    connectionData.getHostname(),
			    connectionData.getPort(),
			    connectionData.getBindDN(),
			    connectionData.getPassword());

            // The same defaultTimeout also drives the socket timeouts in the factory, narrowed to
            // int here.
            newConn.setOption(LDAPv2.TIMELIMIT,
                              new Integer(((int)defaultTimeout))); 
            if(connectionData.followReferrals() == true){
		newConn.setOption(LDAPv2.REFERRALS, Boolean.TRUE);
		newConn.setOption(LDAPv2.REFERRALS_REBIND_PROC, ldapRebindProc);
		// A hop limit of -1 means none was configured, so the option is left unset.
		if(connectionData.getHopLimit() != -1)
		    newConn.setOption(LDAPv2.REFERRALS_HOP_LIMIT,
				      new Integer(connectionData.getHopLimit()));
	    }else{
		newConn.setOption(LDAPv2.REFERRALS, Boolean.FALSE);
	    }

	} catch (LDAPException e){
	    if(Debug.isActive())
		Debug.println("dal_conn", "Connection to " +
			      connectionData.getHostInfo() +
			      " failed.");

	    // The message comes from this package's LDAPConnection.getErrorString, not from the
	    // netscape class.
	    throw new DataStoreException(LDAPConnection.
                                         getErrorString(e));
	}

	return newConn;
    }


    public void closeConnection(Object conn)
	throws DataStoreException
    {
	// An LDAPException from disconnect becomes a DataStoreException, while any other exception is
	// swallowed, including a ClassCastException for an object that is not an LDAP connection.
	try {
	    ((netscape.ldap.LDAPConnection) conn).disconnect();
	} catch(LDAPException e ) {
	    throw new DataStoreException(e.toString());
	}catch(Exception ignore){}
    }


    /**
     * The contract here:
     * 1. If we cannot validate because there is a problem with the connection, return false
     * 2. If this is caused by some more fundamental problem, throw an exception.
     */
    protected boolean validateConnection(Object conn)
	throws DataStoreException
    {
        // With ping disabled, validity is only the SDK's connected flag, and nothing is sent to
        // the server.
        if(!connectionData.isPingEnabled()){
            Debug.println("dal_conn", "Ping disabled");
            try{
                return ((netscape.ldap.LDAPConnection) conn).isConnected();
            }catch(Exception e){
                return false;
            }
        }

	long begin = 0; 
	// The attribute list starts as one empty name and is replaced below when a ping attribute is
	// configured.
	String retAttr[] = {""};
	long end;

	if(Debug.isActive()){
	    Debug.println("dal_conn", "Attempting to validate ...");

	    // The start time is recorded only under debug, because the elapsed time is printed only
	    // then.
	    begin = System.currentTimeMillis();
	}
	    
	if(((netscape.ldap.LDAPConnection) conn).isConnected()){
	    if(connectionData.getPingAttribute().length() > 0){
                retAttr = new String[1];
                retAttr[0] = connectionData.getPingAttribute();
            }
	    /*
	     * Read a small entry to check that the server answers.
	     */
	    if (Debug.isActive()){
		Debug.println("dal_conn", "  Reading DN: "+getPingDN());
	    }

            try {
                ((netscape.ldap.LDAPConnection)conn).read(getPingDN(), retAttr);
            } catch (LDAPException e) {
                // A referral still proves that the server answered, so it counts as valid, but any
                // other result code is treated as a deeper problem and thrown rather than
                // returning false.
                switch (e.getLDAPResultCode()) {
                case LDAPException.REFERRAL:
                    if (Debug.isActive()) {
                      Debug.println("dal_conn", "Returned a referral, assuming valid.");
                    }
                    return true;
                default:
                    if (Debug.isActive()) {
                      Debug.println("dal_conn", "Invalid. LDAPException: " + e);
                    }
                    throw new DataStoreException("Connection invalid: ", e);
                }
            }
                
	    if(Debug.isActive()){
		end = System.currentTimeMillis();
		Debug.println("dal_conn", "Valid. Time in ms = "+(end-begin));
	    }
	    return true;		    
	}else{
	    // A disconnected connection is reported invalid without contacting the server.
	    return false;
	}
    }
    
    /**
     * This stays empty until setPingDN is called, and validation reads whatever DN is held here.
     */
    private String pingDN = "";

    public void setPingDN(String pingDN){
	this.pingDN = pingDN;
    }

    public String getPingDN() {
	return pingDN;
    }

    class LDAPCTSocketFactory
	implements LDAPSocketFactory
    {

	/**
	 * This stays null unless useSSL was true when the factory was built, and makeSocket chooses
	 * between SSL and plain sockets by checking for null.
	 */
	private SSLSocketFactory sslSocketFactory;
	private int timeout;

	LDAPCTSocketFactory()
	{
	    if (connectionData.useSSL()) {
		Map creds = connectionData.getCredentials();
		sslSocketFactory = new SSLSocketFactory(creds);
		sslSocketFactory.setHighCiphers();
	    }
	    Long lo = new Long(defaultTimeout);
	    timeout = lo.intValue();
	}

	public Socket makeSocket(String host, int port)
	    throws LDAPException
	{
	    Socket socket = null;

	    try {
		// Setup the Connection
		if (sslSocketFactory != null) {
		    // if ssl is enabled
		    socket = sslSocketFactory.createSocket(host, port, timeout);
		} else {
		    InetSocketAddress addr = new InetSocketAddress(host, port);
		    socket = new Socket();
		    socket.connect(addr, timeout);
		}
		// The same timeout also bounds each blocking read after the connect.
		socket.setSoTimeout(timeout);
		if (connectionData.useTcpNoDelay()) {
		    socket.setTcpNoDelay(true);
		}
	    } catch (IOException ie) {
		// A half-opened socket is closed before the failure is rethrown as CONNECT_ERROR.
		try { if (socket != null) socket.close(); } catch (IOException ce) {}
		if(Debug.isActive())
		    Debug.println("dal_conn",
				  "Failed to create socket: "
				  +ie.getMessage());
		throw new LDAPException("Failed to create socket",
					LDAPException.CONNECT_ERROR);
	    }
	    return (socket);
	}
    }

}
