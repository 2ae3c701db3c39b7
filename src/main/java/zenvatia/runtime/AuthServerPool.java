package zenvatia.runtime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.debug.Debug;

/**
 * Connections to the authorization servers a list provider names. Servers
 * whose location class comes earlier in the group preference list are used
 * first. In distributed mode the calls go round the connected servers of
 * the most preferred group; otherwise they go to its first connected server,
 * and to the next one when that fails. When none is connected the list is
 * asked for again.
 */
class AuthServerPool {

    AuthServerPool( IServerListProvider provider, boolean distributed, Map options,
		    String[] groupPreferences)
	throws RuntimeAPIException
    {
	myProvider = provider;
	myDistributed = distributed;
	myOptions = options;
	myGroupPreferences = groupPreferences == null ? new String[0] : groupPreferences;
	refreshServerPool();
    }

    AuthServerConnection getConnection() throws RuntimeAPIException {
	return getConnection( null);
    }

    /**
     * @param authState the SC_AUTH_STATE of a one-time-password follow-up,
     *        which begins with the address and port of the server holding
     *        the session; null or unknown states take any connection
     */
    synchronized AuthServerConnection getConnection( Object authState) throws RuntimeAPIException {
	if (myClosed) {
	    throw new ConnectionException( "connections to " + myProvider + " are closed", null);
	}
	if (authState instanceof String) {
	    for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
		Entry entry = (Entry)it.next();
		if (entry.holdsState( (String)authState) && entry.isConnected()) {
		    return entry.connection;
		}
	    }
	}
	AuthServerConnection conn = pick();
	if (conn == null) {
	    // every server is down or the list is stale: ask again
	    refreshServerPool();
	    conn = pick();
	}
	if (conn == null) {
	    throw new ConnectionException( "no authorization server available from " + myProvider,
					   null);
	}
	return conn;
    }

    /**
     * Clears the caches of every connected server.
     */
    void clearAllCaches( Map options) throws RuntimeAPIException {
	List connections = new ArrayList();
	synchronized (this) {
	    for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
		Entry entry = (Entry)it.next();
		if (entry.isConnected()) {
		    connections.add( entry.connection);
		}
	    }
	}
	if (connections.isEmpty()) {
	    connections.add( getConnection());
	}
	RuntimeAPIException failure = null;
	for (Iterator it = connections.iterator(); it.hasNext(); ) {
	    try {
		((AuthServerConnection)it.next()).clearServerCaches( options);
	    } catch (RuntimeAPIException e) {
		failure = e;
	    }
	}
	if (failure != null) {
	    throw failure;
	}
    }

    /**
     * Asks the provider for the server list again, drops the servers no
     * longer listed and connects to those not connected.
     */
    synchronized void refreshServerPool() throws RuntimeAPIException {
	myClosed = false;
	List servers = new ArrayList();
	for (int loc = 0; ; loc++) {
	    List list = myProvider.getServerList( loc);
	    if (list == null) {
		break;
	    }
	    for (Iterator it = list.iterator(); it.hasNext(); ) {
		Object server = it.next();
		if (!servers.contains( server)) {
		    servers.add( server);
		}
	    }
	}

	List entries = new ArrayList();
	for (int rank = 0; rank <= myGroupPreferences.length; rank++) {
	    for (Iterator it = servers.iterator(); it.hasNext(); ) {
		ConnectionDescriptor server = (ConnectionDescriptor)it.next();
		if (rankOf( server) == rank) {
		    entries.add( findOrMake( server));
		}
	    }
	}
	for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
	    Entry old = (Entry)it.next();
	    if (!entries.contains( old) && old.connection != null) {
		old.connection.close();
	    }
	}
	myEntries = entries;
	for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
	    ((Entry)it.next()).connect();
	}
    }

    /**
     * Calls fail from here on until refreshServerPool.
     */
    synchronized void closeAllConnections() {
	myClosed = true;
	for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
	    Entry entry = (Entry)it.next();
	    if (entry.connection != null) {
		entry.connection.close();
	    }
	}
    }

    synchronized AuthServerStatus[] getConnectionStatus() {
	AuthServerStatus[] status = new AuthServerStatus[myEntries.size()];
	for (int i = 0; i < status.length; i++) {
	    Entry entry = (Entry)myEntries.get( i);
	    status[i] = new AuthServerStatus( entry.proxy.getServer(), entry.isConnected(),
					      entry.lastError());
	}
	return status;
    }

    /**
     * @return a connected server of the most preferred group that has one,
     *         or null
     */
    private AuthServerConnection pick() {
	int bestRank = -1;
	List candidates = new ArrayList();
	for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
	    Entry entry = (Entry)it.next();
	    if (!entry.isConnected()) {
		continue;
	    }
	    int rank = rankOf( entry.proxy.getServer());
	    if (bestRank == -1) {
		bestRank = rank;
	    }
	    if (rank == bestRank) {
		candidates.add( entry.connection);
	    }
	}
	if (candidates.isEmpty()) {
	    return null;
	}
	int index = myDistributed ? (myNext++ & Integer.MAX_VALUE) % candidates.size() : 0;
	return (AuthServerConnection)candidates.get( index);
    }

    /**
     * @return the position of the server's location class in the group
     *         preferences, or their number if it is not listed
     */
    private int rankOf( ConnectionDescriptor server) {
	if (server instanceof ServerDescriptor) {
	    String locationClass = ((ServerDescriptor)server).getLocationClass();
	    for (int i = 0; i < myGroupPreferences.length; i++) {
		if (myGroupPreferences[i].equals( locationClass)) {
		    return i;
		}
	    }
	}
	return myGroupPreferences.length;
    }

    private Entry findOrMake( ConnectionDescriptor server) {
	for (Iterator it = myEntries.iterator(); it.hasNext(); ) {
	    Entry entry = (Entry)it.next();
	    if (entry.proxy.getServer().equals( server)) {
		return entry;
	    }
	}
	return new Entry( new AuthServerProxy( myOptions, server));
    }

    public String toString() {
	return "AuthServerPool@" + myProvider;
    }

    /**
     * One listed server and its current connection.
     */
    private static class Entry {

	Entry( AuthServerProxy aProxy) {
	    proxy = aProxy;
	}

	boolean isConnected() {
	    return connection != null && connection.isConnected();
	}

	void connect() {
	    if (isConnected()) {
		return;
	    }
	    try {
		connection = proxy.connect();
		error = null;
	    } catch (IOException ioe) {
		error = ioe.toString();
		if (Debug.isActive()) {
		    Debug.println( "AuthServerPool: cannot connect to " + proxy + ": " + ioe);
		}
	    }
	}

	String lastError() {
	    return (connection != null && connection.getLastError() != null)
		? connection.getLastError() : error;
	}

	/**
	 * The state begins with "address:port:" of the server that made it.
	 */
	boolean holdsState( String state) {
	    ConnectionDescriptor server = proxy.getServer();
	    String suffix = ":" + server.getPort() + ":";
	    if (state.startsWith( server.getHost() + suffix)) {
		return true;
	    }
	    try {
		return state.startsWith( InetAddress.getByName( server.getHost()).getHostAddress() + suffix);
	    } catch (IOException e) {
		return false;
	    }
	}

	final AuthServerProxy proxy;

	AuthServerConnection connection = null;

	String error = null;
    }

    private final IServerListProvider myProvider;

    private final boolean myDistributed;

    private final Map myOptions;

    private final String[] myGroupPreferences;

    private List myEntries = new ArrayList();

    private int myNext = 0;

    private boolean myClosed = false;
}
