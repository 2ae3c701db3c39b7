/*
 * Runs the instrumentation server as a process-wide singleton configured from iserver.conf. main
 * either sends a stop request to an already running instance over the registration port, or calls
 * start. start checks the license, sets up logging, opens the listener for resource registrations,
 * starts the SNMP agent and then subscribes the agent to ResourceManager updates. The listener and
 * agent steps log an info event and, on failure, an error event before throwing, and main turns
 * any exception into printed messages and exit status 1. stopIServer releases the listener and
 * agent and ends the process.
 */
package zenvatia.instrumentation.adaptor;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;

import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgent;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgentException;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.LoggingParameters;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.logging.instrumentation.InstrumentationStartupEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.license.LicenseChecker;
import zenvatia.util.license.LicenseException;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ClearTrustComponent;

public class InstrumentationServer {

    public static final String SNMP_CONFIG_FILE = "iserver.conf";
    public static final String CONFIG_ISERVER_REGISTRATION_PORT =
            "cleartrust.iserver.registration.port";
    /**
     * Shared singleton; the constructor assigns it as well as getInstance.
     */
    private static InstrumentationServer iServer = null;
    private ResourceMessageHandler regHandler = null;
    private SNMPAgent snmpAgent = null;
    private Configurator configurator;
    private ResourceManager manager;

    /**
     * Private so instances come only from getInstance; a ConfigurationException from loading
     * iserver.conf propagates to the caller.
     */
    private InstrumentationServer() throws ConfigurationException {
        iServer = this;

        configurator = new Configurator();
        configurator.initialize(SNMP_CONFIG_FILE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls return it
     * without reloading the configuration.
     */
    public static synchronized InstrumentationServer getInstance()
            throws ConfigurationException {

        if (iServer == null) iServer = new InstrumentationServer();

        return iServer;

    }

    /**
     * Steps run in a fixed order and any exception propagates to main; a failed license check ends
     * the process before anything else starts.
     */
    private void start()
            throws Exception {

        checkLicense();

        // Logging is set up before the next two steps because each of them fires events through
        // LogEventDispatcher.getInstance().
        startLogger(configurator);

        regHandler = startResourceMonitor(configurator);

        snmpAgent = startSNMPAgent(configurator);

        // register the agent once both the monitor and the agent are running
        manager = ResourceManager.getInstance();
        // The agent receives ResourceManager updates only from here on, after both the listener
        // and the agent have started.
        manager.addObserver(snmpAgent);

        // Audit startup
        InstrumentationStartupEvent startupEvent =
                new InstrumentationStartupEvent(
                new String
                ("zenvatia.instrumentation.adaptor.InstrumentationServer"));
        startupEvent.fire();

        ClearTrustComponent.printStartupCompleteMessage();

    }

    /**
     * Reads the registration port, falling back to DEFAULT_REGISTRATION_PORT when the property is
     * absent, builds a socket factory from the same configuration and opens a
     * ResourceMessageHandler on that port. Either socket failure is wrapped, logged as
     * STARTUP_ERROR and rethrown.
     */
    private ResourceMessageHandler startResourceMonitor(Configurator configurator)
            throws InstrumentationException {
        InstrumentationEvent startEvent =
                InstrumentationEventFactory.getEvent(InstrumentationEventIDs.STARTUP_INFO);
        startEvent.setSubComponent(ResourceMessageHandler.getComponentName());
        LogEventDispatcher.getInstance()
                .fireLogEvent(startEvent);

        ResourceMessageHandler handler = null;
        // Both catch branches only record the exception here, so that one block below logs it and
        // throws it.
        InstrumentationException error = null;

        try {

            int port =
                    configurator.getIntProperty(CONFIG_ISERVER_REGISTRATION_PORT,
                                                InstrumentationConstants.DEFAULT_REGISTRATION_PORT);
            SocketFactory socketFactory =
                    SocketFactory.createFromConfigurator(configurator);

            handler = new ResourceMessageHandler(socketFactory, port);
            System.out.println("Listening for registration requests on port: "
                               + port);

        } catch (IOException e) {

            error = new InstrumentationException
                    ("Failed to initialize socket factory: "
                     + e.getMessage(), e);

        } catch (GeneralSecurityException e) {

            error = new InstrumentationException
                    ("Failed to initialize socket factory: "
                     + e.getMessage(), e);

        }

        if (error != null) {

            InstrumentationEvent event =
                    InstrumentationEventFactory.getEvent(InstrumentationEventIDs.STARTUP_ERROR);
            event.setSubComponent
                    (ResourceMessageHandler.getComponentName());
            event.setDetails(error.getMessage());
            LogEventDispatcher.getInstance()
                    .fireLogEvent(event);
            throw error;

        }
        return handler;
    }

    /**
     * Creates and starts an SNMPAgent from the configuration; an SNMPAgentException becomes a
     * STARTUP_ERROR event and an InstrumentationException carrying the same message but no cause.
     */
    private SNMPAgent startSNMPAgent(Configurator configurator)
            throws InstrumentationException {
        InstrumentationEvent startEvent =
                InstrumentationEventFactory.getEvent(InstrumentationEventIDs.STARTUP_INFO);
        startEvent.setSubComponent(SNMPAgent.getComponentName());
        LogEventDispatcher.getInstance()
                .fireLogEvent(startEvent);
        SNMPAgent agent = null;
        try {
            agent = new SNMPAgent(configurator);
            agent.start();
        } catch (SNMPAgentException e) {
            String error =
                    new StringBuffer
                    ("SNMPServer is not running: ").append(e.getMessage())
                    .toString();

            InstrumentationEvent event =
                    InstrumentationEventFactory.getEvent(InstrumentationEventIDs.STARTUP_ERROR);
            event.setSubComponent
                    (SNMPAgent.getComponentName());
            event.setDetails(error);
            LogEventDispatcher.getInstance()
                    .fireLogEvent(event);

            throw new InstrumentationException(error);

        }

        return agent;
    }


    private
            void startLogger(Configurator configurator) throws
            ConfigurationException {

        configurator.getIntProperty
                       (InstrumentationConstants.PREFIX + "log" +
                        ".level",
                        LoggingParameters.DEFAULT_LOG_LEVEL);
        // Sets up the event dispatcher from keys under InstrumentationConstants.PREFIX; the log
        // level it then reports decides below whether a writer is attached.
        LogEventDispatcher.initializeEventDispatcher
                (configurator, InstrumentationConstants.PREFIX);

        // At level 0 or below no Log4JWriter for iserver.log is attached.
        if (LogEventDispatcher.getInstance().
            getLogLevel() > 0) {

            Log4JWriter log4jWriter = Log4JWriter.getWriter(
                    configurator, configurator.getCTHome(),
                    InstrumentationConstants.PREFIX,
                    "iserver.log");
            LogEventDispatcher.getInstance().addLogEventListener(
                    log4jWriter);
        }

    }

    /**
     * Expects the license at <home>/conf/license.xml, built with File.separator from
     * configurator.getCTHome(). A missing file, a LicenseException from loading or checking, or a
     * ConfigurationException each print the reason and exit with status 0, so start never proceeds
     * past a failed check.
     */
    private void checkLicense() {
        try {
            System.out.print("Validating license: ");

            String licenseFileName =
                    new StringBuffer()
                    .append(configurator.getCTHome())
                    .append(File.separator)
                    .append("conf")
                    .append(File.separator)
                    .append("license.xml").toString();
            File licenseFile = new File(licenseFileName);
            if (! licenseFile.exists()) {
                System.out.println(" failed, reason is: " +
                                   "missing license file.");
                System.out.println("Required license file: " +
                                   licenseFileName);
                System.exit(0);
            }

            LicenseChecker lc = new LicenseChecker();
            lc.loadLicense(licenseFileName);
            lc.check();
            System.out.println("done.");
        } catch (LicenseException e) {
            System.out.println
                    (" failed, reason is: " + e.getMessage());
            System.exit(0);
        }
        catch(ConfigurationException ce) {
            System.out.println
                   (" failed, reason is: " + ce.getMessage());
            System.exit(0);
        }
    }

    /**
     * Sends a stop request for the ISERVER component using the registration port and socket
     * settings from this instance's configuration, so it reaches a running server only when both
     * read the same settings; it then exits with status 0.
     */
    private void shutdown() throws Exception {

        int port = configurator.getIntProperty
                    (CONFIG_ISERVER_REGISTRATION_PORT,
                     InstrumentationConstants.DEFAULT_REGISTRATION_PORT);
        SocketFactory socketFactory = SocketFactory.createFromConfigurator
                                      (configurator);

        ShutdownHelper.sendRequest(ClearTrustComponent.ISERVER,
                                   socketFactory, port);
        System.out.println("Shutdown completed. Exit!");
        System.exit(0);

    }

    /**
     * Logs a SHUTDOWN_WARN event, then stops the registration handler and the SNMP agent where
     * start assigned them; the null checks cover a process whose start never reached those steps.
     * Ends by exiting with status 0.
     */
    protected void stopIServer() {
        InstrumentationEvent event = InstrumentationEventFactory.
                                     getEvent(InstrumentationEventIDs.SHUTDOWN_WARN);

        event.setDetails("Instrumentation Server shut down.");
        LogEventDispatcher.getInstance().fireLogEvent(event);
        System.out.println("Instrumentation Server is shutting down.");
        if (regHandler != null) regHandler.shutdown();
        if (snmpAgent != null) snmpAgent.stop();
        System.exit(0);

    }

    public static void main(String[] args) {

        try {
            ClearTrustComponent.printStartupMessage(ClearTrustComponent.ISERVER);
            ClearTrustComponent.startDebugging(ClearTrustComponent.ISERVER);
            System.out.println("Bootstrap at "
                               + new Date());

            // Creating the instance loads iserver.conf in both modes, so a configuration error
            // lands in the catch below.
            InstrumentationServer iServer = InstrumentationServer.getInstance();
            // With a stop argument this process acts only as a client to the running server;
            // otherwise it becomes the server.
            if (ShutdownHelper.containsStopArgument(args)) iServer.shutdown();
            else {
                iServer.start();
            }
        } catch (Exception e) {
            // Any failure in either mode prints message INST-00002 with the exception text and
            // stack trace, then INST-00001, keeps the process alive for ten seconds and exits with
            // status 1.
            SecurantMsg message = MsgUtil.createMsg("INST-00002");

            message.setParam("details", e.toString());
            message.setParam("stacktrace", ExceptionUtil.getStackTrace(e));

            MsgUtil.printMsg(message);

            MsgUtil.printMsg("INST-00001");

            try {
                Thread.sleep(10000);
            } catch (InterruptedException ie) {}
            System.exit(1);
        }

    }

}
