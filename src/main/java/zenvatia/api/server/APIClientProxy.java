package zenvatia.api.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.command.APICmdParms;
import zenvatia.api.command.APICmdStrategyMgr;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.InetNetworkAddress;
import zenvatia.util.serialization.CommandLengthException;
import zenvatia.util.serialization.SerializationException;
import zenvatia.util.serialization.SerializedInputStream;
import zenvatia.util.serialization.SerializedOutputStream;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.strategy.StrategyManager;
import zenvatia.util.version.ProtocolVersion;

public class APIClientProxy extends Thread implements DataUpdateListener {

	/**
	 * This is the length limit passed to readString when reading each command key.
	 */
	private static final int MAX_COMMAND_KEY_LENGTH = 200;

	private ClientUser clientUser = new AnonymousClientUser();

	private AdminInfoHelper adminInfo;
	private boolean userLoggedIn = false;
	private Socket clientSocket = null;
	private SerializedInputStream inputStream = null;
	private SerializedOutputStream outputStream = null;
	private int connectionID = -1;
	private int operationID = 0;
	private StrategyManager strategyManager = null;
	private int protocolVersion = 0;
	private ByteArrayOutputStream byteArrayOutputStream = null;
	private OutputStream socketOutputStream = null;
	private SerializedOutputStream adaptorOutputStream = null;
	private AdministrativeActivityEvent logEvent = null;
	protected List cachedSearchResult = null;
	protected ObjectSearch cachedSearch = null;
	protected int cachedSearchType = 0;

	private static boolean enableSearchCache = true;

	private String threadID = null;

	/** the IP address of the client, used for event logging */
	private String clientIP = null;
	private String clientHostName = null;

	/** maximum number of objects permitted to be returned from a search */
	private int maxNumberOfObjects = 1000;

	/** true if parameters should be logged */
	private boolean parameterLoggingEnabled = true;

	/** true if verbose logging is enabled */
	private static boolean verboseLoggingEnabled = false;

	/**
	 * true if two-phase logging should be used, i.e. if the system logs the fact
	 * that an operation has started, then logs the number of info items logged
	 * upon completion
	 */
	private boolean twoPhaseLoggingEnabled = false;

	/**
	 * true if events logged should undergo base64-encoding
	 */
	private static boolean base64EncodingEnabled = true;

	/** quick-reference for place where client user name can be stored, to get data later on */
	private String clientName = null;
	
	/**
	 * Returns the protcol version for the server.
	 * 
	 * @return int
	 */
	public int getVersion() {

		return protocolVersion;

	}

	/**
	 * Provides a handshake mechanism to negotiate between two different API
	 * versions.
	 * 
	 * @param otherVersion
	 *            protocol version of the client
	 * @return protocol version to use (changes depending upon compatibility of
	 *         the client and server)
	 */

	public int setVersion(int otherVersion) {

		// A zero version means no handshake has happened yet. Later calls return the first
		// negotiated version and ignore their argument.
		if (protocolVersion == 0) {
			protocolVersion = ProtocolVersion
					.handshake(ProtocolVersion.ADMIN_API_PROTOCOL, otherVersion);
		}

		return protocolVersion;
	}

	public boolean versionAtLeast(int targetVersion) {
		return (protocolVersion >= targetVersion);

	}

	public boolean versionEquals(int targetVersion) {
		return (protocolVersion == targetVersion);

	}

	public boolean versionGreaterThan(int targetVersion) {
		return (protocolVersion > targetVersion);

	}

	public boolean versionLessThan(int targetVersion) {
		return (protocolVersion < targetVersion);

	}

	void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}

	int getConnectionID() {
		return connectionID;
	}

	private int getOperationID() {
		// The current value is returned before it is incremented. The constructor's connect event
		// takes operation 0, the first command takes 1, and the disconnect event takes the next
		// number after the last command.
		return operationID++;
	}

	/**
	 * Returns the greatest range allowed.
	 */
	public int getMaximumSearchRange() {
		return maxNumberOfObjects;
	}

	/**
	 * Returns true if verbose loggin is enabled.
	 * @return the verboseLoggingEnabled
	 */
	public static boolean isVerboseLoggingEnabled() {
		return verboseLoggingEnabled;
	}

	public static final boolean isBase64EncodingEnabled() {
		return base64EncodingEnabled;
	}

	public boolean isParameterLoggingEnabled() {
		return parameterLoggingEnabled;
	}

	public final boolean isTwoPhaseLoggingEnabled() {
		return twoPhaseLoggingEnabled;
	}

	/**
	 * A result comes back only when the cache is enabled, the search equals the cached one and the
	 * result is non-null. Callers must treat NoSuchEntryException as a cache miss. A miss while
	 * enabled also discards the cache.
	 */
	public synchronized List getCachedSearchResult(
			ObjectSearch otherSearch) throws NoSuchEntryException {

		// If the cache is disabled, throw an error.
		if (!enableSearchCache) {
			throw new NoSuchEntryException("No cache entry");
		}

		// If we have a cached search...
		if (cachedSearch != null) {

			if (Debug.isActive()) {
				Debug.println("We have a cached search");
			}

			// And the searches are equal...
			if (otherSearch.equals(cachedSearch)) {

				if (Debug.isActive()) {
					Debug.println("Searches are equal");
				}

				// And the cached results are not null then return them from cache.
				if (cachedSearchResult != null) {

					if (Debug.isActive()) {
						Debug.println("Search cache hit");
					}

					return cachedSearchResult;
				}
			}
		}

		// Otherwise, clear the cache and throw an error. The client will then have to perform the search against ClearTrust.
		
		if (Debug.isActive()) {
			Debug.println("Search cache miss");
		}

		this.clearCachedSearch();
		throw new NoSuchEntryException("No cache entry");
	}

	/**
	 * While the cache is disabled nothing is stored, so every lookup misses.
	 */
	public synchronized void setCachedSearch(ObjectSearch cacheKey,
			List searchResult, int type) {

		if (!enableSearchCache) {
			return;
		}

		cachedSearchType = type;
		cachedSearch = cacheKey;
		cachedSearchResult = searchResult;
	}

	public synchronized void handleDataUpdateEvent(DataUpdateEvent dataEvent) {

		if (Debug.isActive()) {
			Debug.println("ID of thread receiving DataUpdateEvent = "
					+ threadID);
			Debug.println("ID of thread sending DataUpdateEvent = "
					+ dataEvent.getThreadID());
		}

		// Only events fired from this proxy's own thread affect its cache. threadID is set at the
		// start of run().
		if (!threadID.equals(dataEvent.getThreadID()))
			return;

		// A clear or remove event invalidates the entire cached search.

		if (dataEvent.getEventType() == DataUpdateEvent.DATA_CLEAR
				|| dataEvent.getEventType() == DataUpdateEvent.DATA_REMOVE) {
			clearCachedSearch();
		} else {
			UniqueIdentifier id = (UniqueIdentifier) dataEvent
					.getTargetObject();

			// Other event types carry a UniqueIdentifier as their target. The cache is kept unless
			// the target's class matches the cached search type, or the target class is USER while
			// the cached type is ADMINISTRATIVE_USER.
			if (id.getObjectClassIdentifier() == cachedSearchType
					|| (id.getObjectClassIdentifier() == UniqueIdentifier.USER && cachedSearchType == UniqueIdentifier.ADMINISTRATIVE_USER)) {
				clearCachedSearch();
			}
		}
	}

	/**
	 * The cached list is disposed before its references are dropped. A disposal error is logged,
	 * and the references are cleared either way.
	 */
	public synchronized void clearCachedSearch() {
		Debug.println("Dispose cached search");
		try {

			DisposeUtils.disposeObject(cachedSearchResult);
		} catch (DataStoreException dse) {

			InternalErrorEvent error = InternalErrorEvent
					.getInternalErrorEvent();
			error.setThrowable(dse);
			LogEventDispatcher.getInstance().fireLogEvent(error);

			if (Debug.isActive())
				dse.printStackTrace();
		}

		cachedSearch = null;
		cachedSearchResult = null;
	}

	public void setAdministrativeActivityEvent(AdministrativeActivityEvent e) {
		logEvent = e;
	}

	public AdministrativeActivityEvent getAdministrativeActivityEvent() {
		return logEvent;
	}

	public AdministrativeActivityEvent getAdministrativeActivityEvent(Object cmd) {
		logEvent.setEventType(cmd);
		return logEvent;
	}

	public AdministrativeActivityEvent getAdministrativeActivityEvent(
			String cmdType) {
		logEvent.setEventType(cmdType);
		return logEvent;
	}

	public void setCurrentLogException(Throwable ex) {
		if (logEvent != null)
			logEvent.setException(ex);
	}

	APIClientProxy(Socket aSocket, int connectionID) {

		super("APIClientProxy");

		this.connectionID = connectionID;
		operationID = 0;
		clientSocket = aSocket;
		strategyManager = APICmdStrategyMgr.getInstance();

		// load configurator to get log message configuration parameters
		Configurator conf = AdministrativeAPIServer.getConfig();

		// verboseLoggingEnabled, base64EncodingEnabled and enableSearchCache are static, so each
		// new proxy overwrites them for every proxy.
		parameterLoggingEnabled = conf.getBooleanProperty(
				"cleartrust.eserver.log.include_api_parameters", true);

		verboseLoggingEnabled = conf.getBooleanProperty(
				"cleartrust.eserver.log.verbose", false);

		twoPhaseLoggingEnabled = conf.getBooleanProperty(
				"cleartrust.eserver.log.enable_two_phase_logging", false);

		maxNumberOfObjects = conf.getIntProperty(
				"cleartrust.eserver.api.max_object_count", 1000);

		base64EncodingEnabled = conf.getBooleanProperty(
				"cleartrust.eserver.log.encoding", true);

		enableSearchCache = conf.getBooleanProperty(
				"cleartrust.eserver.cache.search_result.enabled", true);

		try {
			AdministrativeActivityEvent connectEvent = AdministrativeActivityEventFactory
					.getEvent(getConnectionID(), getOperationID(),
							AdministrativeEventIDs.CONNECT);
			// clientIP is stamped on every activity event. clientHostName is the key used to
			// register and later remove this connection in the instrumentation.
			clientIP = aSocket.getInetAddress().getHostAddress();
			clientHostName = InetNetworkAddress.createConnectionID(aSocket.getInetAddress(), aSocket.getPort());
			connectEvent.setClientIP(clientIP);
			LogEventDispatcher.getInstance().fireLogEvent(connectEvent);

			inputStream = new SerializedInputStream(new BufferedInputStream(
					clientSocket.getInputStream()));
			outputStream = new SerializedOutputStream(new BufferedOutputStream(
					clientSocket.getOutputStream()));

			// Initialize objects used for sending return objects.
			byteArrayOutputStream = new ByteArrayOutputStream();
			adaptorOutputStream = new SerializedOutputStream(
					byteArrayOutputStream);
			socketOutputStream = clientSocket.getOutputStream();

		} catch (IOException e) {
			InternalErrorEvent error = InternalErrorEvent
					.getInternalErrorEvent();
			error.setThrowable(e);
			LogEventDispatcher.getInstance().fireLogEvent(error);
			System.err.println("Error accepting connections =" + e.toString());
		}
	}

	/**
	 * Returns the client user for the current client proxy.
	 * 
	 * @return
	 */
	public ClientUser getClientUser() {
		return clientUser;
	}

	/**
	 * Sets a client user for the proxy and initializes internal data
	 * structures.
	 * 
	 * @param client
	 */
	public void setClientUser(ClientUser client) {

		// The cache is cleared because results cached while anonymous must not be served to the
		// logged-in user. clientUser is still assigned at the end even if the name lookups fail,
		// since those failures are only logged.
		this.userLoggedIn = true;

		// This needs to occur because the client has now switched from anonymous to logged in.
		// The client could be holding on to cached searches performed as anonymous.
		// These cache searches need to be disposed since they should be performed again.
		clearCachedSearch();

		try {

			String user = client.getAdministrativeUser().getName();
			String role = client.getAdministrativeRole().getName();

			if ( InstrumentationConfiguration.isInstrumentationEnabled() )
			{
				adminInfo = new AdminInfoHelper( clientHostName, user, role );
				APIServerConnection.getHandle().addAdminUser( adminInfo );
			}
			
			if (Debug.isActive()) {
				String group = client.getAdministrativeGroup()
						.getQualifiedName();
				Debug.println("Logging in user=" + user + " with role=" + role
						+ ", group=" + group);
			}

		} catch (DataStoreException dse) {
			InternalErrorEvent error = InternalErrorEvent
					.getInternalErrorEvent();
			error.setThrowable(dse);
			LogEventDispatcher.getInstance().fireLogEvent(error);

			if (Debug.isActive())
				dse.printStackTrace();
		}

		clientUser = client;
	}

	/**
	 * Validates this administrator's status.
	 * 
	 * @throws APICommandException
	 * @throws DataStoreException
	 */
	private void validateAdministrator() throws APICommandException,
			DataStoreException {

		// This runs before every command and checks only logged-in users. Each failure logs off
		// first, resetting to the anonymous user, then rejects the command with RC_NOT_AUTHORIZED. The
		// connection itself stays open.
		if (this.userLoggedIn) {
			// See if this administrator is still active

			// Check to see if this administrator has been autolocked out
			// or manually locked out

			if (clientUser.getAdministrativeUser().isAdminLockedout()) {

				// Log this administrator off.

				logoff();

				throw new APICommandException(
						APICommandException.RC_NOT_AUTHORIZED,
						"This administrator has been locked out.");

			} else {

				// See if this administrator is still active by checking
				// start and end dates.

				Date currDate = new Date();

				// Now see if this administrator has an inactive starting date

				if (clientUser.getAdministrativeUser().getStartDate().after(
						currDate)) {
					logoff();

					throw new APICommandException(
							APICommandException.RC_NOT_AUTHORIZED,
							"This administrator's account has not yet been activated.");

				}

				// Now see if this administrator has an inactive ending date

				else if (clientUser.getAdministrativeUser().getEndDate()
						.before(new Date())) {
					logoff();

					throw new APICommandException(
							APICommandException.RC_NOT_AUTHORIZED,
							"This administrator's account has been deactivated.");

				}
			}
		}
	}

	//
	// thread safe self reference
	//

	/**
	 * User for managing the thread-specific information.
	 */
	private static ThreadLocal localSelf = new ThreadLocal();

	/**
	 * Returns the client proxy for the current thread (as a static call).
	 * 
	 * @return APIClientProxy
	 */

	public static APIClientProxy getLocal() {

		// This returns null on any thread that is not running a proxy's run(), because run() sets
		// the value first.
		return (APIClientProxy) localSelf.get();
	}

	/**
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		this.threadID = Thread.currentThread().toString();
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);

		// -1 code = "undetermined"
		AdministrativeActivityEvent event = null;

		localSelf.set(this);
		String commandKey = null;

		IAPIAdaptor retObj = null;

		try {
			while (true) {
				event = AdministrativeActivityEventFactory.getEvent(
						getConnectionID(), getOperationID(),
						AdministrativeEventIDs.UNKNOWN_EVENT);
				if (clientUser instanceof AnonymousClientUser) {
					event
							.setClientUser("<anonymous>");
					event.setClientUserRole("<anonymousrole>");
				} else if (clientUser.isSystemUser()) {
					event
							.setClientUser("<system>");
					event.setClientUserRole("<systemrole>");
				} else {
					AdministrativeUser user = clientUser.getAdministrativeUser();
					// The name is kept so the disconnect event can report the last logged-in user
					// even after a logoff.
					clientName = user.getName();
					event.setClientUser(clientName);
					event.setClientUserRole(clientUser.getAdministrativeRole()
							.getName());
				}

				// the client IP is needed for logging

				event.setClientIP(clientIP);
				setAdministrativeActivityEvent(event);

				commandKey = null;

				// Log queue length + 1 to reflect the queued request.
				if ( InstrumentationConfiguration.isInstrumentationEnabled() )
					APIServerConnection.getHandle().addQueueEvent();

				try {

					commandKey = getCommandKey();
					ShutdownHelper.handleRequest(commandKey,clientSocket);

				} catch (SerializationException e) {

					// Returning here still runs the outer finally block, so the disconnect event
					// is logged and the listeners are removed.
					close();
					return;

				} catch (CommandLengthException ex) {

					if (Debug.isActive()) {
						Debug.println("Error constructing client command: "
								+ ex.getMessage());
					}

					close();
					return;
				}

				if (Debug.isActive()) {
					Debug.println("APIServer: about to execute command key "
							+ commandKey + " logged in is " + userLoggedIn);
				}

				long commandStartTime = 0;

				// The time is read only when debug output or an activity event will use the
				// duration.
				if (Debug.isActive() || getAdministrativeActivityEvent() != null)
					commandStartTime = System.currentTimeMillis();

				try {
					// Validate administrator's state at every command
					// execution.

					validateAdministrator();

					// Execute the command and place the return object in
					// a byte array output stream. This will allow us to write
					// out the return code before the actual object.
					//

					retObj = executeCmd(commandKey);

					// This clears whatever an earlier command left in the reply buffer, so only
					// the object returned by this command is sent after its return code.
					byteArrayOutputStream.reset();

					if (retObj != null) {
						returnObj(retObj);
						retObj = null;
					}

					// Now it is ok to send the return code
					// before sending the actual object.

					DataUpdateEventDispatcher.getInstance().waitForFiredEvents();

					// The return code goes into the buffered outputStream and must be flushed
					// before the reply object is written straight to socketOutputStream. Both
					// write to the same socket, so without this flush the object bytes would reach
					// the client ahead of the return code.
					sendReturnCode(APICommandException.RC_OK);
					outputStream.flush();

					// Nothing follows the return code when the command returned no object.
					if (byteArrayOutputStream.toByteArray().length > 0) {
						byteArrayOutputStream.writeTo(socketOutputStream);
					}

					socketOutputStream.flush();

					if (getAdministrativeActivityEvent() != null)
						getAdministrativeActivityEvent().setResultCode(
								APICommandException.RC_OK);

				} catch (CommandLengthException cle) {

					//  Something went wrong with the command
					//  construction; the related information is contained
					//  in the exception's message

					if (Debug.isActive()) {
						Debug.println("Error constructing client command: "
								+ cle.getMessage());
					}

					// When a command is malformed, the position in the input stream is unknown and
					// the request cannot be skipped reliably, so the connection is closed instead.
					close();
					return;

				} catch (APICommandException e) {

					if (Debug.isActive())
						e.printStackTrace(Debug.getPrintStream());

					int result = e.getReturnCode();

					getAdministrativeActivityEvent().setResultCode(result);
					sendReturnCode(result, e);

				} catch (SerializationException e) {

					if (Debug.isActive())
						e.printStackTrace(Debug.getPrintStream());

					setCurrentLogException(e);

					getAdministrativeActivityEvent().setResultCode(
							APICommandException.RC_TRANSPORT_ERROR);
					sendReturnCode(APICommandException.RC_TRANSPORT_ERROR, e);

				} catch (Throwable e) {

					if (Debug.isActive())
						e.printStackTrace(Debug.getPrintStream());

					setCurrentLogException(e);

					getAdministrativeActivityEvent().setResultCode(
							APICommandException.RC_TRANSPORT_ERROR);
					sendReturnCode(APICommandException.RC_TRANSPORT_ERROR, e);

				} finally {

					DataUpdateEventDispatcher.getInstance().waitForFiredEvents();

					long commandEndTime = 0;

					if (Debug.isActive() || getAdministrativeActivityEvent() != null) {
						commandEndTime = System.currentTimeMillis();
					}

					if (Debug.isActive()) {
						Debug.println("Command duration is "
								+ (commandEndTime - commandStartTime)
								+ " milliseconds");
					}

					// The event is fetched again because the command may have replaced or cleared
					// it through setAdministrativeActivityEvent. Only the current one is completed
					// and fired.
					event = getAdministrativeActivityEvent();

					if (event != null) {
						event.setCommandCompleted(true);
						event.setOperationDuration(commandEndTime
								- commandStartTime);
						event.fire();

						// The fired event is dropped here, so nothing touches it after this point.
						// The next loop pass creates a fresh one.
						setAdministrativeActivityEvent(null);
					}

					// Read any remaining bytes from
					// the input stream. This is to insure that we don't
					// leave any garbage on our input stream that we won't
					// read during the handling of a request that
					// an API user has forgotten to process.

					if (clientSocket != null) {
						clearInStream();
						outputStream.flush();
					}
				}
			}
		} catch (Throwable ex) {
			InternalErrorEvent error = InternalErrorEvent
					.getInternalErrorEvent();
			error.setThrowable(ex);
			LogEventDispatcher.getInstance().fireLogEvent(error);
			System.err.println(ex.toString());
			close();
			return;
		} finally {

			// Generate a disconnect event
			AdministrativeActivityEvent disconnectEvent = AdministrativeActivityEventFactory
					.getEvent(getConnectionID(), getOperationID(), AdministrativeEventIDs.DISCONNECT);

			if (clientName != null) {
				disconnectEvent.addParameter("uname", clientName);
				clientName = null;
			}

			LogEventDispatcher.getInstance().fireLogEvent(disconnectEvent);

			// close() also logs off. The socket is set to null once closed, so a repeated close
			// skips the socket.
			if (userLoggedIn || clientSocket != null) {
				close();
			}

			DataUpdateEventDispatcher dispatcher = DataUpdateEventDispatcher
					.getInstance();
			dispatcher.removeDataUpdateListener(this);
			dispatcher.removeClientMonitor(this);
		}
	}

	public void finalize() {

		clearCachedSearch();
	}

	public SerializedInputStream getInStream() {
		return inputStream;
	}

	/**
	 * Errors while building the debug message are ignored so that logoff always reaches the
	 * cleanup below.
	 */
	public void logoff() {

		try {
			if (Debug.isActive()) {
				String user = clientUser.getAdministrativeUser().getName();
				String role = clientUser.getAdministrativeRole().getName();
				String group = clientUser.getAdministrativeGroup()
						.getQualifiedName();
				Debug.println("Logging out user=" + user + " with role=" + role
						+ ", group=" + group);
			}
		} catch (Exception e) {
			// ignore errors in logging
		}

		// do our best to remove listeners, etc.
		
		if ( InstrumentationConfiguration.isInstrumentationEnabled() )
				APIServerConnection.getHandle().removeAdminUser( adminInfo );
		
		DataUpdateEventDispatcher.getInstance().removeDataUpdateListener(
				clientUser);
		clientUser = new AnonymousClientUser();
		clearCachedSearch();
		userLoggedIn = false;
	}

	/**
	 * An IOException while closing is ignored, and the socket is nulled regardless, so later calls
	 * skip it.
	 */
	public void close() {
		// may not have a socket for some reason
		logoff();
		if (clientSocket != null) {
			try {
				// otherwise, close it now
				
				if ( InstrumentationConfiguration.isInstrumentationEnabled() )
					 APIServerConnection.getHandle().removeClientConnection( clientHostName );
				
				clientSocket.close();
			} catch (IOException e) {
			}
			clientSocket = null;
		}
	}

	private IAPIAdaptor executeCmd(String cmdKey) {

		// Execute the strategy for this command key.
		// It will return with a IAPIAdaptor object representing
		// the outcome of the operation.

		IAPIAdaptor adaptor = (IAPIAdaptor) strategyManager
				.executeStrategyFor(cmdKey, new APICmdParms(inputStream, this));

		if (Debug.isActive()) {
			Debug.println("Returned adaptor is " + adaptor);
		}

		return adaptor;
	}

	/**
	 * The adaptor gets a reference back to this proxy before it serializes. Its bytes go into the
	 * reply buffer, not to the socket.
	 */
	private void returnObj(IAPIAdaptor retObj) {

		if (retObj instanceof APIAdaptor) {
			((APIAdaptor) retObj).setClientProxy(this);
		}
		
		if (retObj instanceof APIVectorAdaptor) {
			((APIVectorAdaptor) retObj).setClientProxy(this);
		}

		retObj.writeObject(adaptorOutputStream);
		adaptorOutputStream.flush();
	}

	private String getCommandKey() {
		
		inputStream.debug("*** Reading command key.");
		return inputStream.readString(MAX_COMMAND_KEY_LENGTH);
	}

	/**
	 * A zero code is sent alone. Any non-zero code is followed by a message string, which is empty
	 * here.
	 */
	private void sendReturnCode(int returnCode) {

		if (Debug.isActive()) {
			Debug.println("Return code is " + returnCode + " no exception");
		}

		outputStream.writeInt(returnCode);

		if (returnCode != APICommandException.RC_OK) {

			outputStream.writeString("");
		}

		return;
	}

	/**
	 * This reads and discards bytes until the last four characters read are ":EOC". Every request
	 * must end with that marker, or this blocks waiting for more input. For example, the bytes
	 * "x:EOC" leave the window at ":EOC" after the fifth byte, and the loop stops.
	 */
	private void clearInStream() {

		StringBuffer aStrBuf = new StringBuffer();
		byte aByte;

		if (Debug.isActive()) {
			Debug.println("cereal", "Flushing input stream...");
		}

		final String endOfCommand = ":EOC";

		do {
			aByte = getInStream().readByte();
			aStrBuf.append((char) aByte);

			// only the trailing characters are needed to detect the marker
			if (aStrBuf.length() > endOfCommand.length()) {
				aStrBuf.deleteCharAt(0);
			}

		} while (!aStrBuf.toString().endsWith(endOfCommand));

		if (Debug.isActive()) {
			Debug.println("cereal", "Done with flush.");
		}
	}

	/**
	 * The throwable must be non-null. Its toString() text follows any non-zero code.
	 */
	private void sendReturnCode(int returnCode, Throwable t) {

		String message = t.toString();

		if (Debug.isActive()) {
			Debug.println("Return code is " + returnCode + " msg is " + message);
		}

		outputStream.writeInt(returnCode);

		if (returnCode != APICommandException.RC_OK) {

			outputStream.writeString(message);
		}

		return;
	}
}
