package zenvatia.runtime;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import zenvatia.authserver.RuntimeAPIDomainMapper;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.runtime.impl.AuthServerException;
import zenvatia.runtime.impl.ResultChecker;
import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.mux.MuxTransportManager;
import zenvatia.util.io.rpc.INodeFactory;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.io.rpc.fope.NodeFactory;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.version.ProtocolVersion;

/**
 * One socket to one authorization server. Every call opens its own
 * multiplexed stream on the socket (mux user id 1), so calls from several
 * threads run side by side. The first call on a new socket is the
 * testServerMap handshake, which hands the options to the server; they hold
 * for every later call on the socket.
 */
class AuthServerConnection implements RuntimeAPI, IdentityMapping, LibertyIDMapping {

    /**
     * Connects to the server and makes the handshake.
     *
     * @param server the server to connect to
     * @param options the connection's options (see OptionConstants), or null
     * @throws IOException if no socket could be made or the server did not
     *         pass the handshake
     */
    AuthServerConnection( ConnectionDescriptor server, Map options) throws IOException {
	myServer = server;
	myOptions = new HashMap();
	if (options != null) {
	    myOptions.putAll( options);
	}
	myOptions.put( "CLIENT_VERSION", ProtocolVersion.getInteger( ProtocolVersion.RUNTIME_API_PROTOCOL).toString());

	Socket socket = SocketFactory.createFromDescriptor( server).createSocket(
	    server.getHost(), server.getPort(), server.getTimeout());
	socket.setTcpNoDelay( true);
	myTransport = new StreamBundle( socket);
	INodeFactory nodeFactory = new NodeFactory();
	myRPCManager = new RPCManager( new RuntimeAPIDomainMapper( nodeFactory), nodeFactory);

	Map result = testServer( myOptions);
	if (!"SERVER_TEST_SUCCEEDED".equals( result.get( "RETURN_CODE"))) {
	    close();
	    throw new IOException( "handshake with " + server + " failed: " + result);
	}
    }

    public Map authenticate( Map user) throws RuntimeAPIException {
	Object[] args = { user, myOptions };
	return checked( (Map)invoke( "authenticate", args));
    }

    public Map authorize( Map user, Map resource) throws RuntimeAPIException {
	Object[] args = { user, resource, myOptions };
	return checked( (Map)invoke( "authorize", args));
    }

    public Map checkResourceStatus( Map resource) throws RuntimeAPIException {
	Object[] args = { resource };
	return checked( (Map)invoke( "checkResourceStatus", args));
    }

    public String createToken( Map user) throws RuntimeAPIException, TokenException {
	Object[] args = { user };
	return tokenResult( "createToken", args);
    }

    public String setTokenValue( String token, String key, String value)
	throws RuntimeAPIException, TokenException
    {
	Object[] args = { token, key, value };
	return tokenResult( "setTokenValue", args);
    }

    public String setTokenValues( String token, Map tokenMap)
	throws RuntimeAPIException, TokenException
    {
	Object[] args = { token, tokenMap };
	return tokenResult( "setTokenValues", args);
    }

    public String getTokenValue( String token, String key)
	throws RuntimeAPIException, TokenException
    {
	Object[] args = { token, key };
	return tokenResult( "getTokenValue", args);
    }

    public Map getTokenValues( String token) throws RuntimeAPIException, TokenException {
	Object[] args = { token };
	Map result = (Map)invoke( "getTokenValues", args);
	ResultChecker.checkTokenResult( result);
	return result;
    }

    public String validateToken( String token) throws RuntimeAPIException, TokenException {
	Object[] args = { token };
	return tokenResult( "validateToken", args);
    }

    /**
     * @throws PropertyNotFoundException if the user has no such property
     */
    public String getUserProperty( Map user, String propertyName) throws RuntimeAPIException {
	Object[] args = { user, propertyName };
	Map result = (Map)invoke( "getUserProperty", args);
	ResultChecker.checkPropertyResult( result);
	if ("PROPERTY_NOT_FOUND".equals( result.get( "RETURN_CODE"))) {
	    throw new PropertyNotFoundException( propertyName);
	}
	return (String)result.get( "RESULT");
    }

    public Map getUserProperties( Map user) throws RuntimeAPIException {
	return getUserProperties( user, null);
    }

    /**
     * @return the properties by name, each value a Set of Strings; empty if
     *         the user has none of them
     */
    public Map getUserProperties( Map user, Set propertyNames) throws RuntimeAPIException {
	Map request = new HashMap( user);
	if (propertyNames != null) {
	    request.put( "CT_PROPERTY_NAMES", propertyNames);
	}
	Object[] args = { request };
	Map result = (Map)invoke( "getUserProperties", args);
	ResultChecker.checkPropertyResult( result);
	Map properties = new HashMap();
	Map found = (Map)result.get( "CT_USER_PROPERTIES");
	if (found != null) {
	    Iterator it = found.entrySet().iterator();
	    while (it.hasNext()) {
		Map.Entry entry = (Map.Entry)it.next();
		properties.put( entry.getKey(), new HashSet( (java.util.Collection)entry.getValue()));
	    }
	}
	return properties;
    }

    /**
     * An unknown user is in no group.
     */
    public boolean isUserInGroup( Map user, String groupName) throws RuntimeAPIException {
	Object[] args = { user, groupName };
	String code = (String)checked( (Map)invoke( "isUserInGroup", args)).get( "RETURN_CODE");
	if ("true".equals( code)) {
	    return true;
	}
	if ("false".equals( code) || "INVALID_USER".equals( code)) {
	    return false;
	}
	throw new AuthServerException( "unexpected RETURN_CODE \"" + code + "\" from isUserInGroup");
    }

    /**
     * @return the names of the user's groups; empty for an unknown user
     */
    public List getGroupsForUser( Map user) throws RuntimeAPIException {
	Object[] args = { user };
	Map result = checked( (Map)invoke( "getGroupsForUser", args));
	List groups = new ArrayList();
	String names = (String)result.get( "RESULT");
	if (names != null && !"INVALID_USER".equals( result.get( "RETURN_CODE"))) {
	    StringTokenizer tokens = new StringTokenizer( names, ",");
	    while (tokens.hasMoreTokens()) {
		groups.add( tokens.nextToken());
	    }
	}
	return groups;
    }

    public Map clearServerCaches( Map options) throws RuntimeAPIException {
	Object[] args = { options == null ? new HashMap() : options };
	return (Map)invoke( "clearServerCaches", args);
    }

    /**
     * @return the server's answer, or a SERVER_TEST_FAILED map if it could
     *         not be asked
     */
    public Map testServer( Map options) {
	Object[] args = { options == null ? new HashMap() : options };
	try {
	    return (Map)invoke( "testServerMap", args);
	} catch (RuntimeAPIException e) {
	    return MapUtil.makeServerTestFailedMap();
	}
    }

    public Map getUserMapping( Map user) throws RuntimeAPIException {
	Object[] args = { user };
	return checked( (Map)invoke( "getUserMapping", args));
    }

    public Map getFedIdentityMapping( Map user) throws RuntimeAPIException {
	Object[] args = { user };
	return checked( (Map)invoke( "getFedIdentityMapping", args));
    }

    public LibertyIDMapping getLibertyIDMappingAPI() {
	return this;
    }

    public IdentityMapping getIdentityMappingAPI() {
	return this;
    }

    /**
     * A connection is not reopened: AuthServerProxy makes a new one.
     */
    public void refresh() throws RuntimeAPIException {
	if (!isConnected()) {
	    throw new ConnectionException( "connection to " + myServer + " is closed", null);
	}
    }

    public synchronized void close() {
	myClosed = true;
	try {
	    myTransport.close();
	} catch (IOException e) {
	    // the socket is gone either way
	}
    }

    public AuthServerStatus[] getConnectionStatus() {
	return new AuthServerStatus[] { new AuthServerStatus( myServer, isConnected(), myLastError) };
    }

    synchronized boolean isConnected() {
	return !myClosed;
    }

    ConnectionDescriptor getServer() {
	return myServer;
    }

    String getLastError() {
	return myLastError;
    }

    public String toString() {
	return "AuthServerConnection@" + myServer;
    }

    private Map checked( Map result) throws RuntimeAPIException {
	ResultChecker.checkResult( result);
	return result;
    }

    private String tokenResult( String function, Object[] args) throws RuntimeAPIException {
	Map result = (Map)invoke( function, args);
	ResultChecker.checkTokenResult( result);
	return (String)result.get( "RESULT");
    }

    /**
     * Makes one call on a stream of its own. A call that fails on the
     * socket, or gets no answer within the server's timeout, closes the
     * connection.
     */
    private Object invoke( String function, Object[] args) throws RuntimeAPIException {
	if (!isConnected()) {
	    throw new ConnectionException( "connection to " + myServer + " is closed", null);
	}
	TimerTask watchdog = null;
	if (myServer.getTimeout() > 0) {
	    watchdog = new TimerTask() {
		public void run() {
		    myLastError = "no answer within " + myServer.getTimeout() + " ms";
		    close();
		}
	    };
	    TIMER.schedule( watchdog, myServer.getTimeout());
	}
	StreamBundle call = null;
	try {
	    call = MuxTransportManager.openMuxStreamBundle( myTransport, 1L);
	    return myRPCManager.invokeRemoteProcedure( function, args, call);
	} catch (IOException ioe) {
	    if (myLastError == null || isConnected()) {
		myLastError = ioe.toString();
	    }
	    close();
	    throw new ConnectionException( function + " on " + myServer + " failed", ioe);
	} catch (Exception e) {
	    if (Debug.isActive()) {
		Debug.println( "AuthServerConnection." + function + ": " + e);
	    }
	    throw new AuthServerException( function + " on " + myServer + " failed: " + e.getMessage());
	} finally {
	    if (watchdog != null) {
		watchdog.cancel();
	    }
	    if (call != null) {
		try {
		    call.close();
		} catch (IOException e) {
		    // the call is over
		}
	    }
	}
    }

    // closes connections whose calls go unanswered
    private static final Timer TIMER = new Timer( "AuthServerConnection timeouts", true);

    private final ConnectionDescriptor myServer;

    // sent with the handshake and with every authenticate and authorize
    private final Map myOptions;

    private final StreamBundle myTransport;

    private final RPCManager myRPCManager;

    private boolean myClosed = false;

    private volatile String myLastError = null;
}
