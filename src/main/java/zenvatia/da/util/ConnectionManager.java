package zenvatia.da.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zenvatia.da.exception.AlreadyRunningException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NotRunningException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

public abstract class ConnectionManager {
	protected Object poolLock = new Object(); // A lock for queue manipulation
	protected boolean isRunning = false; // Whether or not this pool has been
											// started
	protected LinkedList freeConnections = new LinkedList(); // Free
																// connections
	protected Map leasedConnections = new HashMap(); // Connections checked
															// out
	protected int maxConnections; // Max total connections
	protected int maxIdleConnections; // Max idle connections to keep around
	protected long defaultTimeout; // Max milliseconds to wait for a pool
									// connection
	protected long idleTimeout; // Remove/close connections idle longer than this
	protected boolean reclaimConnections; // Whether or not connection reclaim
											// thread is active
	protected boolean keepAliveEnabled; // For determining whether or not
										// connections should be validated
	protected long disableServerTime; // Period to disable queries if DB server
										// down

	// Queue of requests waiting for a pool connection.
	protected LinkedList waitingForConnection = new LinkedList();
	private long disabledExpires = 0; // Time when this pool should be usable
										// again
	protected Timer timer = null; // Timer for the connection reclaim and stats tasks

	// stats stuff
	protected final boolean statsEnabled;
	protected final boolean massiveStatsEnabled;
	protected long statsInterval = 10000;
	protected int periodRequests = 0;
	protected int periodQueueTimeouts = 0;
	protected long periodQueueTime = 0;
	protected long periodQueueLength = 0;
	protected long periodIdleTime = 0;
	protected Object statsLock = new Object();
	protected static Object statsOutputLock = new Object();

	private final String DISABLED_MSG = "Manager is currently disabled or not started.";
	/**
	 * Static, so enableFailover turns failover on for every manager, and nothing here turns it
	 * off.
	 */
	private static boolean failoverEnabled = false; // Used for automatic failover

	public static void enableFailover() {
		failoverEnabled = true;
	}

	private LoadMeasureQueue dataRequestQ = new LoadMeasureQueue();
	private LoadMeasureQueue responseQ = new LoadMeasureQueue();

	private int maxNumOfActiveConnections = 0;

	/**
	 * Holds the most recently constructed manager; each constructor call replaces it.
	 */
	private static ConnectionManager ConnManager = null;

	/**
	 * Shared by all managers rather than kept per pool.
	 */
	private static long totalRequests = 0;

	public static ConnectionManager getConnManager() {
		return ConnManager;
	}

	public int getReqSize() {
		return waitingForConnection.size();

	}

	public long requestsPerSec() {
		return dataRequestQ.getEventsPerSec();
	}

	public int getNumOfActiveConnections() {
		return leasedConnections.size();
	}

	public int getMaxNumOfActiveConnections() {
		return maxNumOfActiveConnections;
	}

	/**
	 * Returns the live map, which the pool guards with poolLock.
	 */
	public Map getLeasedConnections() {
		return leasedConnections;
	}

	public void addRequestEvent() {
		dataRequestQ.addEvent();
		synchronized (ConnectionManager.class) {
			totalRequests++;
		}
	}

	public long totalRequests() {
		return totalRequests;
	}

	public void addResponseEvent(long time) {
		responseQ.addEvent(System.currentTimeMillis(), time);
	}

	public long getAvgRespTime() {
		return responseQ.getAvgRespTimePerRequestMilliSec(System.currentTimeMillis());
	}

	public long getMinResponseTime() {
		return responseQ.getMinResponseTime(System.currentTimeMillis());
	}

	public long getMaxResponseTime() {
		return responseQ.getMaxResponseTime(System.currentTimeMillis());
	}

	protected ConnectionManager(ConnectionManagerData connectionManagerData) {
		statsEnabled = Debug.isFacilityActive("dal_pool");
		massiveStatsEnabled = (statsEnabled && Debug.isFacilityActive("dal_pool_massive"));

		maxConnections = connectionManagerData.getMaxConnections();
		maxIdleConnections = connectionManagerData.getMaxIdleConnections();
		defaultTimeout = connectionManagerData.getDefaultTimeout();
		idleTimeout = connectionManagerData.getIdleTimeout();
		reclaimConnections = connectionManagerData.isReclaimConnectionsEnabled();
		keepAliveEnabled = connectionManagerData.isKeepAliveEnabled();
		disableServerTime = connectionManagerData.getDisableServerTime();
		ConnManager = this;
	}

	protected void init() throws DataStoreException {
		init(false);
	}

	protected void init(boolean startupFailoverEnabled) throws DataStoreException {
		TimerTask task;
		if (isRunning)
			throw new AlreadyRunningException("This ConnectionManager is already running.");

		ConnectionWrapper wrapper = null;
		int i = 0;
		for (; i < maxIdleConnections; i++) {
			try {
				wrapper = openFreeConnection();
				// openFreeConnection registers the new connection as leased; returning it right
				// away moves it to the free list, since no request can be waiting yet.
				returnConnection(wrapper.getConnection(), false);
			} catch (DataStoreException dse) {
				// With startup failover the pool starts with whatever opened before the first
				// failure, possibly nothing; otherwise the first failure aborts init.
				if (startupFailoverEnabled) {
					break;
				} else {
					throw dse;
				}
			}
		}

		// Start the watcher thread if we're reclaiming connections
		if ((reclaimConnections) || (statsEnabled)) {
			// A daemon timer does not keep the JVM alive once the application threads end.
			timer = new Timer(true); // Ensure timer is daemon
		}

		if (reclaimConnections) {
			task = new WatcherTask(this);
			// The watcher first runs after idleTimeout milliseconds and then repeats at that
			// period.
			timer.scheduleAtFixedRate(task, idleTimeout, idleTimeout);
			if (Debug.isActive())
				Debug.println("dal_conn", "Connection watcher started.");
		}

		if (statsEnabled) {
			task = new StatsTask();
			timer.scheduleAtFixedRate(task, statsInterval, statsInterval);
		}

		// A pool disabled by the retry path stays disabled until its period expires.
		if (disabledExpires == 0)
			isRunning = true;

		// No warning is printed when zero connections were opened.
		if ((i != 0) && (i < maxIdleConnections)) {
			System.err.println("Warning: Only " + i + " of " + maxIdleConnections
					+ " requested connections established to this store");
		}
	}

	private Object getRetryNewConnection() throws DataStoreException {
		Object connection;
		DataStoreException exception = null;
		int retryCount = getConnectionData().getRetryCount();
		int retry = 1;
		// Makes up to retryCount attempts and sleeps retryInterval after every failed one,
		// including the last. Example: 3 retries at 5000 ms block the caller for about 15 seconds
		// before giving up.
		while (retry <= retryCount) {
			// A disable from another thread stops the retries at the next attempt.
			if (isDisabled()) {
				throw new DataStoreException("Pool disabled");
			}

			connection = null;
			try {
				connection = getNewConnection();
				if (validateConnection(connection))
					return connection;
				throw new DataStoreException("Connection failed validation");
			} catch (DataStoreException dse) {
				System.err.println("Failed to connect to " + getConnectionData().getHostInfo() + " on try " + retry);
				exception = dse;
				if (connection != null) {
					try {
						closeConnection(connection);
					} catch (DataStoreException ce) {
						Debug.println("dal_conn", "Unable to close connection", ce);
					}
				}
			}

			System.err.println("Sleeping " + getConnectionData().getRetryInterval() / 1000 + " seconds before retry ...");
			try {
				Thread.currentThread();
				Thread.sleep(getConnectionData().getRetryInterval());
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw exception;
			}
			retry++;
		}

		// If we have gotten this far, something is wrong...
		String errorMsg = "Failed to connect to " + getConnectionData().getHostInfo() + " after " + retryCount
				+ " attempts.";
		if (Debug.isActive())
			Debug.println("dal_conn", errorMsg, exception);

		// try to notify whoever is listening
		InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
		error.setThrowable(exception);
		LogEventDispatcher.getInstance().fireLogEvent(error);

		GenericLogEvent event = GenericLogEvent.getGenericLogEvent();

		// Depending on configuration, we will either disable this pool, or stop
		// the VM
		if (getConnectionData().exitOnRetryFailure()) {
			event.setLogInfo("Data store", errorMsg + " Exiting ...");
			LogEventDispatcher.getInstance().fireLogEvent(event);
			System.err.println(errorMsg + " Exiting ...");
			// Terminates the whole VM with status 1; nothing after this runs.
			System.exit(1); // Very blunt instrument
		}

		event.setLogInfo("Data store", errorMsg);
		LogEventDispatcher.getInstance().fireLogEvent(event);
		System.err.println(errorMsg);
		// disable() only takes effect when failover is enabled; either way the last connection
		// error is rethrown.
		disable(); // Disable this pool for a while (if failover is
					// configured)
		throw exception;
	}

	// This method must be implemented for the actual connection objects (e.g.
	// JDBC).
	protected abstract Object getNewConnection() throws DataStoreException;

	public abstract ConnectionData getConnectionData();

	// This method must be implemented for the actual connection objects (e.g.
	// JDBC). It is used to determine if connection is still valid, or
	// for "keep alive" stuff only
	protected abstract boolean validateConnection(Object connection) throws DataStoreException;

	// This method must be implemented for the actual connection objects (e.g.
	// JDBC)
	public abstract void closeConnection(Object connection) throws DataStoreException;

	/**
	 * Close failures are only logged, so loops closing several connections keep going.
	 */
	protected void closeWrappedConnection(ConnectionWrapper wrapper) {
		if (wrapper == null)
			return;
		try {
			closeConnection(wrapper.getConnection());
		} catch (DataStoreException e) {
			Debug.println("dal_conn", "Unable to close connection", e);
		}
	}

	/**
	 * Synchronized on the manager, so only one thread opens a connection at a time and two openers
	 * cannot both pass the count check below. The retry sleeps inside getRetryNewConnection hold
	 * this lock too.
	 */
	private synchronized ConnectionWrapper openFreeConnection() throws DataStoreException {
		ConnectionWrapper wrapper = null;
		int total = 0;

		// Make sure we don't exceed our max total connections
		synchronized (poolLock) {
			int sizeLeased = leasedConnections.size();
			int sizeFree = freeConnections.size();
			total = sizeFree + sizeLeased;
		}
		
		// The total counts free plus leased connections; reaching maxConnections sends
		// getConnectionObject on to queueing.
		if (total == maxConnections)
            throw new DataStoreException("Maximum number of connections reached.");
        
        if (Debug.isActive())
        	Debug.println("dal_conn", "Attempting to open connection.");
        
		Object connection = getRetryNewConnection();

		// Wrap the new connection; it starts out leased
		wrapper = new ConnectionWrapper(connection);

		if (Debug.isActive())
        	Debug.println("dal_conn", "Opened.");

		synchronized (poolLock) {
			leasedConnections.put(wrapper.getConnection(), wrapper);

			if (leasedConnections.size() > maxNumOfActiveConnections)
				maxNumOfActiveConnections = leasedConnections.size();
		}
		return wrapper;
	}

	public void shutdown() throws DataStoreException, NotRunningException {
		// The timer is cancelled before the running check, so it stops even when shutdown then
		// throws NotRunningException.
		if (timer != null)
			timer.cancel();

		synchronized (poolLock) {
			if (!isRunning) {
				throw new NotRunningException("Attempting to shutdown inactive ConnectionManager");
			}

			isRunning = false;

			ConnectionWrapper wrapper;

			// Shut down the free list
			Iterator connList = freeConnections.iterator();
			while (connList.hasNext()) {
				wrapper = (ConnectionWrapper) connList.next();
				closeWrappedConnection(wrapper);
			}
			freeConnections.clear();

			// Shutdown the leased list
			connList = leasedConnections.values().iterator();
			while (connList.hasNext()) {
				wrapper = (ConnectionWrapper) connList.next();
				closeWrappedConnection(wrapper);
			}
			// Leased connections are closed even though callers still hold them.
			leasedConnections.clear();
		}

		// Interrupt all threads still waiting for connections
		synchronized (waitingForConnection) {
			Iterator waitingThreads = waitingForConnection.iterator();
			while (waitingThreads.hasNext()) {
				Thread t = ((QueuedConnectionRequest) waitingThreads.next()).getThread();
				waitingThreads.remove();
				t.interrupt();
			}
		}
	}

	/**
	 * Get connection with default timeout wait.
	 * 
	 * @return an available connection object
	 * @exception zenvatia.da.exception.NotRunningException
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public Object getConnectionObject() throws NotRunningException, DataStoreException {
		if (isDisabled()) {
			String errorMsg = "Pool is disabled. No connections to lease.";
			Debug.println("dal_conn", errorMsg);
			throw new DataStoreException(errorMsg);
		}

		return getConnectionObject(defaultTimeout);
	}

	/**
	 * Get connection, waiting in the queue at most the given time per attempt.
	 * 
	 * @param timeOut
	 *            wait milliseconds
	 * @return an available connection object
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	private Object getConnectionObject(long timeOut) throws DataStoreException {
		int failureCount = 0;
		int retryCount = getConnectionData().getRetryCount();
		boolean timedOut = false;
		ConnectionWrapper wrapper = null;

		// Keep the stats for pool usage
		if (statsEnabled) {
			synchronized (statsLock) {
				periodRequests++;
			}
		}

		// Loop trying to obtain a connection. First try finding a free
		// connection. As a last resort, try to actually open the connection.
		// Finally, just queue the request and wait until the caller's timeout
		// has expired, either way, loop over the whole process "retryCount"
		// times.
		for (failureCount = 0; failureCount < retryCount; failureCount++) {
			timedOut = false;
			wrapper = findFreeConnection();

			// If we found one, we are done
			if (wrapper != null)
				break;

			try {
				// Try opening a new connection. If we can't, it will fall
				// through from here to queuing ourselves ...
				wrapper = openFreeConnection();

				// If we got one, get out of loop. If returned NULL, queue up...
				if (wrapper != null)
					break;
			} catch (DataStoreException dse) {
			}

			// Reaching here means opening failed, including at maxConnections; that exception was
			// swallowed so the request can queue instead.
			try {
				// Got here? Need to queue
				wrapper = queueRequestForConnection(timeOut);
			} catch (DataStoreException e) {
				// If queue times out, we want to try again, so catch this
				// exception here, and perform our retry...
				timedOut = true;
			}

			// Is returned connection valid?
			if (timedOut || (wrapper == null)) {
				if (Debug.isActive())
					Debug.println("dal_conn", "Failed to get connection, attempt " + (failureCount + 1));
			} else {
				// Got (what we hope to be) a valid connection. Break out of
				// loop.
				break;
			}
		}

		// Were we able to obtain a connection (through queuing, or opening)?
		// Throw an exception if not ...
		if (wrapper == null) {
			// After an exhausted loop failureCount equals retryCount.
			String errorMsg = "Failed to obtain connection from " + getConnectionData().getHostInfo() + " after "
					+ failureCount + " attempts.";
			if (Debug.isActive())
				Debug.println("dal_conn", errorMsg);

			// Let everyone know that we tried...
			GenericLogEvent event = GenericLogEvent.getGenericLogEvent();
			event.setLogInfo("Data store", errorMsg);
			LogEventDispatcher.getInstance().fireLogEvent(event);

			throw new DataStoreException(errorMsg);
		} else {
			// Return the actual connection object we obtained. However, if
			// stats are enabled, calculate idle time
			if (statsEnabled) {
				// The difference in getLastUseTime across setActive(true) is added to the period's
				// idle time.
				long lastTime = wrapper.getLastUseTime();
				wrapper.setActive(true);

				if (massiveStatsEnabled)
					wrapper.setStackTrace(getStackTrace());

				lastTime = wrapper.getLastUseTime() - lastTime;

				// Only log stats while locked
				synchronized (statsLock) {
					periodIdleTime += lastTime;
				}
			} else {
				// No population of stats, just do normal stuff
				wrapper.setActive(true);
			}

			return wrapper.getConnection();
		}
	}

	// Get the current method stack trace as a string
	private String getStackTrace() {
		// The exception is created only to capture the current call stack and is never thrown.
		Throwable t = new IllegalArgumentException("Trace");
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		t.printStackTrace(printWriter);
		return result.toString();
	}

	// See if there is a free connection available. If there isn't, return
	// null, otherwise mark it leased and return it.
	protected ConnectionWrapper findFreeConnection() {
		ConnectionWrapper wrapper = null;
		boolean emptyPool = false;
		int sizeFree = 0;
		int sizeLeased = 0;

		synchronized (poolLock) {
			emptyPool = freeConnections.isEmpty();
			if (!emptyPool) {
				wrapper = (ConnectionWrapper) freeConnections.removeFirst();
				leasedConnections.put(wrapper.getConnection(), wrapper);

				if (leasedConnections.size() > maxNumOfActiveConnections)
					maxNumOfActiveConnections = leasedConnections.size();

				// Grab counts while we are here. It's cheap...
				sizeFree = freeConnections.size();
				sizeLeased = leasedConnections.size();
			}
		}

		// Only perform logging/messaging stuff outside of locked block
		if (Debug.isActive()) {
			if (!emptyPool) {
				Debug.println("dal_conn", "Got leased connection. Now free = " + sizeFree + ", leased = " + sizeLeased);
			} else {
				Debug.println("dal_conn", "Pool is empty. No free connections to lease.");
			}
		}
		return wrapper;
	}

	private ConnectionWrapper queueRequestForConnection(long timeOut) throws DataStoreException {
		if (Debug.isActive())
        	Debug.println("dal_conn", "Queueing request");

		ConnectionWrapper wrapper = null;
		long startTime = System.currentTimeMillis();

		boolean timedOut = false;

		QueuedConnectionRequest request = new QueuedConnectionRequest(Thread.currentThread());
		if (massiveStatsEnabled)
			request.setStackTrace(getStackTrace());

		synchronized (waitingForConnection) {
			waitingForConnection.addLast(request);
			// Wait until another thread hands us a connection and interrupts
			// us, or until the timeout expires.
			try {
				// Returning threads hand over a connection by setting it on the request and
				// interrupting this thread, so the InterruptedException is the normal wake-up path
				// and is swallowed on purpose. A timeOut of 0 makes wait block until that
				// interrupt arrives.
				waitingForConnection.wait(timeOut);
			} catch (InterruptedException e) {
			}

			wrapper = request.getConnection();
			// Checked under the lock returnConnection hands over with, so a request either has
			// its connection or leaves the queue before anyone can pick it.
			if (wrapper == null)
				waitingForConnection.remove(request);
			else
				Thread.interrupted(); // Clear the hand-off interrupt
		}

		long waitingTime = System.currentTimeMillis() - startTime;

		// Whether the request received a connection decides the timeout.
		if (wrapper == null) {
			timedOut = true;
		}

		// Only show stats inside of synchronized block.
		if (statsEnabled) {
			synchronized (statsLock) {
				if (timedOut)
					periodQueueTimeouts++;
				periodQueueTime += waitingTime;
			}
		}

		if (timedOut) {
			// The request already left the queue above, so nobody can still hand it a connection.
			if (Debug.isActive())
				Debug.println("dal_conn", "Queued request timed out, removing request");
			throw new DataStoreException("Connection request timed out");
		}
		return wrapper;
	}

	public void returnConnection(Object connection, boolean failure) {
		ConnectionWrapper wrapper = null;
		boolean noneWaiting = false;

		// Leased connections are keyed by the raw connection object, which is all the caller
		// holds.
		synchronized (poolLock) {
			wrapper = (ConnectionWrapper) leasedConnections.get(connection);
		}
		if (wrapper == null)
			throw new IllegalStateException("Can't find connection wrapper for " + connection);

		if (!failure) {
			// If there is a thread waiting for this connection, give it to
			// them. Otherwise, release the connection to the free list.
			synchronized (waitingForConnection) {
				// If we are 'disabled' then no requests are ever getting a
				// connection, even if connections are returned. Since that is
				// the case, we want to return all of our connections to the
				// open pool so that other pools can use them as well...
				if (!isDisabled() && !waitingForConnection.isEmpty()) {
					// periodQueueLength sums the queue size seen at each hand-off; StatsTask
					// divides it by the period's request count.
					if (statsEnabled) {
						periodQueueLength += waitingForConnection.size();
					}
					// Waiters are served first-in first-out. The wrapper stays in
					// leasedConnections, so the connection passes straight to the waiting thread
					// without touching the free list or the pool counts.
					QueuedConnectionRequest request = (QueuedConnectionRequest) waitingForConnection.removeFirst();
					if (massiveStatsEnabled)
						wrapper.setStackTrace(request.getStackTrace());
					request.setConnection(wrapper);

					Thread waiting = request.getThread();

					if (Debug.isActive())
						Debug.println("dal_conn", "Have connection for " + waiting.getName() + ", notifying.");

					// The interrupt is what ends the waiter's wait() call; no notify is used.
					waiting.interrupt();
				} else {
					noneWaiting = true;
				}
			}
		}

		if (failure || noneWaiting) {
			int sizeFree = 0;
			int sizeLeased = 0;
			String returnString = "Returned connection.";

			synchronized (poolLock) {
				// The wrapper leaves the leased map before it is closed or freed, so a second
				// return of the same connection fails the lookup above with IllegalStateException.
				wrapper = (ConnectionWrapper) leasedConnections.remove(connection);
				if (wrapper == null)
					throw new IllegalStateException(
							"Wrapper for " + connection + " disappeared (this is not good)");

				// If requested, close the connection
				if (failure) {
					closeWrappedConnection(wrapper);
					returnString = "Returned failed connection, closed it.";
				} else {
					wrapper.setActive(false);
					if (massiveStatsEnabled)
						wrapper.setStackTrace("");
					// Returned connections go to the head and findFreeConnection takes from the
					// head, so recently used connections are reused first and idle ones drift to
					// the tail, where superviseConnections trims them.
					freeConnections.addFirst(wrapper);
				}

				sizeFree = freeConnections.size();
				sizeLeased = leasedConnections.size();
			}

			if (Debug.isActive())
				Debug.println("dal_conn", returnString + " Now free = " + sizeFree + ", leased = " + sizeLeased);
		}
	}

	protected void superviseConnections() throws DataStoreException {
		if (isDisabled()) {
			return;
		}

		long now = System.currentTimeMillis();
		ConnectionWrapper wrapper = null;
		ArrayList moveList = new ArrayList();
		ArrayList closeList = new ArrayList();
		synchronized (poolLock) {
			int numGood = 0;
			Iterator connList = freeConnections.iterator();

			// Only worry about superfluous connections
			while (connList.hasNext() && (numGood < maxIdleConnections)) {
				wrapper = (ConnectionWrapper) connList.next();
				// If this connection was lingering around, keep track for
				// closing...
				if ((now - wrapper.getLastUseTime()) >= idleTimeout) {
					if (keepAliveEnabled) {
						wrapper.setActive(true); // So it isn't caught ...
						try {
							// A connection that fails validation, by returning false or by
							// throwing, goes to the close list.
							if (validateConnection(wrapper.getConnection())) {
								wrapper.setActive(false); // Put back to false
															// again
								moveList.add(wrapper); // Move to head of list
								numGood++;
							} else {
								closeList.add(wrapper);
								connList.remove();
							}
						} catch (DataStoreException dse) {
							closeList.add(wrapper);
							// Removing through the iterator keeps it usable; removing through
							// freeConnections mid-iteration would make the next call throw
							// ConcurrentModificationException.
							connList.remove();
						}
					} else {
						numGood++;
					}
				}
			}

			// If we got this far, and there are still entries, then they are all
			// excess, so add to our close list ...
			while (connList.hasNext()) {
				wrapper = (ConnectionWrapper) connList.next();
				closeList.add(wrapper);
				connList.remove();
			}

			// Kept connections are moved only after iteration ends, for the same iterator reason,
			// and land at the head so they are leased first.
			if (keepAliveEnabled) {
				// Now that we have finished with the connection iterator, go
				// through move list and "move" to beginning of free list ...
				Iterator moveIterator = moveList.iterator();
				while (moveIterator.hasNext()) {
					wrapper = (ConnectionWrapper) moveIterator.next();
					freeConnections.remove(wrapper);
					freeConnections.addFirst(wrapper);
				}
			}
		}
		if (Debug.isActive() && (closeList.size() > 0))
			Debug.println("dal_conn", "Closing " + closeList.size() + " excess idle connections.");

		// Now that the lock has been released, close these connections
		Iterator closeIterator = closeList.iterator();
		while (closeIterator.hasNext()) {
			wrapper = (ConnectionWrapper) closeIterator.next();
			closeWrappedConnection(wrapper);
		}
	}

	public void disable() {
		// Disabling is refused when failover is off, when a disable period is already running, or
		// when disableServerTime is 0; in each case the pool is left as it is.
		if (!failoverEnabled || ((disabledExpires > 0) || (disableServerTime == 0))) {
			Debug.println("dal_conn", "Can't disable manager (no available failover, " + "or already disabled).");
			return;
		}
		synchronized (poolLock) {
			disabledExpires = System.currentTimeMillis() + disableServerTime;
			// isDisabled reads isRunning false as the disabled state and sets it back to true once
			// disabledExpires has passed.
			isRunning = false;
		}

		if (Debug.isActive()) {
			Debug.println("dal_conn", "Manager has been disabled until " + new Date(disabledExpires));
		}
	}

	private boolean isDisabled() {
		// With failover off this always reports enabled, even for a pool that is not running.
		if (isRunning || !failoverEnabled)
			return false;

		long now = System.currentTimeMillis();
		if (disabledExpires > now) {
			if (Debug.isActive()) {
				long remaining = (disabledExpires - now) / 1000;
				Debug.println("dal_conn", "Manager disabled for another " + remaining + " seconds.");
			}
			return true;
		} else if (disabledExpires == 0) {
			// No disable period is pending, so a pool that is not started or was shut down
			// stays as it is.
			return false;
		} else {
			// Re-enabling is lazy: it happens on the first check after the period expires.
			synchronized (poolLock) {
				if (Debug.isActive())
					Debug.println("dal_conn", "Manager re-enabled.");
				disabledExpires = 0;
				isRunning = true;
			}
			return false;
		}
	}

	public boolean isStarted() {
		return isRunning;
	}

	// Class that runs periodically to print connection pool statistics
	class StatsTask extends TimerTask {
		DecimalFormat statFormat = new DecimalFormat("0.###");

		public void run() {
			int localLeased = 0;
			int localFree = 0;
			// Array of method stacks telling who is leasing connections
			String[] stackTraces = null;

			// Counts and lessee stack traces are copied under poolLock and printed afterwards, so
			// output never holds the pool lock.
			synchronized (poolLock) {
				localLeased = leasedConnections.size();
				localFree = freeConnections.size();

				if (massiveStatsEnabled && (localLeased > 0)) {
					Object[] leasedWrappers = leasedConnections.values().toArray();
					stackTraces = new String[leasedWrappers.length];
					for (int i = 0; i < leasedWrappers.length; i++) {
						stackTraces[i] = ((ConnectionWrapper) leasedWrappers[i]).getStackTrace();
					}
				}
			}

			int localRequests = 0;
			int localQueueTimeouts = 0;
			long localQueueLength = 0;
			long localQueueTime = 0;
			long localIdleTime = 0;
			// Counters are read and reset in one locked step, so each request is reported in
			// exactly one period.
			synchronized (statsLock) {
				localRequests = periodRequests;
				localQueueTimeouts = periodQueueTimeouts;
				localQueueTime = periodQueueTime;
				localIdleTime = periodIdleTime;
				localQueueLength = periodQueueLength;
				periodRequests = 0;
				periodQueueTimeouts = 0;
				periodQueueTime = 0;
				periodIdleTime = 0;
				periodQueueLength = 0;
			}

			int localOpen = localLeased + localFree;
			String hostInfo = getConnectionData().getHostInfo();

			// Make sure all output lines are "together"
			synchronized (statsOutputLock) {
				Debug.println("dal_pool", "=======================================");
				Debug.println("dal_pool", hostInfo);
				Debug.println("dal_pool", "Connection Pool Stats (last " + (statsInterval / 1000) + " seconds)");
				Debug.println("dal_pool", "");

				Debug.println("dal_pool", "Opened connections   : " + localOpen + " (max " + maxConnections + ")");
				Debug.println("dal_pool", "Free                 : " + localFree);
				Debug.println("dal_pool", "Requests             : " + localRequests);
				if (localRequests > 0) {
					Debug.println("dal_pool", "Queue timeouts       : " + localQueueTimeouts);
					String averageQueueTime = statFormat.format((double) localQueueTime / (double) localRequests);
					// Like the other averages, this division keeps its fraction.
					String averageQueueLength = statFormat.format((double) localQueueLength / (double) localRequests);
					String averageIdleTime = statFormat.format((double) localIdleTime / (double) localRequests);
					Debug.println("dal_pool", "Avg. queue length    : " + averageQueueLength);
					Debug.println("dal_pool", "Avg. time in queue   : " + averageQueueTime + "ms");
					Debug.println("dal_pool", "Avg. conn. idle time : " + averageIdleTime + "ms");
				}
				Debug.println("dal_pool", "=======================================");
				if ((stackTraces != null) && massiveStatsEnabled) {
					Debug.println("dal_pool", "Current connection lessees:");
					for (int i = 0; i < stackTraces.length; i++)
						Debug.println("dal_pool", stackTraces[i]);
					Debug.println("dal_pool", "=======================================");
				}
				Debug.println("dal_pool", "");
			}
		}
	}
}
