package zenvatia.dispatcher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.resource.InstrumentationResource;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.keyserver.KeyServer;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherStartupEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.license.LicenseChecker;
import zenvatia.util.license.LicenseException;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.SSLSocketFactory;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This class is where everything starts.
 * <p>
 * The dispatcher loads its configuration, validates the license, and starts
 * the list request handler, the auth server registry, the auth list
 * maintainer and the key server.
 * <p>
 * All known authorization servers are kept in a persistent set stored in the
 * var directory, in a file named after the bind address and the list port.
 */
public final class AuthorizationDispatcher
{
    /*
     * Location of the CT home directory
     */
    public static String ctHome;

    //--- Fields ------------------------------------------------------//
    protected KeyServer myKeyServer;
    protected Configurator configurator = new Configurator();
    private long sysStartUpTime;
    private LoadMeasureQueue requestPerSecQ; 
    private static AuthorizationDispatcher handle = null;
    private AuthListMaintainer authListMaintainer = null;

    public AuthorizationDispatcher(String[] args) throws Exception
    {
    	ctHome = configurator.getCTHome();

        // Load the dispatcher configuration.
        configurator.initialize("dispatcher.conf");

        // Enable instrumentation if configured
        InstrumentationConfiguration.setInstrumentationEnabled(
            configurator.getBooleanProperty("cleartrust.dispatcher.instrumentation.enabled", false));

        if (InstrumentationConfiguration.isInstrumentationEnabled())
        {
           handle = this; 
        requestPerSecQ  = new LoadMeasureQueue();
        }
        
        // Load encrypted properties.
        try
        {
            configurator.loadEncryptedProperties();
        }
        catch (InvalidKeyException ivk)
        {
            System.out.println("Error loading encrypted properties (probable incorrect password)");
            System.out.println(new StringBuffer().append("Error message is: ").append(ivk.toString()).toString());

            System.exit(22);
        }
        catch (GeneralSecurityException gse)
        {
            System.out.println(new StringBuffer().append("Error initializing cryptographic subsystem: ").
                                                       append(gse.toString()).toString());
            System.exit(1);
        }

        //This is needed for shutdown
        int theListPort = configurator.getIntProperty("cleartrust.dispatcher.list_port", 5608);

        // Handle the "shutdown" argument if necessary.
        if (ShutdownHelper.containsStopArgument(args))
        {
            SocketFactory socketFactory = SocketFactory.createFromConfigurator(configurator);
            ShutdownHelper.sendRequest(
              ClearTrustComponent.DISPATCHER,
              socketFactory,
              theListPort);
        }

        try
        {
            System.out.print("Validating license: ");

            String licenseFileName = ctHome + File.separator + "conf" + File.separator + "license.xml";
            File licenseFile = new File(licenseFileName);

            if (!licenseFile.exists())
            {
                System.out.println(" failed, reason is: missing license file.");
                System.out.println(new StringBuffer("Required license file: ").append(licenseFileName).toString());

                System.exit(0);
            }

            LicenseChecker lc = new LicenseChecker();
            lc.loadLicense(licenseFileName);
            lc.check();
            System.out.println("done.");
        }
        catch (LicenseException le)
        {
            System.out.println(new StringBuffer(" failed, reason is: ").append(le.getMessage()).toString());
            System.exit(0);
        }

        PrivateHookManager.getInstance();
        PrivateHookManager.initialize(configurator);

        LogEventDispatcher.initializeEventDispatcher(configurator, "cleartrust.dispatcher.");

        if (LogEventDispatcher.getInstance().getLogLevel() > 0)
        {
            Log4JWriter log4jWriter = Log4JWriter.getWriter(configurator, ctHome, "cleartrust.dispatcher.",
                                                            "dispatcher.log");

            LogEventDispatcher.getInstance().addLogEventListener(log4jWriter);
        }

        //Address of the muti-homed interface that server will bind to.
        String bindAddress = "";
        InetAddress bindInterface = null;

        try
        {
            bindAddress = configurator.getStringProperty("cleartrust.dispatcher.multi_home_address");
            bindInterface = InetAddress.getByName(bindAddress);
        }
        catch (ConfigurationException ce)
        {
            // Property does not exist, ignore as it is optional.
        }
        catch (UnknownHostException ex)
        {
            throw new ConfigurationException("cleartrust.dispatcher.multi_home_address", bindAddress,
                                             "Invalid value: not a valid IP address/Host name",
                                             configurator.getPropertiesFileName());
        }

        //Port number where the Auth servers will register.
        int theRegPort = configurator.getIntProperty("cleartrust.dispatcher.reg_port", 5607);

        String theAdminAddress = configurator.getStringProperty("cleartrust.dispatcher.admin_address",
                                                                "admin@mail.example");
        String theFromAddress = configurator.getStringProperty("cleartrust.dispatcher.smtp.from_address",
                                                               "admin@mail.example");
        String theSMTPServer = configurator.getStringProperty("cleartrust.dispatcher.smtp.hostname", (String)null);
        String theSMTPuser = configurator.getStringProperty("cleartrust.dispatcher.smtp.account.username", (String)null);
        String theSMTPpass = configurator.getStringProperty("cleartrust.dispatcher.smtp.account.password", (String)null);
        int theSMTPport = configurator.getIntProperty("cleartrust.dispatcher.smtp.port", -1);

        // Throw in backwards compatibility
        if (theSMTPServer == null)
        {
            theSMTPServer = configurator.getStringProperty("cleartrust.dispatcher.smtp_host", (String)null);
        }

        // log out the smtp config values so we can see what is being used
        System.out.println("Initializing email notification handler with the following parameters ");
        System.out.println(new StringBuffer("Hostname: ").append(theSMTPServer).toString());
        System.out.println(new StringBuffer("Port: ").append(theSMTPport).toString());

        // "IP" for IP-based auth, "Hostname" for hostname-based auth
        String thePluginAuthFormat =
            configurator.getStringProperty("cleartrust.dispatcher.plugin_auth_format");

        boolean pluginAuthByHostname;
        if (thePluginAuthFormat.equalsIgnoreCase("IP"))
        {
            pluginAuthByHostname = false;
        }
        else if (thePluginAuthFormat.equalsIgnoreCase("hostname"))
        {
            pluginAuthByHostname = true;
        }
        else
        {
            throw new ConfigurationException("cleartrust.dispatcher.plugin_auth_format", thePluginAuthFormat,
                                             "Illegal value: must be either 'IP' or 'hostname'",
                                             configurator.getPropertiesFileName());
        }

        SocketFactory socketFactory = null;
        try
        {
            socketFactory = SocketFactory.createFromConfigurator(configurator);
        }
        catch (GeneralSecurityException gse)
        {
            System.err.println("Failed to initialize SSL socket factory: ");
            gse.printStackTrace(System.err);
            System.exit(1);
        }

        // Calculate the path to the var directory
        String baseDirectory = ctHome + File.separator + "var";
        File varDirectory = new File(baseDirectory);
        varDirectory.mkdir();

        // The format of the file is <binding_addr/host>_<list port>
        String AUTH_LIST_FILE = bindAddress + "_" + theListPort;

        // Get the persistent set that keeps track of all known auth servers, backed
        // by the list file.
        Set allKnownServers = new AuthServerDetailsSet(baseDirectory + File.separator + AUTH_LIST_FILE);

        // Use a normal set to keep track of active servers...
        Set activeServers = new HashSet ();

        // Start server to handle list calls from AuthServers
        System.out.print(new StringBuffer("Starting dispatcher list server on port ").append(theListPort).toString());
        if(bindInterface!=null)
        {
            StringBuffer bindInt = new StringBuffer();
            bindInt.append(bindInterface);
            //Get rid of leading slash
            if(bindInt.charAt(0) == '/')
            {
                bindInt.deleteCharAt(0);
            }
            System.out.print(new StringBuffer(", listening on ").append(bindInt).toString());
        }
        System.out.println(" ");

        new AuthListRequestHandler(bindInterface, theListPort, activeServers,
                                   pluginAuthByHostname, socketFactory).start();

        // Create the emailer used to notify the administrator
        AdminEmailer anEmailer = new AdminEmailer(theAdminAddress, theFromAddress,
                                                  theSMTPServer, theSMTPport,
                                                  theSMTPuser, theSMTPpass);

        Map keepaliveMap = new HashMap ();

        long leaseRenewal = 60000L;
        float times = 2.0f;
        float emailThreshold = 10.0f;
        try
        {
            leaseRenewal = configurator.getIntProperty("cleartrust.dispatcher.lease_expiration", 60) * 1000;
            times = configurator.getFloatProperty("cleartrust.dispatcher.silent_cycle_allowed");
            emailThreshold = configurator.getFloatProperty("cleartrust.dispatcher.email_threshold");

            if (leaseRenewal <= 0)
            {
                Debug.println(new StringBuffer("Invalid lease renewal period: ").append(leaseRenewal).toString());
                leaseRenewal = 60000L;
            }

            if (times < 0.0f)
            {
                Debug.println(new StringBuffer("Invalid silent cycle setting: ").append(times).toString());
                times = 2.0f;
            }

            if (emailThreshold < 0.0f)
            {
                emailThreshold = 10.0f;
            }
        }
        catch(ConfigurationException ce)
        {
            //Property does not exist,use default value
        }
        // Create authListMaintainer
        authListMaintainer = new AuthListMaintainer(allKnownServers, activeServers,
                                 anEmailer,
                                 (long)(leaseRenewal * times),
                                 emailThreshold, emailThreshold,
                                 keepaliveMap);
        // start maintainer
        authListMaintainer.start();
        try
        {
            socketFactory = SocketFactory.createFromConfigurator(configurator);
        }
        catch (GeneralSecurityException gse)
        {
            System.err.println("Failed to initialize SSL socket factory: ");
            gse.printStackTrace(System.err);
            System.exit(1);
        }
        // Start server to handle registration messages from AuthServers
        AuthServerRegistry theAuthRegistry = new AuthServerRegistry(bindInterface, theRegPort, allKnownServers, activeServers, socketFactory, keepaliveMap);
        theAuthRegistry.start();

        try
        {
            initializeInstrumentation(configurator, theListPort);
        }
        catch (InstrumentationException e)
        {
            System.err.println("Failed to initialize instrumentation: ");
            e.printStackTrace(System.err);
            System.exit(1);
        }

        sysStartUpTime = System.currentTimeMillis();
        startKeyServer();

        DispatcherStartupEvent event = new DispatcherStartupEvent(new String("zenvatia.dispatcher.AuthorizationDispatcher"));
        event.fire();
        
        ClearTrustComponent.printStartupCompleteMessage();
    }

    private static void initializeInstrumentation(Configurator configurator, int dispatcherPort)
            throws InstrumentationException
    {
        int serverTypeID = InstrumentationConstants.RESOURCE_DISPATCHER;
        String serverConfigID = "dispatcher";

        // If Instrumentation Enabled, retrieve/register all the sensitive
        // configuration paramaters
        // to be read in from the properties file to be set in the ResourceBeans.
        if (InstrumentationConfiguration.isInstrumentationEnabled())
        {
            InstrumentationResource instrumentation = InstrumentationResource.getInstance(serverTypeID);

            // Get relevant configuration parameter values.
            InstrumentationConfiguration.setSensitiveConfigParams(getSensitiveParams(configurator));

            instrumentation.initialize(serverConfigID, dispatcherPort, configurator);

            // Start instrumentation
            instrumentation.start();
        }
    }


    /**
     * Retrieve sensitive configuration params and put them in a list for easy retrieval
     * at the time of the resource bean properties initialization.
     *
     * @return List
     */
    private static List getSensitiveParams(Configurator configurator)
    {
        List sensitiveList = new ArrayList();

        // Put all the currently known sensitive properties in the list.
        sensitiveList.addAll(configurator.getSensitiveProperties());

        // Check, if the SSL is being used.
        int globalSSL = configurator.getSSLProperty("cleartrust.net.ssl.use", 
            ConnectionDescriptor.SSL_ANON);

        boolean sslOn = (globalSSL > ConnectionDescriptor.SSL_ANON);

        // If SSL is on, then get SSL sensitive parameters and put them in the list.
        if (sslOn)
        {
            sensitiveList.addAll(SSLSocketFactory.getSensitiveParams());
        }

        return sensitiveList;
    }

    /**
     * Create and start the keyserver object in the same JVM as the
     * authorization dispatcher.
     */
    protected void startKeyServer()
        throws ConfigurationException, zenvatia.keyserver.BadFormatException, IOException
    {
        myKeyServer = KeyServer.startUp(ctHome);
    }

    public static AuthorizationDispatcher getHandle()
    { 
         return handle;
    }

    /**
     * Return the dispatcher's properties.
     *
     * @return a java.util.Property containing the configuration properties.
     */
    public Properties getProperties()
    {
        return configurator.getProperties();
    }

    /**
     * Returns the time at which the dispatcher finished starting up.
     *
     * @return long system start up time in miliseconds.
     */
    public long sysStartUpTime()
    {
        return sysStartUpTime;
    }

    /** Returns the set of active auth servers.
     *
     * @return Set the active auth servers.
     */
    public Set getActiveAuthServers()
    {
        return authListMaintainer.getActiveServers();      
    }

    /** Returns estimated running average of requests per second
     * over time accounted for by log queue
     * @return long rate requests per second
     */
    public long getRequestsPerSecond()
    {
              return requestPerSecQ.getEventsPerSec(); 
    }

    public void addQueueEvent()
    {
           requestPerSecQ.addEvent(); 
    }

    public long getTotalRequests()
    {
           return requestPerSecQ.getTotalEvents(); 
    }

    public static void main(String[] args)
    {
        try
        {
            ClearTrustComponent.printStartupMessage 
                (0);
            ClearTrustComponent.startDebugging(ClearTrustComponent.DISPATCHER);
            System.out.println(new StringBuffer("Bootstrap at ").append(new Date()).toString());

            new AuthorizationDispatcher(args);
        }
        catch (ConfigurationException ce)
        {
            SecurantMsg aConfMsg = MsgUtil.createMsg("DISP-00007");

            aConfMsg.setParam("key", ce.getKey());
            aConfMsg.setParam("value", ce.getValue());
            aConfMsg.setParam("reason", ce.getReason());
            aConfMsg.setParam("source", ce.getSource());

            MsgUtil.printMsg(aConfMsg);

            // pause so the message can be read
            try
            {
                Thread.sleep(10000);
            }
            catch(InterruptedException ie) {}
            
            System.exit(1);
        }
        catch (Throwable t)
        {
            SecurantMsg aMsg = MsgUtil.createMsg("DISP-00003");

            aMsg.setParam("details", t.toString());
            aMsg.setParam("stacktrace", ExceptionUtil.getStackTrace(t));
            MsgUtil.printMsg(aMsg);
            MsgUtil.printMsg("DISP-00050");
            
            // pause so the message can be read
            try
            {
                Thread.sleep(10000);
            }
            catch(InterruptedException ie) {}
            
            System.exit(1);
        }
    }
}
