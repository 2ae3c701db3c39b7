/*
 * Starts the authorization server process. The constructor runs startup in a fixed order: it reads
 * configuration and encrypted properties, may send a stop request, and sets up logging, custom
 * authenticators, license checking, hooks, the data source, a token manager backed by a key server
 * pool, the authorization API with its chain of authorization steps, the TCP RPC server,
 * dispatcher registration threads, and optional lockout handling and instrumentation. Later steps
 * use results of earlier ones, so the order matters. When construction finishes, the instance is
 * stored in a static field so other code can reach its configurator, API, token manager and start
 * time. main wraps construction and turns startup failures into messages before pausing and
 * exiting.
 */
package zenvatia.authserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.internet.AddressException;

import jcifs.Config;

import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.authserver.customauth.AuthenticationManager;
import zenvatia.authserver.property.impl.PropertyManager;
import zenvatia.authserver.token.IKeyProvider;
import zenvatia.authserver.token.KeyServerPool;
import zenvatia.authserver.token.TokenManager;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.admin.util.EmailNotificationHandler;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.ConnectionManager;
import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.resource.InstrumentationResource;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEvent;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.auth.AuthServerStartupEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.AuthenticationEventDispatcher;
import zenvatia.util.debug.Debug;
import zenvatia.util.debug.ObjectCountDebugger;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.io.rpc.IDomainMapper;
import zenvatia.util.io.rpc.INodeFactory;
import zenvatia.util.io.rpc.RPCManager;
import zenvatia.util.io.rpc.fope.NodeFactory;
import zenvatia.util.license.LicenseChecker;
import zenvatia.util.license.LicenseException;
import zenvatia.util.license.LicenseExceptionMap;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.HostNameVerifier;
import zenvatia.util.net.SSLSocketFactory;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.property.InitializationException;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ClearTrustComponent;

public final class AuthorizationServer  {
    /**
     * Path suffix appended to the home directory in createTokenManager. It begins with a
     * separator, so a home of /opt/as gives /opt/as/var/KeyClient.sec on a Unix-style file system.
     */
    private static final String CLIENT_SECRETS_FILE = new StringBuffer().append(File.separator).append("var").append(File.separator).append("KeyClient.sec").toString();

    /**
     * Class name of the only hook installed when benchmark mode is on; it replaces the hooks that
     * would otherwise come from configuration.
     */
    private static final String BENCHMARKING_HOOK = "zenvatia.authserver.DummyHandler";

    /**
     * Set by createTcpServer from the LISTEN_PORT system property and then passed to
     * registerWithDispatcher, so the TCP server must be created before dispatcher registration.
     */
    private int tcpServerListenPort;
    /**
     * Static and shared by every instance; it is set only when the benchmark_mode nested list
     * parses without a ConfigurationException, and stays null otherwise.
     */
    private static List benchmarkingParams = null;

    private TcpServer myTcpServer;

    private TokenManager tokenManager;
    private AuthorizationAPI api;

    /**
     * Every startup step reads from this configurator. Apart from getCTHome and the LISTEN_PORT
     * system property, its property reads depend on the initialize call at the top of the
     * constructor.
     */
    protected Configurator configurator = new Configurator();

    private long systemStartTime;

    /**
     * Null until the constructor passes dispatcher registration and lockout setup, so code that
     * calls getAuthorizationServer earlier in startup gets null.
     */
    private static AuthorizationServer authorizationServer = null;

    /**
     * Defaults to true and is replaced by the password_lockout_enable property during
     * construction; isLockoutPolicyEnable reads it right after that assignment.
     */
    private boolean lockoutPolicyEnable = true;

    /**
     * Only these three strings are accepted in the extended_results list; configExtendedResult
     * rejects any other entry with a ConfigurationException.
     */
    public static final String EXT_RESULT_SMARTRULE_DENY = "smartrule-deny";
    public static final String EXT_RESULT_ENCRYPTED = "encrypted";
    public static final String EXT_RESULT_CLEARTEXT = "cleartext";

    public AuthorizationServer(String args[]) throws Exception {
        String ctHome = configurator.getCTHome();
        // Read as a system property before the configuration file is loaded. The same port is used
        // to send a stop request and as the instrumentation port.
        int theListenPort = configurator.getIntSystemProperty("LISTEN_PORT");

        // Loads aserver.conf along with the data source configuration; the property reads below
        // depend on it.
        configurator.initialize("aserver.conf",
            "cleartrust.data.source.configuration");

        // Load any encrypted properties.
        try {
            // InvalidKeyException is a subclass of GeneralSecurityException, so it has to be
            // caught first. A bad key exits with status 22 and any other crypto failure exits with
            // status 1.
            configurator.loadEncryptedProperties();
        } catch (InvalidKeyException ivk) {
            System.err.println("Error loading encrypted properties (probable incorrect password)");
            System.err.println(new StringBuffer().append("Error message is: ").append(ivk.toString()).toString());
            System.exit(22);
        }
        catch(GeneralSecurityException gse)
        {
            System.err.println(new StringBuffer().append("Error initializing cryptographic subsystem: ").append(gse.toString()).toString());
            System.exit(1);
        }

        // When the arguments contain the stop argument, a shutdown request is sent to the
        // component listening on theListenPort. The socket factory for that request is built from
        // the same configuration the server uses.
        if (ShutdownHelper.containsStopArgument(args)) {
            SocketFactory socketFactory;
            socketFactory = SocketFactory.createFromConfigurator(configurator);

            ShutdownHelper.sendRequest(ClearTrustComponent.ASERVER, socketFactory, theListenPort);
        }

        // Sets the global instrumentation flag early. initializeInstrumentation reads the same
        // property again near the end of startup to decide whether to start the instrumentation
        // resource.
        InstrumentationConfiguration.setInstrumentationEnabled(
            configurator.getBooleanProperty("cleartrust.aserver.instrumentation.enabled",false));

        // Load the secure random class so it gets seeded.
        System.out.print("Seeding random number generator: ");
        // The class is named by a string and loaded only for its static initialization, which the
        // console message describes as seeding the random number generator.
        Class.forName("zenvatia.util.crypt.SecureRandomDepot");
        System.out.println("done.");

        // The shutdown hook comes from the PropertyManager singleton, which is initialized later
        // with the API and token manager.
        Runtime.getRuntime().addShutdownHook(PropertyManager.getInstance().getShutdownHook());

        LogEventDispatcher.initializeEventDispatcher(configurator, "cleartrust.aserver.");
        // Add a Log4J writer that subscribes to all the logging events.
        if (LogEventDispatcher.getInstance().getLogLevel() > 0) {
            // The writer logs to aserver.log under the home directory using the
            // cleartrust.aserver. property prefix, and it is added only when the dispatcher's log
            // level is above 0.
            Log4JWriter log4jWriter = Log4JWriter.getWriter(configurator, ctHome,
                "cleartrust.aserver.", "aserver.log");
            LogEventDispatcher.getInstance().addLogEventListener(log4jWriter);
        }

        try {
            // initialize returns the authenticator type names as one string, and they are printed
            // on the console. If the authenticator list is absent, the server runs without custom
            // authenticators.
            AuthenticationManager manager = AuthenticationManager.getInstance();
            String authrNames = manager.initialize(configurator);
            System.out.println(new StringBuffer().append("Loaded custom authenticator(s) for type(s): ").append(authrNames).toString());
        } catch (ConfigurationException ce) {
            // If the property was found but was incorrect return the exception
            if (!(ce.getReason().equals("Parameter was not found. Should be a list value.")))
                throw ce;
        }


        try {
            System.out.print("Validating license: ");
            // The license file is expected at <home>/conf/license.xml. A missing file or a
            // LicenseException from loading or checking it prints a reason and exits with status
            // 0.
            String licenseFileName = new StringBuffer().append(ctHome).append(File.separator).append("conf").append(File.separator).append("license.xml").toString();
            File licenseFile = new File(licenseFileName);
            if (!licenseFile.exists()) {
                System.err.println(" failed, reason is: missing license file.");
                System.err.println(new StringBuffer().append("Required license file: ").append(licenseFileName).toString());
                System.exit(0);
            }
            LicenseChecker lc = new LicenseChecker();
            lc.loadLicense(licenseFileName);
            lc.check();
            System.out.println("done.");
        }
        catch(LicenseException le)
        {
            System.err.println(new StringBuffer().append(" failed, reason is: ").append(le.getMessage()).toString());
            System.exit(0);
        }


        boolean benchmarkMode = false;
        // Benchmark mode is inferred from whether the nested list property parses. A missing or
        // malformed value throws ConfigurationException, which is swallowed, so benchmarkMode
        // stays false.
        try {
            benchmarkingParams = configurator.getNestedListProperty(
                "cleartrust.aserver.benchmark_mode");

            benchmarkMode = true;
        } catch (ConfigurationException ce) {

        }

        if(benchmarkMode)
        {
            // In benchmark mode the hook manager gets a one-element list holding the dummy
            // handler, and the benchmark_mode key as its property prefix.
            List hookList = new ArrayList();
            hookList.add(BENCHMARKING_HOOK);
            PrivateHookManager.initialize(hookList, configurator, "cleartrust.aserver.benchmark_mode");
        }
        else
        {
            // In normal mode the hook manager reads its hook list from configuration itself.
            PrivateHookManager.initialize(configurator);
        }

        System.out.print("Initializing logging object pools: ");
        // Fetching one access-allowed event and dropping its reference right away makes the event
        // factory set up its pools during startup, which the console message announces. The event
        // itself is not used.
        LogEvent logEvent = UserActivityEventFactory.getEvent(UserActivityEventIDs.ACCESS_ALLOWED_EVENT);
        logEvent.decrementReferenceCount();
        System.out.println("done.");

        // The JCIFS configuration is optional; load it if the property is set.
        try
        {
            // A relative file name here is resolved under <home>/conf. A ConfigurationException,
            // raised when the property is absent, is ignored, so JCIFS keeps its defaults.
            String jcifsPropFilePath = configurator.getStringProperty("cleartrust.aserver.jcifs.configuration");
            if (jcifsPropFilePath != null)
            {
                jcifsPropFilePath = new StringBuffer().append(ctHome).append(File.separator).append("conf").append(File.separator).append(jcifsPropFilePath).toString();
                Config.load(new FileInputStream(jcifsPropFilePath));
            }
        }
        catch(zenvatia.util.conf.ConfigurationException e)
        {
        }

        System.out.print("Initialize ");
        // AuthDA has to be initialized here, because the virtual mode read next and the cache
        // settings used in createAuthorizationAPI both come from AuthDA.getInstance().
        initializeDataSource();

        int virtualMode = AuthDA.getInstance().getVirtualMode();

        // The token manager is built before the API because the API, the property providers and
        // the TCP server all take it as an argument.
        tokenManager = createTokenManager(ctHome, virtualMode);

        // Besides building the API, this call fills extResultSettings through
        // configExtendedResult.
        api = createAuthorizationAPI(tokenManager, benchmarkMode);

        try
        {
            // External property providers need both the API and the token manager, so this must
            // follow their creation. A ConfigurationException leaves the server without providers.
            // An InitializationException prints a stack trace and exits with status 1.
            PropertyManager manager = PropertyManager.getInstance();
            String providerNames = manager.initialize(configurator, api, tokenManager);
            System.out.println(new StringBuffer().append("Loaded external property provider(s): ").append(providerNames).toString());
        } catch (ConfigurationException ce) {
        } catch (InitializationException ie) {
            ie.printStackTrace();
            System.exit(1);
        }

        // Also sets tcpServerListenPort, which registration below advertises to each dispatcher.
        myTcpServer = createTcpServer(api, tokenManager);

        System.out.print("Starting dispatcher registration: ");
        // The dispatcher list is required. When it is null the server prints the property name and
        // exits with status 0 before any registration thread starts.
        String dispatcherList = configurator.getStringProperty("cleartrust.aserver.dispatcher_list");
        if (dispatcherList == null) {
            System.err.println("You must specify the dispatcher registration list. Please set:\ncleartrust.aserver.dispatcher_list\nAnd restart");
            System.exit(0);
        }

        registerWithDispatcher(dispatcherList, tcpServerListenPort);
        System.out.println("done.");



        // Lockout defaults to enabled and read-only defaults to off, so without these properties
        // failure events are tracked with writes to the data store allowed.
        lockoutPolicyEnable = configurator.getBooleanProperty("cleartrust.aserver.password_lockout_enable", true);

        boolean readOnly = configurator.getBooleanProperty("cleartrust.aserver.password_lockout_readonly", false);

        // Runs only when lockout is enabled. In read-only mode mail and cache notification are
        // skipped, but Entity is still told about read-only mode and the failure listener is still
        // registered. When lockout is disabled none of this runs and Entity's read-only flag is
        // left untouched.
        if(isLockoutPolicyEnable())
        {
            Debug.println("Adding Failure Event Dispatcher");
            AuthenticationEventDispatcher dispatcher = AuthenticationEventDispatcher.getInstance();
            if(!readOnly)
            {
                initializeMail(configurator);

                // initializeCacheNotification exits the process when dispatcher_info_list is
                // missing, so a server with lockout enabled and read-only off needs that property.
                initializeCacheNotification(configurator);
            }
            Entity.setDataStoreReadOnly(readOnly);

            // The listener's parameters are set before the listener is added to the dispatcher, so
            // it is configured before it can receive any failure event.
            AuthenticationFailureEventListener.initializeParameters(readOnly, configurator);

            dispatcher.addAuthenticationEventListener(AuthenticationFailureEventListener.getInstance());
        }

        // Save this AuthorizationServer instance globally so that
        // anyone can find it.
        authorizationServer = this;
        // The start time, in milliseconds since the epoch, is recorded after the instance is
        // published; until then getSystemStartTime returns 0.
        this.systemStartTime = System.currentTimeMillis();

        // Uses theListenPort, the system property read at the top of the constructor, as the
        // instrumentation port.
        initializeInstrumentation(configurator, theListenPort);

        int objectCountDebug = configurator.getIntProperty("cleartrust.aserver.object_count_debug", 0);
        // A positive count enables the object count debugger on standard output, with that count
        // passed through; 0, the default, or any negative value leaves it off.
        if (objectCountDebug > 0)
        {
            ObjectCountDebugger.enable(System.out, objectCountDebug);
        }

        // The startup event is fired only after every earlier step has succeeded, just before the
        // completion message.
        AuthServerStartupEvent event = new AuthServerStartupEvent(new String("zenvatia.authserver.AuthorizationServer"));
        event.fire();
        ClearTrustComponent.printStartupCompleteMessage();
    }

    /**
     * The first two entries of parseSecretFile's list give the client name and secret for the key
     * server pool. The key servers use a cleartext socket factory whatever the global SSL setting.
     * parseKeyServers adds the servers and starts the pool's thread before the TokenManager is
     * built around the pool.
     */
    private TokenManager createTokenManager(String ctHome, int virtualMode) throws ConfigurationException {
        // load key server info and secrets, create KeyServerPool, and TokenManager
        String keyServers = configurator.getStringProperty("cleartrust.aserver.keyserver_list");
        SocketFactory socketFactory = SocketFactory.createCleartextFactory();
        String secretFile = new StringBuffer().append(ctHome).append(CLIENT_SECRETS_FILE).toString();
        List secretList = parseSecretFile(secretFile);
        String clientName = (String)secretList.get(0);
        String secret = (String)secretList.get(1);
        IKeyProvider keyServerPool = new KeyServerPool(clientName, secret, socketFactory);
        parseKeyServers(keyServers, (KeyServerPool)keyServerPool);
        return new TokenManager(keyServerPool, configurator, virtualMode);
    }

    /**
     * Skips email setup when the host name is missing or the port is negative; a port of 0 passes
     * the check. A blank from address is replaced by the built-in default. If the handler rejects
     * the address with AddressException, it retries once with the default address, and a second
     * rejection leaves no handler set up.
     */
    private static void initializeMail(Configurator configurator) {
        String hostname = configurator.getStringProperty("cleartrust.aserver.smtp.hostname", null);
        int port = configurator.getIntProperty("cleartrust.aserver.smtp.port", -1);
        if (hostname == null || port < 0) {
            System.out.println("Email configuration not set. No notification emails will be sent");
            return;
        }
        System.out.println("Initializing email notification handler with the following parameters ");
        System.out.println(new StringBuffer().append("Hostname: ").append(hostname).toString());
        System.out.println(new StringBuffer().append("Port: ").append(port).toString());

        String from_address = configurator.getStringProperty("cleartrust.aserver.smtp.from_address", "notifications@mailer.example");
        String username = configurator.getStringProperty("cleartrust.aserver.smtp.account.username", null);
        String password = configurator.getStringProperty("cleartrust.aserver.smtp.account.password", null);

        try {
            // trim makes an address made only of spaces count as blank, so it also falls back to
            // the default.
            if (from_address.trim().length() == 0) {
                from_address = "notifications@mailer.example";
                System.err.println("From address field for notification email not specified or incorrect in configuration file");
                System.err.println("Default to notifications@mailer.example");
            }
            EmailNotificationHandler.initialize(hostname, port, from_address, username, password);
        } catch (AddressException ae) {
            System.err.println("From address field for notification email not specified or incorrect in configuration file");
            System.err.println("Default to notifications@mailer.example");
            try {
                EmailNotificationHandler.initialize(hostname, port,
                                       "notifications@mailer.example", username, password);
            } catch (AddressException nope) {
                // ignored
            }
        }
    }

    /**
     * Connects to the other servers listed in dispatcher_info_list so cache updates can be shared,
     * and exits with status 0 when the list is missing. NoAuthorizersAvailableException does not
     * stop startup; only a message is printed.
     */
    private void initializeCacheNotification(Configurator configurator) {
        System.out.println("Initializing connections to other AServers for cache updates ");
        String dispatcherInfoList = configurator.getStringProperty(
            "cleartrust.aserver.dispatcher_info_list", null);
        if (dispatcherInfoList == null) {
            System.err.println("You must specify the dispatcher information list. Please set:\ncleartrust.aserver.dispatcher_info_list\n and restart");
            System.exit(0);
        }

        // Passed to the runtime system as its retry count for reaching the listed servers.
        int runtimeRetryCount = 3;

        try {
            RuntimeFacade.initializeRuntimeSystem(configurator, dispatcherInfoList, runtimeRetryCount);
            System.out.println("done.");
        } catch (NoAuthorizersAvailableException naae) {
            System.err.println(new StringBuffer().append("failed, reason is: ").append(naae.getMessage()).toString());
            System.err.println("Operation will be retried when runtime subsystem is needed.");
        }
    }

    /**
     * Splits the list on commas, trims each entry and splits it on a colon. For example "ks1:5601,
     * ks2:5602" adds ks1 port 5601 and ks2 port 5602. An entry without exactly two colon tokens,
     * such as "ks1", or with a non-numeric port, such as "ks1:abc", throws ConfigurationException.
     * After the loop the pool is started as a Runnable on its own thread.
     */
    private void parseKeyServers(String keyServers, KeyServerPool keyServerPool) throws ConfigurationException {
        StringTokenizer commaTokenizer = new StringTokenizer(keyServers, ",");
        while (commaTokenizer.hasMoreElements()) {
            String hostPort = commaTokenizer.nextToken().trim();
            StringTokenizer colonTokenizer = new StringTokenizer(hostPort, ":");
            if (colonTokenizer.countTokens() != 2) {
                throw new ConfigurationException("cleartrust.aserver.keyserver_list", hostPort, "Unable to parse key server list. Must be in the form  host:port,host:port", configurator.getPropertiesFileName());
            }
            String hostName = colonTokenizer.nextToken();
            String portString = colonTokenizer.nextToken();
            int port = 0;
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException nfe) {
                throw new ConfigurationException("cleartrust.aserver.keyserver_list", hostPort, "Unable to parse key server list. Must be in the form  host:port,host:port", configurator.getPropertiesFileName());
            }
            keyServerPool.addKeyServer(hostName, port);
        }
        // The thread starts only after every listed server has been added; an empty list still
        // starts it with no servers.
        Thread t = new Thread(keyServerPool, "KeyServerPool");
        t.start();
    }

    /**
     * Skips blank lines and lines starting with #. The first remaining line must hold exactly two
     * whitespace-separated tokens, and these are returned as [clientName, secret]. For example,
     * lines "# keys", "" and "node1 abc" give ["node1", "abc"]. Reaching end of file first throws
     * ConfigurationException, and an IOException is rethrown as a ConfigurationException naming
     * the file.
     */
    private List parseSecretFile(String secretFileName) throws ConfigurationException {
        List returnList = new LinkedList();
        try {
            if (Debug.isActive()) {
                Debug.println(new StringBuffer().append("Loading file ").append(secretFileName).toString());
            }
            BufferedReader secretFileReader = new BufferedReader(
            new InputStreamReader(new FileInputStream(secretFileName)));
            try {
            boolean foundSecret = false;
            while (!foundSecret) {
                String line = secretFileReader.readLine();
                if (line == null)
                    throw new ConfigurationException("shared secret", line, "Unable to read secret from shared secret file: end of file encountered", secretFileName);
                line = line.trim();
                if (line.equals("") || line.startsWith("#"))
                    continue;
                StringTokenizer lineTokenizer = new StringTokenizer(line);
                if (lineTokenizer.countTokens() != 2)
                    throw new ConfigurationException("shared secret file", line, "The shared secret format is not correct. The first non-comment line should have the form: <client-name> <secret>", secretFileName);
                String clientName = lineTokenizer.nextToken();
                String secret = lineTokenizer.nextToken();
                returnList.add(clientName);
                returnList.add(secret);
                foundSecret = true;
            }
            } finally {
                // The finally block closes the reader on success and on every exception thrown
                // inside the loop.
                secretFileReader.close();
            }
        } catch (IOException io) {
            throw new ConfigurationException("<shared secret file>", io.getMessage(), "Problem reading shared secret file", secretFileName);
        }
        return returnList;
    }

    protected void initializeDataSource() throws ConfigurationException, DataStoreException {
        // The data source ID names which store AuthDA initializes; it is printed after the
        // "Initialize " text from the constructor.
        String dataSourceID = configurator.getStringProperty("cleartrust.data.source");
        System.out.print(new StringBuffer().append(dataSourceID).append(" data source: ").toString());
        AuthDA.initialize(dataSourceID, configurator);

        // In VIRTUAL_MODE_PURE no exportable standard attributes are configured. Otherwise a missing
        // export list is reported and skipped, while an export list that Entity rejects is turned
        // into a configuration error.
        if (AuthDA.getInstance().getVirtualMode() != AuthDA.VIRTUAL_MODE_PURE) {

            List attributeList = null;
            String listKey = "cleartrust.data.source.standard_attribute_export_list";
            try {
                // A missing or malformed export list returns here without error, so Entity keeps
                // whatever exportable attributes it already had.
                attributeList = configurator.getNestedListProperty(listKey);

            } catch (ConfigurationException ce) {
                System.out.println("No standard attributes defined for export.");
                return;
            }

            try {
                Entity.setExportableStandardAttributes(attributeList);
            } catch (DataStoreException dse) {
                // The DataStoreException message becomes the reason, and the raw property string
                // is reported as the value.
                throw new ConfigurationException(listKey, configurator.getStringProperty(listKey), dse.getMessage(), configurator.getPropertiesFileName());
            }
        }
    }

    /**
     * Does nothing unless the instrumentation property is true. The sensitive parameter list is
     * set before the resource is initialized and started, using the "aserver" config ID and the
     * port passed in.
     */
    private static void initializeInstrumentation(Configurator configurator, int aServerPort) throws InstrumentationException {
        int serverTypeID = InstrumentationConstants.RESOURCE_AUTHSERVER;
        String serverConfigID = "aserver";
        boolean instrumentationEnabled = configurator.getBooleanProperty
        ("cleartrust.aserver.instrumentation.enabled", false);

        if (instrumentationEnabled) {
            // Hook the instrumentation subsystem into the server-mode framework.
            InstrumentationResource instrumentation = InstrumentationResource.getInstance(serverTypeID);

            // We need to add connection manager data to the sensitive parameters list.
            InstrumentationConfiguration.setSensitiveConfigParams(getSensitiveParams(configurator));
            instrumentation.initialize(serverConfigID,aServerPort,configurator);
            instrumentation.start();
        }

    }

    /**
     * Builds the list in three parts: the configurator's own sensitive properties, then SSL socket
     * parameters when SSL is on, then the connection manager's parameters.
     */
    private static List getSensitiveParams(Configurator configurator) {
        List sensitiveList = new ArrayList();

        sensitiveList.addAll(configurator.getSensitiveProperties());

        // Only values above SSL_ANON count as SSL on, so with the default of SSL_ANON the SSL socket
        // parameters are not added to the sensitive list.
        int globalSSL = configurator.getSSLProperty("cleartrust.net.ssl.use", ConnectionDescriptor.SSL_ANON);
        boolean sslOn = (globalSSL > ConnectionDescriptor.SSL_ANON);

        if (sslOn) {
            sensitiveList.addAll(SSLSocketFactory.getSensitiveParams());
        }
        // The connection manager's sensitive parameters are added whatever the SSL setting.
        sensitiveList.addAll(ConnectionManager.getConnManager().getConnectionData().getSensitiveParams());

        return sensitiveList;
    }


    /**
     * Adds up to three steps to the step manager in a fixed order: user entitlements, group
     * entitlements, then smart rules. Startup fails if all three are disabled. The manager is
     * wrapped in a caching step unless caching is disabled, and the result is handed to a plain or
     * debug API along with the passive flag. configExtendedResult runs first, so extResultSettings
     * is filled before the set is given to the smart rule step and to the API.
     */
    protected AuthorizationAPI createAuthorizationAPI(TokenManager tokenManager, boolean benchmarkMode) throws ConfigurationException {
        CacheConfigurationData cacheConfigurationData = AuthDA.getInstance().getCacheConfigurationData();

        boolean optimizeGroupEntitlementAuth = false;
        optimizeGroupEntitlementAuth = configurator.getBooleanProperty("cleartrust.aserver.optimize_group_entitlement_auth", false);

        // Read the global extended result settings
        configExtendedResult(configurator);

        // Begin code to instantiate Authorization Step Manager and add appropriate step(s)
        AuthorizationStepManager authStepMgr = new AuthorizationStepManager();

        // All three disable flags default to false, so by default every step is added.
        boolean noGroups = configurator.getBooleanProperty("cleartrust.aserver.disable_group_entitlement_auth", false);
        boolean noSmartRules = configurator.getBooleanProperty("cleartrust.aserver.disable_smart_rule_entitlement_auth", false);
        boolean noEntitlements = configurator.getBooleanProperty("cleartrust.aserver.disable_explicit_entitlement_auth", false);

        // Ensure that there is at least one method enabled
        if(noGroups && noSmartRules && noEntitlements)
            throw new ConfigurationException( "cleartrust.aserver.disable_group_entitlement_auth",
                                         "false",
                                         "All three ways of performing evaluation of entitlements, user, group, and smart rules, cannot be disabled.",
                                         configurator.getPropertiesFileName() );

        if (!noEntitlements)
            authStepMgr.addStep(new UserEntitlementAuthorizationStep());

        if (!noGroups)
            authStepMgr.addStep(new GroupEntitlementAuthorizationStep(optimizeGroupEntitlementAuth));

        if (!noSmartRules)
        {
            // SmartRule evaluation order: REQUEST_ORDER for "test", CREATION_ORDER when ordered
            // evaluation is enabled, otherwise DEFAULT_ORDER.
            String param = "cleartrust.aserver.ordered_smartrule_eval";
            // The raw property value is read first so the word "test" can be recognized before any
            // boolean parse. Other values go to getBooleanProperty: "true" gives CREATION_ORDER,
            // "false" keeps DEFAULT_ORDER, and an unset property keeps DEFAULT_ORDER.
            String s = (String) configurator.getProperties().get(param);
            int order = SmartRuleAuthorizationStep.DEFAULT_ORDER;
            if(s != null){
                if(s.equals("test")) order = SmartRuleAuthorizationStep.REQUEST_ORDER;
                else
                    if(configurator.getBooleanProperty("cleartrust.aserver.ordered_smartrule_eval", false))
                        order = SmartRuleAuthorizationStep.CREATION_ORDER;
            }
            authStepMgr.addStep(new SmartRuleAuthorizationStep(extResultSettings, order));
        }

        // End adding of appropriate step(s)

        // caching configuration
        IAuthorizationStep authStep;
        boolean resultsCacheDisabled;

        // If the result cache size is specified as <= 0, we turn off the result
        // cache.
        //  OR
        // If the cache TTL is specified as <= 0 we turn off the result cache.

        resultsCacheDisabled = (cacheConfigurationData.getResultCacheSize() <= 0 ||
                                cacheConfigurationData.getCacheTTL()        <= 0);

        // For example, a cache size of 1000 with a TTL of 0 uses the step manager directly, while
        // a size of 1000 with a TTL of 300 wraps it in a CachingAuthorizationStep with those two
        // values.
        if (resultsCacheDisabled)
        {
            authStep = authStepMgr;
        } else {
            authStep = new CachingAuthorizationStep(authStepMgr, cacheConfigurationData.getResultCacheSize(), cacheConfigurationData.getCacheTTL());
        }


        String theAuthorizationMode = configurator.getStringProperty("cleartrust.aserver.authorization_mode");
        boolean passiveMode;
        // The match ignores case. passiveMode is true only for "passive", and any value other
        // than "active" or "passive" aborts startup.
        if (theAuthorizationMode.equalsIgnoreCase("active"))
        {
            passiveMode = false;
        }
        else if (theAuthorizationMode.equalsIgnoreCase("passive"))
        {
            passiveMode = true;
        }
        else
        {
            throw new ConfigurationException(
                "cleartrust.aserver.authorization_mode",
                theAuthorizationMode,
                "Illegal value: must be either 'active' or 'passive'",
                configurator.getPropertiesFileName());
        }
        // The debug API is chosen when debugging is active at this moment; both variants take the
        // same arguments.
        if (Debug.isActive())
        {
            return new DebugAuthorizationAPI(authStep, this, passiveMode, benchmarkMode, configurator, tokenManager, extResultSettings);
        }
        else
        {
            return new AuthorizationAPI(authStep, this, passiveMode, benchmarkMode, configurator, tokenManager, extResultSettings);

        }
    }

    /**
     * Builds the RPC chain that the TCP server uses: the API is wrapped in an adaptor, the adaptor
     * is mapped by a domain mapper, and the mapper feeds an RPCManager. The port is the
     * LISTEN_PORT system property. The thread pool defaults to 20 and must be at least 1, while
     * max_connections has no default. GeneralSecurityException exits with status 1; any Error is
     * logged and exits with status 0.
     */
    protected TcpServer createTcpServer(AuthorizationAPI api, TokenManager tm) throws ConfigurationException, IOException {
        TCPServerAPIAdaptor apiAdaptor = new TCPServerAPIAdaptor(api);
        INodeFactory nodeFactory = new NodeFactory();

        IDomainMapper domainMapper = new TCPServerDomainMapper(apiAdaptor,
                                                 nodeFactory);
        RPCManager rpcManager = new RPCManager(domainMapper, nodeFactory);
        tcpServerListenPort = configurator.getIntSystemProperty("LISTEN_PORT");
        int muxPoolSize = configurator.getIntProperty("cleartrust.aserver.thread_pool_size", 20);
        if (muxPoolSize < 1) {
            throw new ConfigurationException("cleartrust.aserver.thread_pool_size", new StringBuffer().append("").append(muxPoolSize).toString(), "Invalid value: Must be greater than or equal to 1", configurator.getPropertiesFileName());
        }
        int maxConnections = configurator.getIntProperty("cleartrust.aserver.max_connections");
        int socketTimeout = 0;
        try {
            // The configured time value is multiplied by 1000 before being passed on. If the
            // property is absent or invalid, the timeout stays at 0.
            socketTimeout = (int)configurator.getTimeProperty("cleartrust.aserver.socket_timeout").getTime();
            socketTimeout *= 1000;
        } catch (ConfigurationException e) {}


        // When multi_home_address is absent, the ConfigurationException is ignored and
        // bindInterface stays null. A name that does not resolve becomes a ConfigurationException.
        String bindAddress = "";
        InetAddress bindInterface = null;
        try {
            bindAddress = configurator.getStringProperty("cleartrust.aserver.multi_home_address");
            bindInterface = java.net.InetAddress.getByName(bindAddress);
        } catch (ConfigurationException ce) {

        } catch (UnknownHostException ex) {
            throw new ConfigurationException("cleartrust.aserver.multi_home_address", bindAddress, "Invalid value: not a valid IP address/Host name", configurator.getPropertiesFileName());
        }


        try {
            SocketFactory tcpServerSocketFactory = SocketFactory.createFromConfigurator(configurator);
            HostNameVerifier hostnameVerifier = new HostNameVerifier(configurator);


            System.out.print(new StringBuffer().append("Starting Runtime API server on port ").append(tcpServerListenPort).toString());
            if(bindInterface != null)
            {
                StringBuffer bindInt = new StringBuffer();
                bindInt.append(bindInterface);
                if(bindInt.charAt(0)=='/')
                {
                   bindInt.deleteCharAt(0);
                }
                System.out.print(new StringBuffer().append(", listening on ").append(bindInt).toString());
            }
            System.out.print(": ");
            TcpServer tcpServer = new TcpServer(tcpServerListenPort, bindInterface,
                                                muxPoolSize, maxConnections,
                                                socketTimeout, rpcManager,
                                                tcpServerSocketFactory,
                                                hostnameVerifier);
            // TCP_NODELAY defaults to true, which turns off Nagle's algorithm on the server's
            // connections.
            boolean tcpNoDelay = configurator.getBooleanProperty("cleartrust.runtime_api.socket.tcp_nodelay", true);
            tcpServer.setTcpNoDelay(tcpNoDelay);
            System.out.println("done.");

            return tcpServer;
        } catch (GeneralSecurityException gse) {
            System.err.println("Failed to initialize SSL socket factory: ");
            gse.printStackTrace(System.err);
            System.exit(1);
        }

        catch(Error e)
        {
            String errMessage = new String(new StringBuffer().append("failed, reason is: ").append(e.getLocalizedMessage()).toString());
            System.err.println(errMessage);
            GenericLogEvent startupError = GenericLogEvent.getGenericLogEvent();
            startupError.setLogInfo("Error",errMessage);
            LogEventDispatcher.getInstance().fireLogEvent(startupError);
            System.exit(0);
        }
        // Java requires every path to end in a return or throw, and System.exit is an ordinary
        // method call, so this throw closes the paths that run through the catch blocks.
        throw new Error("This block is unreachable");
    }

    /**
     * Stops the TCP server before shutting down the data access layer.
     */
    public void stop() throws Exception {
        myTcpServer.shutdown();

        AuthDA.shutdown();
    }

    /**
     * Starts one registration thread per dispatcher in the comma-separated list. Each thread gets
     * the dispatcher's resolved address and port, this server's listen port, export address,
     * location class, socket factory and lease renewal period. Host names are resolved as the list
     * is read, so an unknown host throws UnknownHostException to main.
     */
    private void registerWithDispatcher(String dispatcherList,
                                int listenPort)
                         throws SocketException,
                        ConfigurationException,
                        UnknownHostException,
                        IOException {

        long leaseRenewal = 60000L;
        try {
            // The property is taken as seconds and converted to milliseconds: 30 gives 30000. Zero
            // or a negative result falls back to 60000, as does a missing property.
            leaseRenewal = configurator.getIntProperty("cleartrust.aserver.lease_renewal") * 1000;
            if (leaseRenewal <= 0) {
                if (Debug.isActive()) {
                    Debug.println(new StringBuffer().append("Invalid lease renewal period: ").append(leaseRenewal).toString());
                }
                leaseRenewal = 60000L;
            }
        } catch (ConfigurationException ce) {
            // use default
        }

        SocketFactory dispRegSocketFactory = null;
        try {
            dispRegSocketFactory = SocketFactory.createFromConfigurator(configurator);
        } catch (GeneralSecurityException gse) {
            System.err.println("Failed to initialize SSL socket factory: ");
            gse.printStackTrace(System.err);
            System.exit(1);
        }

        // With no export address configured, an empty string is passed to the registration
        // threads.
        String exportAddr;
        try {
            exportAddr = configurator.getStringProperty("cleartrust.aserver.export_address");
        } catch (ConfigurationException ce) {
            exportAddr = "";
        }

        // Used whenever location_class is not configured.
        String locationClass = "_NO_AS_CLASS_";
        try {
            locationClass = configurator.getStringProperty("cleartrust.aserver.location_class");
        } catch (zenvatia.util.conf.ConfigurationException ce) {
            // use default
        }

        StringTokenizer dispatcherListTokenizer =
            new StringTokenizer(dispatcherList, ",");
        while (dispatcherListTokenizer.hasMoreTokens()) {
            String hostPortCombo = dispatcherListTokenizer.nextToken();
            StringTokenizer hostPortTokenizer =
                new StringTokenizer(hostPortCombo, ":");
            // StringTokenizer skips empty tokens, so "host:" gives one token and is rejected,
            // while "host:4000" gives two.
            if (hostPortTokenizer.countTokens() != 2) {
                throw new ConfigurationException("cleartrust.aserver.dispatcher_list", hostPortCombo, "Dispatcher list format is invalid, should be host0:reg_port0,host1:reg_port1", configurator.getPropertiesFileName());
            }
            String host = hostPortTokenizer.nextToken().trim();
            int port = 0;
            try {
                // The port token is trimmed before parsing, so "disp1: 5605" is accepted as port
                // 5605.
                port = Integer.valueOf(hostPortTokenizer.nextToken().trim()).intValue();
            }
            catch (NumberFormatException nfe) {
                throw new ConfigurationException("cleartrust.aserver.dispatcher_list", hostPortCombo, "Dispatcher list format is invalid, should be host0:reg_port0,host1:reg_port1", configurator.getPropertiesFileName());
            }
            DispatcherRegistrationThread dispatcherRegistrationThread =
                    new DispatcherRegistrationThread(java.net.InetAddress.getByName(host), port, listenPort,
                                                     exportAddr, locationClass,
                                                     dispRegSocketFactory, leaseRenewal);
            dispatcherRegistrationThread.start();
        }
    }

    /**
     * Returns the set field itself, which is also the set given to the API and the smart rule
     * step.
     */
    public Set getExtendedResultSettings() {
        return this.extResultSettings;
    }

    /**
     * Filled only by configExtendedResult; it stays empty when extended_results is not configured.
     */
    private Set extResultSettings = new HashSet();

    /**
     * Each list entry must match one of the three EXT_RESULT constants exactly. For example
     * "encrypted, smartrule-deny" adds both values, while "foo" throws ConfigurationException.
     * Duplicate entries collapse in the set.
     */
    private void configExtendedResult(Configurator configurator) throws ConfigurationException {
        // Global extended result settings

        List values = null;
        try {
            values = configurator.getListProperty("cleartrust.aserver.extended_results");
        } catch (ConfigurationException ce) {
            // If the property was found but was incorrect return the exception
            if (!(ce.getReason().equals("Parameter was not found. Should be a list value.")))
                throw ce;
        }
        if (values != null) {
            Iterator i = values.iterator();
            while (i.hasNext()) {
                String s = (String)i.next();
                if (s.equals(AuthorizationServer.EXT_RESULT_ENCRYPTED) || s.equals(AuthorizationServer.EXT_RESULT_CLEARTEXT) || s.equals(AuthorizationServer.EXT_RESULT_SMARTRULE_DENY)) {
                    extResultSettings.add(s);
                } else {

                    throw new ConfigurationException("cleartrust.aserver.extended_results", s, "Unknown value in list. Should be a combination of: smartrule-deny, encrypted, cleartext", configurator.getPropertiesFileName());
                }
            }
        }

        Debug.println(new StringBuffer().append("extendedResults: ").append(extResultSettings).toString());

    }

    public boolean isLockoutPolicyEnable() {
        return lockoutPolicyEnable;
    }

    /**
     * Returns null unless the benchmark_mode property was parsed during startup.
     */
    public static List getBenchmarkingParams() {
        return AuthorizationServer.benchmarkingParams;
    }

    /**
     * Returns null until the constructor reaches its publishing step.
     */
    public static AuthorizationServer getAuthorizationServer() {
        return authorizationServer;
    }

	public Configurator getConfigurator() {
		return configurator;
	}
    
    /**
     * Milliseconds since the epoch, recorded once near the end of construction.
     */
    public long getSystemStartTime() {
        return systemStartTime;
    }
    public AuthorizationAPI getAuthorizationAPI() {
        return this.api;
    }
    
    public TokenManager getTokenManager() {
        return this.tokenManager;
    }

    /**
     * Prints the startup banner, turns on debugging, logs the bootstrap time and then builds the
     * server. Every caught failure goes through sleepAndExit.
     */
    public static void main(String[] args) {
        try {
        	ClearTrustComponent.printStartupMessage(ClearTrustComponent.ASERVER);            
        	ClearTrustComponent.startDebugging(ClearTrustComponent.ASERVER);
			System.out.println(new StringBuffer().append("Bootstrap at ").append(new Date()).toString());

			new AuthorizationServer(args);
        } catch (ConfigurationException ce) {
            // Reports the failing configuration key, value, reason and source through message
            // AUTH-00007, and prints the stack trace only when debugging is active.
            SecurantMsg aConfMsg = MsgUtil.createMsg("AUTH-00007");
            aConfMsg.setParam("key", ce.getKey());
            aConfMsg.setParam("value", ce.getValue());
            aConfMsg.setParam("reason", ce.getReason());
            aConfMsg.setParam("source", ce.getSource());
            MsgUtil.printMsg(aConfMsg);
            if (Debug.isActive()) {
                ce.printStackTrace(Debug.getPrintStream());
            }
            sleepAndExit();
        } catch (LicenseException le) {
            MsgUtil.printMsg(LicenseExceptionMap.getMsgId(le));
            sleepAndExit();
        } catch (BindException be) {
            SecurantMsg aMsg  = MsgUtil.createMsg("AUTH-00002");
            aMsg.setParam("portid",System.getProperty("LISTEN_PORT"));
            MsgUtil.printMsg(aMsg);
            MsgUtil.printMsg("AUTH-00050");
            sleepAndExit();
        } catch (UnknownHostException uhe) {
            SecurantMsg aMsg = MsgUtil.createMsg("AUTH-00008");
            aMsg.setParam("hostname", uhe.getMessage());
            MsgUtil.printMsg(aMsg);
            MsgUtil.printMsg("AUTH-00050");
            sleepAndExit();
        } catch (Exception e) {
            e.printStackTrace(Debug.getPrintStream());
            sleepAndExit();
        }
    }

    /**
     * Waits 10000 ms, about ten seconds, so the messages printed above can be read, then exits
     * with status 1. An interrupt cuts the wait short but still exits.
     */
    private static void sleepAndExit() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }
        System.exit(1);
    }
}
