package zenvatia.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.connect.ConnectionDescriptor;

/**
 * Listing of authentication servers, loaded from a set of servers provided by
 * ServerDispatcherProxy
 *
 * @see zenvatia.runtime.ServerDispatcherProxy
 */
class ServerDispatcherPool implements IServerListProvider {

    /**
     * Construct an instance from the set of dispatchers from which 
     * this list of servers are to be requested.
     *
     * @param dispatchers list of dispatchers providing server listings
     * @param timeout timeout for the authentication servers
     *
     * @throws RuntimeAPIException
     */
    ServerDispatcherPool( ConnectionDescriptor[] dispatchers, int timeout)
        throws RuntimeAPIException
    {
	this( dispatchers, null, timeout);
    }

    /**
     * Construct an instance from the set of dispatchers from which 
     * this list of servers are to be requested.
     *
     * @param dispatchers list of dispatchers providing server listings
     * @param aservers list of authentication servers
     * @param timeout timeout for the authentication servers
     *
     * @throws RuntimeAPIException
     */
    ServerDispatcherPool( ConnectionDescriptor[] dispatchers, List aservers, int timeout)
        throws RuntimeAPIException
    {
	// Both checks run before any proxy is built, so a constructed pool always has at least one
	// dispatcher index.
	if (dispatchers == null) {
	    throw new InvalidArgumentException( "argument \"dispatchers\" is null");
	}
	if (dispatchers.length == 0) {
	    throw new InvalidArgumentException( "dispatcher pool must have at least 1 dispatcher");
	}
        authServerTimeout = timeout;
	myDispatchers = new ServerDispatcherProxy[dispatchers.length];
	for( int i = 0; i<myDispatchers.length; i++) {
	    // Each proxy builds its socket factory now, so a bad descriptor aborts construction with a
	    // ServerListException.
	    myDispatchers[i] = new ServerDispatcherProxy( dispatchers[i], authServerTimeout);
	}
	// The list is kept by reference, not copied. Readers lock on it, so holders that update it
	// should lock on the same object.
	this.staticList = aservers;
    }

    /**
     * Return the set of authentication servers provided by the identified dispatcher.
     *
     * @param locationIndex 0..n, which dispatcher to use
     * @return list of ServerDescriptor
     */
    public List getServerList(int locationIndex) {
	List newList = null;
	// An index outside 0..length-1 returns null rather than throwing; with two dispatchers, index
	// 2 yields null.
	if (locationIndex >= 0 && locationIndex < myDispatchers.length) {
	    try {
		newList = myDispatchers[locationIndex].getServerList( 0);
	    } catch (Exception e) {
		// Any failure yields an empty list, so the static servers are still returned.
		newList = new ArrayList();
	    }
	if (staticList != null) {
	    synchronized (staticList) {
		newList.addAll(staticList);
	    }
	}
	return newList;
	}
	return null;
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer( "DispatcherPool[");
	for( int i=0; i<myDispatchers.length; i++) {
	    buffer.append( myDispatchers[i]);
	    buffer.append( i<myDispatchers.length-1 ? ", " : "]");
	}
	if (staticList != null) {
	    synchronized (staticList) {
	    Iterator it = staticList.iterator();
	    String s = "";  // the first one does not need a separator before it
	buffer.append( "+[");
	    while (it.hasNext()) {
		buffer.append( s + it.next());
		s = ", "; // need separator after the first one
	    }
	    }
	buffer.append( "]");
        }
	return buffer.toString();
    }

    // one proxy for each dispatcher
    private final ServerDispatcherProxy[] myDispatchers;

    // fixed servers added to every dispatcher's listing
    private List staticList = null;

    private int authServerTimeout;
}
