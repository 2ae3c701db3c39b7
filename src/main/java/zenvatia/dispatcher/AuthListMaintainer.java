package zenvatia.dispatcher;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherEventFactory;
import zenvatia.logging.dispatch.DispatcherLogEvent;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.util.data.PersistentSet;
import zenvatia.util.debug.Debug;

/**
 * This class is a separate thread that monitors the list of authorization
 * servers.
 */
class AuthListMaintainer extends Thread {

	static final Object PING_SIGNALER = new Object();

    private long authServerTimeout = 120 * 1000;// in ms

	private float emailThreshold = 10.0f;
	private float removeThreshold = 10.0f;

	private Set allKnownServers;

	/** This is our collection of servers that passed their last
	 *  keepalive check.
	 */
	private Set activeServers;

	private AdminEmailer myAdminEmailer;

	private Map keepaliveMap;

	/**
	 * Create a separate thread to monitor the list of authorization servers.
	 *
	 */
    AuthListMaintainer(
		Set allKnownServers,
		Set activeServers,
		AdminEmailer theEmailer,
        long serverTimeout,
		float removeThreshold,
		float emailThreshold,
		Map km) throws java.io.IOException {

		super("AuthListMaintainer");
		this.allKnownServers = allKnownServers;
		this.activeServers = activeServers;

		// set some more local class variables
		myAdminEmailer = theEmailer;
		keepaliveMap = km;
		authServerTimeout = serverTimeout;

		this.emailThreshold = emailThreshold;
		this.removeThreshold = removeThreshold;
	} // end constructor

	public Set getActiveServers() {
		return this.activeServers;
	}

	/**
	 * Now start our pinger.
	 */
	public void run() {

		while (true) {

			// create a list of servers to ping
			Set serversToPing = new TreeSet();
			Set badServers = new HashSet();
			Set reallyBadServers = new HashSet();

			try {

				// lock the all servers collection while we're messing with it
				synchronized(allKnownServers) {

					// remove dead-beat servers that have reached the remove threshold
					removeDeadbeatServers(allKnownServers);

					// Copy all servers to ping into a new, sorted set so they
					// are checked and reported in a stable order.
					serversToPing.addAll(allKnownServers);
				} // end synchronized allKnownServers

				Iterator sortedServerIterator = serversToPing.iterator();

				testServers(sortedServerIterator, activeServers, badServers);

				// Servers that failed their check are removed from the active
				// servers. An email listing all servers that just reached the
				// email threshold is sent to the administrator.
				if (badServers.size() > 0) {
					// take out the collection lock while changing it
					synchronized(activeServers) {
						activeServers.removeAll(badServers);
					}

					// we may be just beginning to fail on a given server-
					//	check to see if we have an equality of the fail count level
					//	to the email threshold. if so, add it to our special
					//	SET and send an email.
					AuthServerDetails authServerDetails;
					Iterator it = badServers.iterator();
					while (it.hasNext()) {
						authServerDetails = (AuthServerDetails) it.next();
						if (authServerDetails.getFailureCount() == emailThreshold) {
							reallyBadServers.add(authServerDetails);
						} // end if
					} // end while

					if (reallyBadServers.size() > 0) {
						synchronized(activeServers) {
							myAdminEmailer.sendMail(
								reallyBadServers.iterator(), activeServers.iterator());
						}
					} // end if

					// check and see if we're a persistent server-
					//	if so, write ourselves out to the file, as things
					//	have changed
					if (allKnownServers instanceof PersistentSet)
						((PersistentSet)allKnownServers).writeToFile();

					//	The email is only sent when the failure count equals the
					//	threshold, so it is not resent to the administrator
				} // end if

				// print the state of the current servers if in debug mode
			if (Debug.isActive()) {
					printServerState(activeServers, badServers, reallyBadServers);
				} // end if

				// wait for the given timeout period, divided in half, unless
				// another thread signals that the pings should be done early.
				synchronized (PING_SIGNALER) {
					PING_SIGNALER.wait(authServerTimeout / 2L);
				} // end synchronized PING_SIGNALER

			} catch(java.lang.ThreadDeath td) {  // end try

				throw td;
			} catch(Throwable t) {
				t.printStackTrace(Debug.getPrintStream());
				DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
				logEvent.addParameter("description",
					"Error in AuthListMaintainer");
				logEvent.addParameter("error", t);
				LogEventDispatcher.getInstance().fireLogEvent(logEvent);

			}  // end try/catch

		} // end while true

	} // end run method

	protected void printServerState(
		Set activeServers, Set badServers, Set reallyBadServers) {

		Iterator debugServerIterator;
		int i = 1;

		if (Debug.isActive())
		Debug.println("\nActive Servers:\n");
		debugServerIterator = activeServers.iterator();
		while(debugServerIterator.hasNext()) {
			Debug.println("Active Authorization Server #" + i + ": "
				+ debugServerIterator.next());
			i++;
		}
		i = 1;
		Debug.println("\nUnreachable Servers:\n");
		debugServerIterator = badServers.iterator();
		while(debugServerIterator.hasNext()) {
			Debug.println("Unreachable Authorization Server #" + i
				+ ": " + debugServerIterator.next());
			i++;
		}
		i = 1;
		if (Debug.isActive())
		Debug.println("\nE-mailed Servers:\n");
		debugServerIterator = reallyBadServers.iterator();
		while(debugServerIterator.hasNext()) {
			Debug.println("Emailed Authorization Server #" + i
				+ ": " + debugServerIterator.next());
			i++;
		}

	}

	/**
	 * This method checks with all servers in the set that
	 * the failure count is below the remove threshold. If it is not,
	 * we remove the server from the set.
	 */
	private int removeDeadbeatServers(Set serverSet) {

		int removedCount = 0;

		// go through the server set and check
		// each one to see if it needs to be removed
		Collection deadbeatServers = new HashSet();
		Iterator it = serverSet.iterator();
		while(it.hasNext()) {
			AuthServerDetails authServer = (AuthServerDetails)it.next();
			// if this server has failed too often, remove it
			if (authServer.getFailureCount() >= removeThreshold)
				deadbeatServers.add(authServer);
		} // end while

		// Now iterate through the Set of deadbeat servers we created and remove
		// them from the serverSet
		it = deadbeatServers.iterator();
		while (it.hasNext()) {
			AuthServerDetails deadbeat = (AuthServerDetails)it.next();

			DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.SERVER_DOWN_EVENT);
			logEvent.setDescription("Removing server from further consideration");
			logEvent.setAuthServerDetails(deadbeat);
			LogEventDispatcher.getInstance().fireLogEvent(logEvent);

			//  now remove from the server set if it is there
			if (serverSet.remove(deadbeat))
				removedCount++;

		} // end while

		// now return the number of removed servers, for informational purposes
		return removedCount;

	} // end removeDeadbeatServers method

	private void testServers(Iterator allServers, Set goodServers,
		Set badServers) throws IOException {

		long currentTime = System.currentTimeMillis();

		// go through the list of servers and sort them into good and bad
		while(allServers.hasNext()) {
			AuthServerDetails authServer =
				(AuthServerDetails)allServers.next();
			if (validateAuthServer(authServer, currentTime))
				// if this one can be pinged, add it to our list
				synchronized(goodServers) {
					goodServers.add(authServer);
				}
			else
				// else, add it to our list of bad servers
				badServers.add(authServer);
		} // end while

	} // end testServers method

	//This method tests the time of the last keepalive message that has been
	//received from the authserver. If it is longer than the server timeout
	//since the last update, the check fails and the failure count is incremented.
	private boolean validateAuthServer(AuthServerDetails authServer, long currentTime)
		throws IOException {

		if (Debug.isActive())
		Debug.println("AuthListMaintainer: check last keepalive for "
			+ authServer);

		Long lastUpdate = null;

		synchronized(keepaliveMap) {
			// servers without a keepalive yet count as never updated
			if (!keepaliveMap.containsKey(authServer))
				lastUpdate = new Long(0);
			else
				lastUpdate = (Long) keepaliveMap.get(authServer);
		}

		long keepaliveDelta = Math.abs(currentTime - lastUpdate.longValue());
		boolean serverOK;
		if (keepaliveDelta > authServerTimeout)
			serverOK = false;
		else
			serverOK = true;

		if (!serverOK) {

			// increment the failure count and output debug info
			authServer.incrementFailureCount();
			if (Debug.isActive())
			Debug.println("AuthListMaintainer: check of " + authServer +
				" failed.");

			if (authServer.getFailureCount() <= emailThreshold) {
				DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.PING_FAILURE_EVENT);
				logEvent.setDescription("Ping failure for server");
				logEvent.setAuthServerDetails(authServer);
				LogEventDispatcher.getInstance().fireLogEvent(logEvent);
			} // end if


		} else { // end if

			authServer.resetFailureCount();
			if (Debug.isActive())
			Debug.println("AuthListMaintainer: check ok for " + authServer +
				", " + (keepaliveDelta / 1000) +
					" seconds since last keepalive");
		} // end if/else

		return serverOK;

	} // end validateAuthServer method


} // end AuthListMaintainer class
