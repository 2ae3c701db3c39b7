package zenvatia.keyserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.resource.InstrumentationResource;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.date.StandardLogDateFormat;
import zenvatia.util.date.TimeInterval;
import zenvatia.util.debug.Debug;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.SSLSocketFactory;
import zenvatia.util.net.SocketFactory;

/*********************************************************************
 *  Title: KeyServer
 *  Description: Distributes session keys.
 ********************************************************************/

public class KeyServer
{
	/** The running key server instance */
	protected static KeyServer instance;

	/** Used to assist us in reading the keyserver list */
	protected KeyServerListManager listManager;

	/** Updates and maintains the key list. */
	protected SessionKeyUpdateThread sessionKeyUpdateThread;

	/** Listens for key server list requests on v1 sockets */
	protected KeyServerThread v1KeyServerThread;

	/** Listens for key server list requests on v2 sockets */
	protected V2KeyServerThread v2KeyServerThread;

	/**Elects leader & keeps track of nodes*/
	protected AsyncBullyElector elector;

	/**How often the elector sends keepalive messages.  In milliseconds */
	protected long electKeepaliveInterval;

	/**Holdoff multiplier passed to the elector */
	protected int electHoldoffMultiplier;

	/**Max difference in send times allowed between elector messages */
	protected long electMaxTimeDifference;

	/**socket timeout before an election. In milliseconds.*/
	protected int preElectSocketTimeout = 10000;

	/**socket timeout for normal messages. In milliseconds.*/
	protected int normalSocketTimeout = 30000;

	/**List of all known key servers*/
	protected List allKeyServers;

	/**This key server's id*/
	protected KeyNodeId localId;

	/**Port that we listen to for old-style key server list requests*/
	protected int v1Port;

	/**Port that we listen to for new-style key server messages*/
	protected int v2Port;

	/**The network address to use.  If != null we "bind" all our
	 * sockets to this address.
	 */
	protected InetAddress bindInterface = null;

	protected int max;

	/*  The list of session keys. Expired keys are kept while they are
	 *  still within the token lifetime.
	 */
	private final List sessionKeyList = new ArrayList();

	/*  Use this object to lock access to the session key list
	 */
	public final Object sessionKeyLock = new Object();

	/*  The duration of the session key lifetime. In milliseconds. */
	protected long sessionKeyLifetime;

	/** A grace period after key expiration during which tokens may still be used. */
	protected long tokenLifetime;

	/** A toggle for DNS validation of session key requestors. */
	private boolean checkRequestIP;

	private static long sysStartUpTime;

	private List currentConnections = new ArrayList();

	private LoadMeasureQueue requestPerSecQ;

	/**Does SSL/TCP things for us*/
	protected static SocketFactory tcpSocketFactory;

	/**Use this lock for all SocketFactory (tcpSocketFactory) operations*/
	public static final Object SOCKET_FACTORY_LOCK = new Object();

	/*  used by logging code */
	private static final DateFormat logDateFormat = StandardLogDateFormat.getDateFormat();
	
	//sets up key server configuration parameters
	protected Configurator configurator = new Configurator();


	/**Constructs a KeyServer*/
	protected KeyServer( String root ) throws ConfigurationException, BadFormatException, IOException
	{
		// Settings are read from keyserver.conf; the encrypted properties must load before any
		// property below is read.
		configurator.openPropertiesFile( "keyserver.conf" );
		try {
			configurator.loadEncryptedProperties();
		}
		catch (InvalidKeyException ivk)
		{
		     System.out.println("Error loading encrypted properties (probable incorrect password)");
             System.out.println("Error message is: " + ivk.toString());
             // Exit code 22 marks a failure to decrypt the properties, kept apart from other
             // cryptographic setup failures, which exit with 1.
             System.exit(22);
		}
		catch ( GeneralSecurityException gse){
			System.out.println( "Error initializing cryptographic subsystem: " + gse.toString() );
			System.exit(1);
		}
		SecurantMsg aMsg = null;
		String bindAddress = "";
		try {
			// If this property is absent, the ConfigurationException is ignored and bindInterface
			// stays null, so sockets are not bound to one address.
			bindAddress = this.configurator.getStringProperty("cleartrust.keyserver.multi_home_address");
			this.bindInterface = InetAddress.getByName(bindAddress);
		}
		catch ( ConfigurationException ce ){
			//ignore
		}
		catch (UnknownHostException uhe )
		{
			throw new ConfigurationException("cleartrust.keyserver.multi_home_address", bindAddress, "Invalid value: not a valid IP address/Host name", configurator.getPropertiesFileName() );
		}

		v1Port = configurator.getIntProperty( "cleartrust.keyserver.key_port" );
		v2Port = configurator.getIntProperty( "cleartrust.keyserver.v2_key_port" );
		// Time properties are scaled by 1000 so both lifetimes are held in milliseconds.
		sessionKeyLifetime = 1000 * configurator.getTimeProperty( "cleartrust.keyserver.session_key_life" ).getTime();
		tokenLifetime      = 1000 * configurator.getTimeProperty( "cleartrust.keyserver.token_lifetime" ).getTime();
		try
		{
			KeyServer.tcpSocketFactory = SocketFactory.createFromConfigurator( configurator );
		}
		catch( GeneralSecurityException gse )
		{
			System.err.println( "Failed to initialize SSL socket factory: " );
			gse.printStackTrace( System.err );
			System.exit( 1 );
		}

		checkRequestIP = configurator.getBooleanProperty( "cleartrust.keyserver.session_key_dns_check", false );
		electKeepaliveInterval = 1000 * configurator.getTimeProperty("cleartrust.keyserver.keepalive_period"
					,new TimeInterval( "1 Min" ) ).getTime();
		electHoldoffMultiplier = configurator.getIntProperty("cleartrust.keyserver.holdoff_multiplier",2);
		electMaxTimeDifference = 1000 * configurator.getTimeProperty("cleartrust.keyserver.max_time_difference"
					, new TimeInterval("3 Min")).getTime();
		// Converted to milliseconds and cast to int because socket timeouts take an int.
		preElectSocketTimeout = (int)(1000 * configurator.getTimeProperty( "cleartrust.keyserver.v2_pre_election_socket_timeout"
								, new TimeInterval( "5 Sec" ) ).getTime() );

		normalSocketTimeout = (int)(1000 * configurator.getTimeProperty( "cleartrust.keyserver.v2_msg_socket_timeout"
								, new TimeInterval( "30 Sec" ) ).getTime() );
		/* construct id object for this key server */
		String tmpLocalId = configurator.getStringProperty( "cleartrust.keyserver.local_id" );
		localId = new KeyNodeId( tmpLocalId.trim() );

		/* construct id objects for all known key servers */
		String tmpAllKeyServers = configurator.getStringProperty( "cleartrust.keyserver.keyserver_list" );
		String tmpKeyServerIdString = null;
		// Entries in the key server list may be separated by ';' or ','.
		StringTokenizer tok = new StringTokenizer( tmpAllKeyServers.trim(), ";," );
		allKeyServers = new ArrayList();
		KeyNodeId tmpKeyNode = null;
		while( tok.hasMoreTokens() )
		{
			// An entry that fails to parse is logged and skipped; it does not stop start-up.
			tmpKeyServerIdString = tok.nextToken().trim();
			try
			{
				tmpKeyNode = new KeyNodeId( tmpKeyServerIdString );
				if( Debug.isActive() ) {
					Debug.println("AsyncBullyElector.constructor: added node "+tmpKeyNode);
				}
				allKeyServers.add( tmpKeyNode );
			}
			catch( BadFormatException bfe )
			{
				if( Debug.isActive() ) {
					Debug.println( "KeyServer(): Warning: couldn't parse KeyServerId: " + bfe );
				}
						aMsg = MsgUtil.createMsg("KEY-00002");
						aMsg.setParam("id"       , tmpKeyServerIdString);
						aMsg.setParam("exception", ""+bfe);
						MsgUtil.printMsg( aMsg );
				KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
				event.addParameter("error", bfe);
				event.fire();
			}
		}
		// The local node is always in the list, even if the configured list leaves it out.
		if( !this.allKeyServers.contains(this.localId) ){
			this.allKeyServers.add(localId);
		}
		// Sorting then reversing leaves the nodes in descending natural order of KeyNodeId; the
		// list is then made read-only before it is shared with the elector.
		Collections.sort( allKeyServers );
		Collections.reverse( allKeyServers );
		allKeyServers = Collections.unmodifiableList( allKeyServers );

		try
		{
			// Instrumentation is registered against the v1 port.
			initializeInstrumentation( configurator, v1Port );

			// Always made: the hosting dispatcher's flag decides whether requests are counted, and
			// this key server's own flag whether its beans read the counts.
			requestPerSecQ = new LoadMeasureQueue();
		}
		catch ( InstrumentationException e )
		{
			System.err.println( "Failed to initialize instrumentation: " );
			e.printStackTrace( System.err );
			System.exit( 1 );
		}

		listManager = new KeyServerListManager(root);
	}


	private static void initializeInstrumentation( Configurator configurator, int keyServerPort )
		throws InstrumentationException
	{
		final int serverTypeID = InstrumentationConstants.RESOURCE_KEYSERVER;
		final String serverConfigID = "keyserver";

		// The process-wide flag and sensitive list belong to the dispatcher hosting this key
		// server: its own flag only starts its resource, and its sensitive parameters are added.
		if ( configurator.getBooleanProperty( "cleartrust.keyserver.instrumentation.enabled", false ) )
		{
			InstrumentationResource instrumentation = InstrumentationResource.getInstance( serverTypeID );
			// Sensitive parameters are registered before initialize is given the configurator.
			List sensitiveList = getSensitiveParams( configurator );
			if ( InstrumentationConfiguration.getSensitiveConfigParams() != null )
			{
				sensitiveList.addAll( InstrumentationConfiguration.getSensitiveConfigParams() );
			}
			InstrumentationConfiguration.setSensitiveConfigParams( sensitiveList );
			instrumentation.initialize( serverConfigID, keyServerPort, configurator );
			instrumentation.start();
		}
	}


	private static List getSensitiveParams( Configurator configurator )
	{
		List sensitiveList = new ArrayList();
		sensitiveList.addAll( configurator.getSensitiveProperties() );

		int globalSSL = configurator.getSSLProperty(
				"cleartrust.net.ssl.use",
				ConnectionDescriptor.SSL_ANON );
		// Only an SSL setting above SSL_ANON counts as on and adds the SSL parameters to the sensitive
		// list.
		boolean sslOn = ( globalSSL > ConnectionDescriptor.SSL_ANON );
		if ( sslOn )
		{
			sensitiveList.addAll( SSLSocketFactory.getSensitiveParams() );
		}

		return sensitiveList;
	}


	/**
	 * Being static and synchronized, this locks on the KeyServer class, not on
	 * SOCKET_FACTORY_LOCK.
	 */
	protected synchronized static SocketFactory getSocketFactory()
	{
		return KeyServer.tcpSocketFactory;
	}


	/**Keeps the session key list lean and tidy.
	 */
	public void tendSessionKeys()
	{
		SecurantMsg aMsg = null;
		final long
			now = new Date().getTime();
		ArrayList liveKeys = new ArrayList(10);
		ArrayList undeadKeys = new ArrayList(10);

		Iterator keys = null;
		SessionKey tmpKey = null;
		synchronized( sessionKeyLock ){
			keys = sessionKeyList.iterator();
			while( keys.hasNext() ){
				tmpKey = (SessionKey)keys.next();
				// Keys are split by time left: more than zero is live; expired by less than
				// tokenLifetime is kept for token use; older keys are dropped. Example: with a
				// 5-minute token lifetime, a key expired 2 minutes ago is kept and one expired 6
				// minutes ago is dropped.
				if( tmpKey.getExpirationTime() - now > 0 ){
					liveKeys.add( tmpKey );
				}
				else if( tmpKey.getExpirationTime() - now  > -tokenLifetime ){
					undeadKeys.add( tmpKey );
				}
				else if( Debug.isActive() ) {
					Debug.println( "KeyServer.tendSessionKeys: removed an old key. " );
				}
			}
			sessionKeyList.clear();
			// Live keys in natural order come first, then expired keys in reverse natural order;
			// getCurrentSessionKey hands out element 0, so this order decides which key is
			// current.
			Collections.sort( liveKeys );
			Collections.sort( undeadKeys, Collections.reverseOrder() );
			sessionKeyList.addAll( liveKeys );
			sessionKeyList.addAll( undeadKeys );
			if( Debug.isActive() ) {
				Debug.println( "Now have " + sessionKeyList.size() + " Session Keys." );
			}
			// At most 15 keys are kept; trimming from the end drops expired keys before live ones.
			while( sessionKeyList.size() > KeyServerConstants.MAX_NUM_KEYS ){
						  //Too many keys: drop from the end of the list.
				sessionKeyList.remove( sessionKeyList.size() - 1 );
				if( Debug.isActive() ) {
					Debug.println( "KeyServer.updateSessionKey: Warning discarding still valid key because " +
					 "MAX_NUM_KEYS treshold (15) has been exceeded." );
				}
				aMsg = MsgUtil.createMsg("KEY-00003");
				aMsg.setParam("max_num", "15) has been exceeded.");
				MsgUtil.printMsg( aMsg );

				KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_DISCARD_VALID_KEY_EVENT);
				event.addParameter("current_keys", "15");
				event.fire();
			}
		}
	}



	/**Constructs a new key server and fires up all of its threads.
	 */
	public static KeyServer startUp( String root )
		throws ConfigurationException, BadFormatException, IOException
	{
		if( Debug.isActive() ) {
			Debug.println("KeyServer: T-9 minutes & Holding.  Systems check:");
		}
		// The instance is published before any thread starts, since KeyServerConnections reads it
		// through the static field.
		instance = new KeyServer( root );
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: KeyServer initalization is ->GO<-.");
		}
		instance.elector = new AsyncBullyElector(instance.localId,instance.allKeyServers
						,instance.electHoldoffMultiplier,instance.electKeepaliveInterval
						,instance.electMaxTimeDifference,instance.preElectSocketTimeout
						,instance);
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: AsyncBullyElector is ->GO<-.");
		}
		instance.v1KeyServerThread = new KeyServerThread(instance.v1Port,instance.bindInterface
				, instance.checkRequestIP,instance);
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: v1KeyServerThread is ->GO<-.");
		}
		instance.v2KeyServerThread = new V2KeyServerThread(instance.v2Port,instance.bindInterface
				,tcpSocketFactory,instance.elector,instance);
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: v2KeyServerThread is ->GO<-.");
		}
		instance.sessionKeyUpdateThread = new SessionKeyUpdateThread(instance);
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: SessionKeyUpdateThread is ->GO<-.");
			Debug.println( "KeyServer: T-31 seconds and we're go for auto sequence start...");
		}
		// Threads start in this order with 500 ms pauses between them; an interrupt only shortens
		// a pause.
		instance.elector.start();
		try{
			Thread.sleep(500);
		}
		catch( InterruptedException ie ){}
		instance.v2KeyServerThread.start();
		try{
			Thread.sleep(500);
		}
		catch( InterruptedException ie ){}

		instance.v1KeyServerThread.start();
		try{
			Thread.sleep(500);
		}
		catch( InterruptedException ie ){}

		instance.sessionKeyUpdateThread.start();
		try{
			Thread.sleep(500);
		}
		catch( InterruptedException ie ){}
		if( Debug.isActive() ) {
			Debug.println( "KeyServer: we have liftoff!. (unless any of the engines threw exceptions)");
		}

		// The start-up time is recorded only after every thread has been started.
		sysStartUpTime = System.currentTimeMillis();
		return instance;
	}


	/*  Creates a new session key and adds it to the list. The lifetime of
	 *  the key is taken from the configuration.
	 */
	protected void updateSessionKey()
	{
		final Date
			currDate = new Date();
		SecurantMsg aMsg = null;

		if( Debug.isActive() ) {
			Debug.println( "Generating new session key at " + logDateFormat.format(currDate) );
		}

		KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_NEW_SESSION_KEY_EVENT);
		event.addParameter("node_id", this.localId.toString() );
		event.fire();

		aMsg = MsgUtil.createMsg("KEY-00008");
		aMsg.setParam("date", currDate.toString() );
		MsgUtil.printMsg( aMsg );

		// The key is built and added while holding sessionKeyLock; addKey re-enters the same lock
		// through mergeKeys.
		synchronized( sessionKeyLock ){
			SessionKey newSessionKey = null;
			// Each new key value is 33 random bytes.
			byte[] newSessionKeyValue = new byte[ KeyServerConstants.SESSION_KEY_SIZE ];
			SecureRandomDepot.getSecureRandom().nextBytes( newSessionKeyValue );
			newSessionKey = new SessionKey( newSessionKeyValue, currDate.getTime(), sessionKeyLifetime, localId );
			addKey ( newSessionKey );
		}
	}

	public void addKey ( SessionKey key )
	{
		List l = new ArrayList( 1 );
		l.add( key );
		mergeKeys( l );
	}


	protected void printStatus()
	{
		// Each of these values is read under its own lock, so together they are not a single
		// snapshot.
		List sessionKeys = getSessionKeys();

		long nextCreation = this.getTimeToNextCreation();
		long nextExpiration = this.getTimeToNextExpiration();

		int status = 0;
		KeyNodeId leader  = null;

		// Leader and status are read together under the elector lock so the pair is consistent.
		synchronized( this.elector )
		{
			leader = elector.myLeader;
			status = elector.status;
		}

		long now = new Date().getTime();

		if( Debug.isActive() ) {
			Debug.println("===> Key Server status at\t "
				+new Date()+"\n"
				+"===> my id is:  \t\t "+localId + "\n"
				+"===> status is: \t\t "+status+"\n"
				+"===> leader:  \t\t\t "         +leader + "\n"
				+"===> number of keys:\t \t"       +sessionKeys.size()+"\n"
				+"===> next key creation:\t\t "   +new Date(now+nextCreation)+"\n"
				+"===> next key expiration:\t " +new Date(now+nextExpiration) );
		}

		SecurantMsg aMsg = null;
		aMsg = MsgUtil.createMsg("KEY-00004");
		aMsg.setParam("id"      , ""+localId             );
		aMsg.setParam("date"    , ""+new Date()          );
		aMsg.setParam("status"  , ""+status              );
		aMsg.setParam("leader"  , ""+leader              );
		aMsg.setParam("num_keys", ""+sessionKeys.size()  );
		aMsg.setParam("create"  , ""+new Date(now+nextCreation));
		aMsg.setParam("expire"  , ""+new Date(now+nextExpiration) );
		MsgUtil.printMsg( aMsg );
	}


	/*  Sets the key list to be equal to the union taken over this server s
	 *  key list and a passed collection. Duplicates are eliminated.  If
	 *  the new keys expire more than the key lifetime from now we discard
	 *  them and log this error.
	 */
	public void mergeKeys( Collection newKeys )
	{
		// Keys already present are skipped; a new key that expires later than now plus
		// sessionKeyLifetime is rejected and reported.
		boolean madeChange = false;
		SessionKey tmpKey = null;
		List keys = null;
		SecurantMsg aMsg = null;

		synchronized( sessionKeyLock )
		{
			final long
				now = new Date().getTime(),
				limit = (now+sessionKeyLifetime);
			if( Debug.isActive() ) {
				Debug.println("KeyServer.mergeKeys: Starting with "+sessionKeyList.size()
						+" and attempting to add " +newKeys.size());
			}
			final Iterator i = newKeys.iterator();
			while( i.hasNext() )
			{
				tmpKey=(SessionKey)i.next();
				if( !sessionKeyList.contains(tmpKey) )
				{
					if( tmpKey.getExpirationTime() > limit )
					{
						if( Debug.isActive() ) {
							final String msg = "KeyServer.mergeKeys: received (and ignored) a key with an expiration time of "+
							(tmpKey.getExpirationTime()-now)+" which is too long.";
							Debug.println(msg);
						}

						KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_INVALID_KEY_EXPIRATION_EVENT);
						event.addParameter("expiration_time", ""+tmpKey.getExpirationTime());
						event.fire();

						aMsg = MsgUtil.createMsg("KEY-00004");
						aMsg.setParam("time"        , ""+(tmpKey.getExpirationTime()-now));
						MsgUtil.printMsg( aMsg );
						continue;
					}
					if( sessionKeyList.add( tmpKey ) ){
						madeChange = true;
					}
				}
			}
			// The list is pruned and reordered before the lock is released.
			tendSessionKeys();
		}
		// Keys are propagated only when at least one new key was actually added.
		if( madeChange )
		{
			sendKeys();
			if( Debug.isActive() ) {
				Debug.println("KeyServer.mergeKeys: added a new key. Now have "+sessionKeyList.size()+" keys.");
			}
			keys = getSessionKeys();
			tmpKey = null;
			if( Debug.isActive() ) {
				Debug.println("Rank:\t expiration date \t\t creation date.");
			}
			for( int keyCount = 0; keyCount < keys.size(); keyCount++ )
			{
				tmpKey = (SessionKey)keys.get(keyCount);
				if( Debug.isActive() ) {
					Debug.println(""+keyCount+"\t"+new Date(tmpKey.getExpirationTime())
							+"\t"+new Date(tmpKey.getCreationTime()));
				}
			}
		}
		else if( Debug.isActive() ) {
			Debug.println("KeyServer.mergeKeys: none of the keys were new. Ending with " +sessionKeyList.size()+" keys.");
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when there are no keys.
	 */
	public SessionKey getCurrentSessionKey() throws IndexOutOfBoundsException
	{
		SessionKey key;
		synchronized( this.sessionKeyLock ){
			key = (SessionKey)this.sessionKeyList.get(0);
		}
		return key;
	}



	/**
	 * Returns a copy of the list of all session keys.
	 */
	public List getSessionKeys()
	{
		List out;
		synchronized( sessionKeyLock )
		{
			// A copy is returned so callers can iterate without holding sessionKeyLock.
			out = new ArrayList(this.sessionKeyList);
		}
		return out;
	}

	/**Sends all keys to all key servers, as appropriate.
	 * @return true if the keys were sent; false if the elector
	 * status is not NORM.
	 */
	protected boolean sendKeys()
	{
		boolean result = false;
		KeyMessageKeys msg = null;

		synchronized( this.elector )
		{
			// Outside the NORM state nothing is sent and false is returned.
			if( this.elector.status != AsyncBullyElector.STAT_NORM )
			{
				if( Debug.isActive() ) {
					Debug.println("KeyServer.sendKeys: not propagating keys, status is not NORM");
				}
				return false;
			}
			else if( this.elector.isLeader() )
			{
				if( Debug.isActive() ) {
					Debug.println("KeyServer.sendKeys: sending updated keys to all nodes.");
				}
				// The leader sends the full key list to every other node, one thread per node.
				Iterator i = this.allKeyServers.iterator();
				KeyNodeId tmpNode = null;
				while( i.hasNext() )
				{
					tmpNode = (KeyNodeId)i.next();
					if(tmpNode.equals(this.localId))
					{
						continue;
					}
					msg = new KeyMessageKeys(tmpNode,this.localId,this.elector.electionId);
					synchronized( this.sessionKeyLock ){
						msg.addKeys( this.sessionKeyList );
					}
					new Thread(msg).start();
				}
			}
			else//the leader should propagate for everyone otherwise
			{
				if( Debug.isActive() ) {
					Debug.println("KeyServer.sendKeys: sending updated keys to leader, "
										+this.elector.myLeader);
				}

				ElectionId dummy = new ElectionId( this.localId, this.elector.incarnation, 0L);
				// A node that is not the leader sends its full list only to its leader.
				msg = new KeyMessageKeys(this.elector.myLeader, this.localId, this.elector.electionId );
				synchronized( this.sessionKeyLock ){
					msg.addKeys( this.sessionKeyList );
				}
				new Thread(msg).start();
			}
		}
		return true;
	}

	/**
	 * Returns the number of milliseconds until the KeyServer should next
	 * update its keys, kept between 15 seconds and 5 minutes.
	 *
	 * @return milliseconds until the keyserver should next update keys
	 */
	public long getTimeToNextUpdate()
	{
		long
			out;

		synchronized( this.sessionKeyLock )
		{
			// The result is clamped to between 15 seconds and 5 minutes. Example: a creation time
			// of -1 (no keys) gives 15000; an expiration of Long.MAX_VALUE is capped at 300000.
			out =
				Math.max(
					15000L,
					Math.min(
						Math.min(
							this.getTimeToNextCreation(),
							this.getTimeToNextExpiration()
						),
						300000L
					)
				);
		}

		return out;
	}


	/**
	 * The number of milliseconds until a new key should be created.
	 *
	 * @return milliseconds until a key should be generated, or -1 if there are no keys
	 */
	public long getTimeToNextCreation()
	{
		final long
			now = new Date().getTime(),
			tresholdPad = (long)( sessionKeyLifetime * 0.09999999999999998 );
		long
			timeToCreation = 0;
		SessionKey
			maxKey = null;

		synchronized( this.sessionKeyLock )
		{
			// With no keys, -1 is returned.
			if( this.sessionKeyList.size()==0 )
			{
				//there are no keys
				return -1;
			}
			else
			{
				maxKey = (SessionKey)Collections.max( this.sessionKeyList );
				// This is negative once creation is overdue.
				timeToCreation = (maxKey.getExpirationTime()-tresholdPad)-now;
			}
		}
		return timeToCreation;
	}

	/**
	 * The number of milliseconds until the oldest key will expire.  This
	 * method takes into account the server-side token lifetime over and
	 * above the client-side session key lifetime. Thus, it may return a
	 * negative number.
	 *
	 * @return milliseconds until the next key expiration, or Long.MAX_VALUE if there are no keys
	 */
	public long getTimeToNextExpiration()
	{

		synchronized( this.sessionKeyLock )
		{
			final long
				now = new Date().getTime();
			long
				timeToNext = 0;
			long
				lowestPos = Long.MAX_VALUE,
				lowestNeg = Long.MAX_VALUE;
			if( this.sessionKeyList.size()==0 )
			{
				return Long.MAX_VALUE;
			}
			else
			{
				final Iterator i = this.sessionKeyList.iterator();
				SessionKey tmpKey = null;
				long keyExpTime = 0;
				while( i.hasNext() )
				{
					tmpKey = (SessionKey)i.next();
					keyExpTime = tmpKey.getExpirationTime()-now;
					// lowestPos tracks the nearest upcoming expiry and lowestNeg the key that
					// expired longest ago.
					if( keyExpTime >= 0 && keyExpTime < lowestPos ){
						lowestPos = keyExpTime;
					}
					if( keyExpTime < 0 && keyExpTime < lowestNeg ){
						lowestNeg = keyExpTime;
					}
				}
				if( lowestNeg == Long.MAX_VALUE ){
					timeToNext = lowestPos;
				}
				else {
					// lowestNeg + tokenLifetime is the time until that key leaves its token grace
					// period. Example: expired 2 minutes ago with a 5-minute token lifetime gives
					// 3 minutes. If no key is still live, lowestPos stays Long.MAX_VALUE and this
					// sum is returned.
					timeToNext = Math.min( lowestPos, ( lowestNeg + tokenLifetime ) );
				}
			}
			return timeToNext;
		}
	}



		/**
		 * Returns the <code>KeyServerListEntry</code> for the given client name.
		 */
		public KeyServerListEntry getEntryByClientName( String clientName)
		{
			return this.listManager.getEntryByClientName(clientName);
		}

	  public Properties getProperties()
	  {
			return this.configurator.getProperties();
	  }	
	  
	  public long sysStartUpTime()
	  {
		  return KeyServer.sysStartUpTime;
	  }

	  public List getKeyServerList()
	  {
		// Host names are returned in the same order as allKeyServers.
		Iterator it = allKeyServers.iterator();
		List strList = new ArrayList();

		while(it.hasNext())
		{
			KeyNodeId keyNodeId = (KeyNodeId)it.next();
			strList.add(keyNodeId.getHostName());
		}

		return strList;
	  }

	  /**
	   * Returns the current connections that are active
	   * with the KeyServer
	   */
	  public List getCurrentConnections()
	  {
		  // The live list is returned, not a copy; addClient and removeClient lock on it, so a
		  // reader iterating it should hold the same lock.
		  return this.currentConnections;
	  }

	  public void addClient(String hostAddr)
	  {
		  synchronized (currentConnections){
			  // The same host may be added more than once; each removal takes out one entry.
			  currentConnections.add(hostAddr);
		  }
	  }

	  public void removeClient(String client)
	  {
		  synchronized(currentConnections){
			  try 
			  {
				  if ( !currentConnections.isEmpty() )
				  {
				  }
				  
				  // If the client is not present, indexOf gives -1 and the removal throws; that
				  // exception is caught and printed only when debugging is active.
				  currentConnections.remove(currentConnections.indexOf(client));
			  }
			  catch(Exception e)
			   {
				  if( Debug.isActive() ){
			  	    e.printStackTrace();
			  	   }
			   }
		  }
	  }
	  
	  
	  public void addQueueEvent()
	  {
		  requestPerSecQ.addEvent();
	  }
	  
	  
	  public long getRequestsPerSecond()
	  {
		  return requestPerSecQ.getEventsPerSec();
	  }
	  
	  public long getTotalRequests()
	  {
		  return requestPerSecQ.getTotalEvents();
	  }
}
