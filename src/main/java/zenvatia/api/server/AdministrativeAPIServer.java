/*
 * Starts the administrative API server: main loads the configuration, then either sends a stop
 * request to a running server or brings the subsystems up in a fixed order (license, logging,
 * hooks, cache listener, data store, API listener, runtime API, mail, instrumentation) and fires a
 * startup event. The configuration is kept in a static field so other code can read it through
 * getConfig and getProperties. Each init helper turns its failure into an exception. main reports
 * it, and its finally block exits with the chosen code unless startup finished.
 */
package zenvatia.api.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.AddressException;

import zenvatia.api.command.APICmdStrategyMgr;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.util.EmailNotificationHandler;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.ConnectionManager;
import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.resource.InstrumentationResource;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.LoggingParameters;
import zenvatia.logging.admin.AdministrativeStartupEvent;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.license.LicenseChecker;
import zenvatia.util.license.LicenseException;
import zenvatia.util.net.SSLSocketFactory;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This class is the main class for the administrative API server .
 */
public class AdministrativeAPIServer {

   /**
    * Null until main calls setConfig, so getConfig returns null and getProperties fails before
    * that point.
    */
   static private Configurator config = null;
   
   /**
    * Milliseconds since the epoch, recorded right after the random number generator is seeded. It
    * stays 0 if startup never reaches that step.
    */
   static private long sysStartUpTime;

   static public Configurator getConfig() {
    return config;
   }
   
   static public Properties getProperties() {
   	return config.getProperties();
   }
  
   static public  long sysStartUpTime(){
	return sysStartUpTime;
   } 
   
   static private void setConfig(Configurator conf) {
    config = conf;
   }
	
   /**
    * Main Method which invokes the startup of the ADMIN server.
    */
   public static void main(String[] args) {
	// Stays 1 on most failure paths. Only the stop request and a full startup set it to 0, and
	// only InvalidKeyException sets it to 22.
	int exitCode = 1;
	boolean startupComplete = false;
	try {
	    ClearTrustComponent.printStartupMessage(ClearTrustComponent.ESERVER);
	    ClearTrustComponent.startDebugging(ClearTrustComponent.ESERVER);
	    
	    System.out.println ("Bootstrap at " + new Date());
	    Configurator configurator = new Configurator();
	    String ctHome = configurator.getCTHome();
	    // Loads eserver.conf. The second argument is the property key naming the data source
	    // configuration.
	    configurator.initialize("eserver.conf","cleartrust.data.source.configuration");
	    
	    // A wrong password here surfaces as InvalidKeyException, caught below with exit code 22.
	    configurator.loadEncryptedProperties();
	    // Stored before the stop check, so getConfig also works while a stop request is being
	    // sent.
	    setConfig(configurator);
		
		// With a stop argument, the process only signals the running server: exitCode becomes 0,
		// and because startupComplete is still false, finally calls System.exit(0).
		if (ShutdownHelper.containsStopArgument(args)) {
			shutdown(configurator);
			exitCode = 0;
			return;
		}
		
		System.out.print("Seeding random number generator: ");
		// loading and initializing the class seeds the generator
		Class secureRandomClass;
		try {
			secureRandomClass = Class.forName("zenvatia.util.crypt.SecureRandomDepot");
		} catch (ClassNotFoundException cnfe) {
			// Turns a missing class into an Error, so the Error branch below logs it through a
			// GenericLogEvent.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
		sysStartUpTime = System.currentTimeMillis();
		System.out.println("done.");
	    
		validateLicense(ctHome, configurator);
	    // Must run before initializeAPIServer, because the APIServerConnection constructor reads
	    // this flag to decide whether to register its handle and request counter.
	    InstrumentationConfiguration.setInstrumentationEnabled(configurator.getBooleanProperty("cleartrust.eserver.instrumentation.enabled", false));

		// Logging is set up before the later subsystems, so their start can be logged.
		initializeLog(ctHome, configurator);
	    PrivateHookManager.getInstance();
		PrivateHookManager.initialize(configurator);
		initializeCache(configurator);
		
		initializeDatastore(configurator);
			
		initializeAPIServer(configurator);
	    initializeRuntimeAPI(configurator);
	    initializeMail(configurator);
	    
	    // Same key and default as initializeAPIServer and shutdown, so the instrumentation reports
	    // the port the listener really uses.
	    int eServerPort = configurator.getIntProperty("cleartrust.eserver.api_port", 5601);
	    initializeInstrumentation(configurator, eServerPort);
	    
	    // Reads the same key as initializeCache, so the dispatcher and the cache flush listener it
	    // picked agree on synchronous mode.
	    boolean syncMode = configurator.getBooleanProperty("cleartrust.eserver.runtime.synchronous_mode", false);
	    DataUpdateEventDispatcher.getInstance().setSynchronousMode(syncMode);

	    AdministrativeStartupEvent startupEvent = new AdministrativeStartupEvent(new String("zenvatia.api.server.AdministrativeAPIServer"));
	    startupEvent.fire();
	    
	    exitCode = 0;
	    // Once this is true, finally skips System.exit, and the JVM stays alive on the listener
	    // and other non-daemon threads.
	    startupComplete = true;
	    ClearTrustComponent.printStartupCompleteMessage();
   	} catch (InvalidKeyException ivk) {
	    System.out.println("Unable to load encrypted properties file: probable incorrect password");
	    System.out.println("Message: " + ivk.getMessage());
	    ivk.printStackTrace(Debug.getPrintStream());
   	    exitCode = 22;
   	    return;
   	} catch (GeneralSecurityException gse) {	    
	    System.out.println("Error initializing cryptographic subsystem: " + gse.getMessage());
	    gse.printStackTrace(Debug.getPrintStream());
   	    return;
	} catch (ConfigurationException cex) {	    
	    System.out.println("failed, reason is configuration error: " + cex.toString());
	    cex.printStackTrace();
   	    cex.printStackTrace(Debug.getPrintStream());
	    return;
	} catch (InitializationFailedException e) {
		System.out.println(e.getMessage());
		e.printStackTrace(Debug.getPrintStream());
		// Only the two-argument constructor sets a nested throwable, for example a
		// DataStoreException or GeneralSecurityException wrapped during init.
		Throwable t = e.getNestedThrowable();
		if (t != null){
			t.printStackTrace();
		}
		return;
	} catch (Exception e) {
	    System.out.println("failed, reason is: " + e.getMessage());
	    e.printStackTrace(Debug.getPrintStream());
	    return;
	} catch (Error err) {
	    String errMessage = new String("failed, reason is: " + err.getLocalizedMessage()); 
	    err.printStackTrace(Debug.getPrintStream());
	    GenericLogEvent startupError = GenericLogEvent.getGenericLogEvent();
	    startupError.setLogInfo("Error", errMessage);
	    LogEventDispatcher.getInstance().fireLogEvent(startupError);	   
	    return;
	} finally {
	    // Runs on every return path, including the early return after a stop request.
	    if (startupComplete == false)
		System.exit(exitCode);

	}
    }
   
    private static void initializeLog(String ctHome, Configurator configurator) 
    	throws ConfigurationException {
	System.out.print("Initializing API logging subsystem: ");
    
	int logLevel = 0;
	try { 	
	    logLevel = configurator.getIntProperty("cleartrust.eserver.log.level", LoggingParameters.DEFAULT_LOG_LEVEL);
	} catch (NumberFormatException nfe) {
	    // not much we can do
	}
	
	// The dispatcher reads its own settings under the "cleartrust.eserver." prefix.
	LogEventDispatcher.initializeEventDispatcher(configurator, "cleartrust.eserver.");
    // The file writer is attached only when the dispatcher's level is above 0. At 0, events go to
    // no Log4J file.
    if (LogEventDispatcher.getInstance().getLogLevel() > 0) {
		Log4JWriter log4jWriter = Log4JWriter.getWriter(configurator, ctHome, "cleartrust.eserver.", "eserver.log");
		LogEventDispatcher.getInstance().addLogEventListener(log4jWriter);
    } 
	System.out.println("done.");
    }
    
    
    /** 
     * Checks the license.
     */
    private static void validateLicense(String ctHome, Configurator configurator) 
    	throws ConfigurationException, InitializationFailedException {
	
	try {
	    System.out.print("Validating license: ");	    
	    // Builds <ctHome>/conf/license.xml with the platform separator.
	    String licenseFileName = new StringBuffer().
	    	append(ctHome).
	    	append(File.separator).
	    	append("conf").
	    	append(File.separator).
	    	append("license.xml").toString(); 
	    	
	    	
	    File licenseFile = new File(licenseFileName);
    	// Checked first so a missing file gives a clear message, not a LicenseChecker error.
    	if (licenseFile.exists() == false) {
    		throw new InitializationFailedException("Missing license file: " + licenseFileName);
    	}
    	LicenseChecker lc = new LicenseChecker();
		lc.loadLicense(licenseFileName);
		lc.check();    
		System.out.println("done.");
    
	} catch (LicenseException ex) {
		// Only the message of the LicenseException is kept. No nested throwable is attached.
		throw new InitializationFailedException("License validation failed: " + ex.getMessage());
	}
    }
    
    /**
     * Initializes the administrative data source object
     */
    private static void initializeDatastore(Configurator configurator) throws ConfigurationException,
    	InitializationFailedException {
	    try {
		    // When the key is absent, the LDAP admin factory class named in the default is used.
		    String dataSource = configurator.getStringProperty("cleartrust.data.source", "zenvatia.da.ldap.admin.factory.LDAPFactory");
		    System.out.print("Initializing " + dataSource + " data source: "); 
		    AdminDA.initialize(dataSource, configurator);
		} catch (DataStoreException dse) {
			// Keeps the DataStoreException as the nested throwable, which main prints after the
			// wrapper.
			throw new InitializationFailedException("Unexpected DataStoreException", dse);
		}   
    }
    
	private static void shutdown(Configurator configurator) 
    	throws IOException, GeneralSecurityException {
		// Uses the same port key, default and SSL key as initializeAPIServer, so the stop request
		// reaches the running listener on matching transport.
		int apiServerPort = configurator.getIntProperty("cleartrust.eserver.api_port", 
			5601);
	    
		SocketFactory socketFactory = SocketFactory.createFromConfigurator(configurator, "cleartrust.eserver.api_port.use_ssl");
		ShutdownHelper.sendRequest(ClearTrustComponent.ESERVER, socketFactory, apiServerPort);
    }
    
    /**
     * Starts the API server.
     */
    private static void initializeAPIServer(Configurator configurator) 
    	throws ConfigurationException, IOException, InitializationFailedException {

    System.out.print("Loading API commands: ");
    // Getting the singleton loads the command strategies before any client can connect.
    APICmdStrategyMgr.getInstance();
    System.out.println("done.");
    
	String bindAddress = "";
	InetAddress bindInterface = null;

		try { //for multi-homed servers
			// If the key is missing, ConfigurationException leaves bindInterface null, and the
			// listener binds to all addresses.
			bindAddress = configurator.getStringProperty("cleartrust.eserver.multi_home_address");
	        bindInterface = InetAddress.getByName(bindAddress);
	    } catch (ConfigurationException ce) {
	    	//ignore - not set
	    } catch (UnknownHostException ex) {
	        // An unresolvable value is reported as a configuration error on that key, so main
	        // prints it under the configuration-error branch.
	        throw new ConfigurationException("cleartrust.eserver.multi_home_address", bindAddress,
											 "Invalid value: not a valid IP address/Host name",
											 configurator.getPropertiesFileName());
	    }

		
    boolean tcpNoDelay = configurator.getBooleanProperty("cleartrust.eserver.socket_tcp_nodelay", true);
    
    int apiServerPort = configurator.getIntProperty("cleartrust.eserver.api_port", 5601);
     
    int clientsocketTimeout = 0;
	try {
	    // The cast binds to getTime(), and the product is milliseconds; a setting of 30 gives
	    // 30000. If the key is absent, it stays 0, which setSoTimeout treats as no timeout.
	    clientsocketTimeout =  (int)configurator.getTimeProperty("cleartrust.eserver.socket_timeout").getTime() * 1000;
	} catch (ConfigurationException e) {
		 //set default with 0 - no socket timeout.
	}
		SocketFactory serverConnectionSocketFactory = null;
		
		/*
		 * determine whether the API will run SECURE or not for the connection to the peer(s)
		 */
		int globalSSL = configurator.getSSLProperty("cleartrust.net.ssl.use", 
				ConnectionDescriptor.SSL_ANON);
		// work out specific setting for admin port is to go under SSL or not 
		int apiPortSSL = configurator.getSSLProperty("cleartrust.eserver.api_port.use_ssl", 
				ConnectionDescriptor.SSL_ANON);	
		// When true, the factory for the API port is told to ignore configured cipher choices.
		boolean ignoreUserCiphers = false;
		
		// Both settings default to SSL_ANON; user ciphers are ignored only for this exact combination.
		if ((globalSSL == ConnectionDescriptor.SSL_AUTH) && (apiPortSSL == ConnectionDescriptor.SSL_ANON)) {
			ignoreUserCiphers = true;
		}	
		
		try {
		    serverConnectionSocketFactory = SocketFactory.createFromConfigurator(configurator,
								     	"cleartrust.eserver.api_port.use_ssl",
									ignoreUserCiphers);
		} catch (GeneralSecurityException gse) {
		    throw new InitializationFailedException("Failed to initialize SSL Socket Factory", gse);
		}

	
	System.out.print("Starting Admin API server on port " + apiServerPort);
	if (bindInterface != null){
		StringBuffer bindInt = new StringBuffer();
		bindInt.append(bindInterface);
		// InetAddress text has the form "host/address", or "/address" when there is no host name.
		// The leading slash is dropped so only the address is printed.
		if( bindInt.charAt(0) == '/')
			bindInt.deleteCharAt(0);
		System.out.print(", listening on " + bindInt);
	}
	System.out.print(": ");
	
	// The constructor creates the listen socket itself. If that fails, it logs the error, leaves
	// the socket null, and the thread's loop ends at once, yet "done." below is still printed.
	APIServerConnection apiServer = new APIServerConnection(apiServerPort, 
																   bindInterface,
																   serverConnectionSocketFactory,
																   clientsocketTimeout,
																   tcpNoDelay);
	apiServer.start();																   
	System.out.println("done.");

    }
    
    /**
     * Initializes the admin runtime API
     */
    private static void initializeRuntimeAPI(Configurator configurator) throws ConfigurationException {
		// This key has no default, so a missing dispatcher list makes startup fail with a
		// configuration error.
		String dispatcherList = configurator.getStringProperty("cleartrust.eserver.dispatcher_list");
		int runtimeRetryCount = configurator.getIntProperty("cleartrust.eserver.runtime.retry_count", 3);
		try {
			System.out.print("Starting Runtime subsystem: ");
			// If no authorizer answers, startup goes on. The message below says the operation will
			// be retried when the runtime subsystem is needed.
			RuntimeFacade.initializeRuntimeSystem(configurator, dispatcherList, runtimeRetryCount);
			System.out.println("done.");
		} catch (NoAuthorizersAvailableException naae) {
	    	System.out.println("failed, reason is: " + naae.getMessage());
			System.err.println("Operation will be retried when runtime subsystem is needed.");
		}
    }

		
    private static void initializeMail(Configurator configurator) throws ConfigurationException {
		String hostname = configurator.getStringProperty("cleartrust.eserver.smtp.hostname",(String)null);
		int port = configurator.getIntProperty("cleartrust.eserver.smtp.port",-1);
	    
		// Mail is enabled only when both a host name and a port are set. The defaults of null and
		// -1 turn it off, while port 0 passes this check.
		if (hostname != null && port >= 0) {
					
		    System.out.println ("Initializing email notification handler with the following parameters ");
		    System.out.println ("Hostname: " + hostname);
		    System.out.println ("Port: " + port);
		    
		    String from_address = 
		    			configurator.getStringProperty("cleartrust.eserver.smtp.from_address",
		    									    "notifications@mail.example");
		    									    
	    	String username =
	    				configurator.getStringProperty("cleartrust.eserver.smtp.account.username",
	    											 (String) null);
	    											 
	    	String password =
	    				configurator.getStringProperty("cleartrust.eserver.smtp.account.password",
	    											 (String) null);
	    	try {
				// A from address that is blank after trimming, such as "  ", is replaced by the
				// default before initialize is called.
				if(from_address.trim().length() == 0) {
					//an empty from address is replaced by the default
					from_address = "notifications@mail.example";
		    	    System.out.println("From address field for notification email not specified or incorrect in configuration file");
		    	    System.out.println("Default to notifications@mail.example");
				}
				EmailNotificationHandler.initialize(hostname,port,from_address, username, password);
		    } catch (javax.mail.internet.AddressException ae) {
		    	//use default from address
		    	System.out.println("From address for notification not specified or incorrect in configuration file");
		    	System.out.println("Default to notifications@mail.example");
	    	    try{
					// A second AddressException, from the default address, is ignored, and email
					// is then left uninitialized.
					EmailNotificationHandler.initialize(hostname,port, "notifications@mail.example", username,password);
				}catch(AddressException e){}
		    }
		} else {
		    System.out.println("Email configuration not set. No notification emails will be sent");
		}
    }

    private static void initializeCache(Configurator configurator) throws ConfigurationException {
    	// If granular updates is not set, it defaults to true, and the automatic flush notice
    	// below is printed.
    	boolean granularUpdates = configurator.getBooleanProperty("cleartrust.eserver.runtime.granular_updates", true);    	
    	long updateDelay = configurator.getLongProperty("cleartrust.eserver.runtime.update_delay", 0);
    	int updateRetry = configurator.getIntProperty("cleartrust.eserver.runtime.update_retry_count", 3);
    	// The update delay is printed as seconds. It is passed unchanged to the listener.
    	System.out.print("Intializing cache flush listener (update delay is " + updateDelay + " seconds): ");
    	boolean syncMode = configurator.getBooleanProperty("cleartrust.eserver.runtime.synchronous_mode", false);
    	// Synchronous mode picks SynchronousCacheFlushListener. Otherwise CacheFlushListener gets
    	// the same three settings.
    	DataUpdateListener dataUpdater = (syncMode) ? new SynchronousCacheFlushListener(granularUpdates, updateDelay, updateRetry) :
    			new CacheFlushListener(granularUpdates, updateDelay, updateRetry);

    	// Registered with the same dispatcher singleton whose synchronous mode main sets later.
    	DataUpdateEventDispatcher.getInstance().addDataUpdateListener(dataUpdater);
		System.out.println("done.");
		if (granularUpdates) {
			System.out.println("Automatic cache flushes are enabled.");
		}
    }	
	
    
    private static void initializeInstrumentation ( Configurator configurator, int eServerPort)
									throws InstrumentationException
    {
    	int serverTypeID = InstrumentationConstants.RESOURCE_ESERVER;	  
    	String serverConfigID = "eserver";
 	
        // Does nothing unless main enabled instrumentation from the configuration flag.
        if ( InstrumentationConfiguration.isInstrumentationEnabled()) {
       	 	
       	 	InstrumentationResource instrumentation = InstrumentationResource.getInstance(serverTypeID);
       	 	
       	 	//Before initializing the instrumentation, tell it the sensitive parameters so they are not exposed
       	 	InstrumentationConfiguration.setSensitiveConfigParams(getSensitiveParams(configurator));
       	 	// Uses the API port from main and the fixed config ID "eserver".
       	 	instrumentation.initialize(	serverConfigID,	eServerPort, configurator);
       	 	instrumentation.start();
       	 	
       } 
   }
    
   private static List getSensitiveParams(Configurator configurator){
		
		// Collects the keys whose values the instrumentation must hide, from three sources, in the
		// order added.
		List sensitiveList = new ArrayList();		
		/*
		 * get sensitive Config parameters in ClearTrust configuration file, but not from the embedded DA configuration file.
		 */		
		sensitiveList.addAll(configurator.getSensitiveProperties());
		
		int globalSSL = configurator.getSSLProperty("cleartrust.net.ssl.use", 
				ConnectionDescriptor.SSL_ANON);
		// With the default value of SSL_ANON, SSL parameters are not added to the sensitive list.
		boolean sslOn = (globalSSL > ConnectionDescriptor.SSL_ANON);
		// Only SSL settings greater than SSL_ANON add the SSL factory's sensitive keys.
		if (sslOn) {
			sensitiveList.addAll(SSLSocketFactory.getSensitiveParams());
		}
		// The connection manager's sensitive keys are added whatever the SSL setting.
		sensitiveList.addAll(ConnectionManager.getConnManager().getConnectionData().getSensitiveParams());	
		return sensitiveList;
	}
    

	/**
	 * Carries a separate nested throwable instead of a standard cause, and main prints it
	 * explicitly after the message.
	 */
	static class InitializationFailedException extends Exception
	{
		private Throwable nestedThrowable = null;
		
		public InitializationFailedException(String message) {
			super(message);	
		}
		
		public InitializationFailedException(String message, Throwable nestedThrowable) {
			super(message);
			// Stays null when the one-argument constructor is used, which is why main checks it
			// before printing.
			this.nestedThrowable = nestedThrowable;
		}
		public Throwable getNestedThrowable() {
			return nestedThrowable;
		}
	}
}
