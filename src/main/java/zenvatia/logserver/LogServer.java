/*
 * Starts the log server process: it prints a startup banner, loads the configuration file, then
 * either sends a stop request to a running server or validates the license, configures log4j and
 * starts the TCP listener thread. The configurator and logger are static fields shared by these
 * steps, and logging must be set up before the TCP server because the server is given the logger
 * it creates. Any startup failure prints a message and ends the process with exit code 1.
 */
package zenvatia.logserver;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.license.LicenseChecker;
import zenvatia.util.license.LicenseException;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ClearTrustComponent;

public class LogServer {

    /**
     * Set by initializeLogging and null until then.
     */
    private static Logger logger = null;
    private static Configurator configurator = null;

    public static void main(String[] args) {
        // Read in the finally block: if any step throws, startupComplete stays false and the
        // process exits with code 1.
        boolean startupComplete = false;
        int exitCode = 1;
        try {
            ClearTrustComponent.printStartupMessage(ClearTrustComponent.LSERVER);
            ClearTrustComponent.startDebugging(ClearTrustComponent.LSERVER);
            System.out.println("Bootstrap at " + (new Date()));
            configurator = new Configurator();

            System.out.print("Initializing ");
            String ctHome = configurator.getCTHome();
            configurator.initialize(LogServerParameters.CONF_FILE);

            // With a stop argument, the process only asks the running server to stop; it neither
            // checks the license nor opens a port.
            if(ShutdownHelper.containsStopArgument(args))
                ShutdownHelper.sendLogServerRequest(configurator);
            else {
                validateLicense(ctHome, configurator);
                initializeLogging(ctHome);
                initializeTCPServer();
            }
            // Flag the successful end of initialization
            startupComplete = true;
            exitCode = 0;
            ClearTrustComponent.printStartupCompleteMessage();
        }
        catch(LicenseException lex) {
            // Each catch only prints and returns; the finally block then calls System.exit(1)
            // because startupComplete is still false.
            System.out.println("\n" + lex.getLocalizedMessage());
            return;
        }
        catch(ConfigurationException cex) {
            // getKey names the offending property, for example the bind address key when its value
            // does not resolve.
            System.out.println("\nfailed, reason is configuration error: " + cex.toString());
            System.out.println("\nPlease set the value for " + cex.getKey() + " and try again");
            return;
        }
        catch(Throwable tex) {
            System.out.println("");
            tex.printStackTrace();
            System.out.println(tex);
            return;
        }
        finally {            
            // On success no exit happens, so the JVM stays up while the non-daemon TcpServer
            // thread runs.
            if(!startupComplete)
                System.exit(exitCode);
        }
    }

    /**
     * A missing bind address property leaves bindInterface null, meaning the default interface; a
     * value that does not resolve becomes a ConfigurationException carrying the key and the bad
     * value.
     */
    private static void initializeTCPServer()
                throws ConfigurationException {
        String bindAddress = "";
        InetAddress bindInterface = null;
        try {
            bindAddress = configurator.getStringProperty(LogServerParameters.MULTI_HOME_ADDRESS);
            bindInterface = InetAddress.getByName(bindAddress);
        }
        catch(ConfigurationException ce) {
            bindInterface = null;
        }
        catch(UnknownHostException ex) {
            throw(new ConfigurationException(LogServerParameters.MULTI_HOME_ADDRESS,
                                                          bindAddress,
                                                 "Invalid value: not a valid IP address/Host name",
                                                          configurator.getPropertiesFileName()));
        }
        int port = configurator.getIntProperty(LogServerParameters.LOG_LISTEN_PORT);

        // TcpServer stops accepting connections once its queue exceeds the backlog size and
        // resumes after the queue drains to the restart size.
        int logBacklogSize = configurator.getIntProperty(LogServerParameters.LOG_BACKLOG_SIZE);
        int logBacklogRestartSize = configurator.getIntProperty(LogServerParameters.LOG_BACKLOG_RESTART_SIZE);

        if(Debug.isActive()) {
            Debug.println("Backlog Size = " + logBacklogSize);
            Debug.println("Backlog Restart Size = " + logBacklogRestartSize);
        }

        System.out.print("Starting log message server on port " + port);
        // Determine whether or not user specified a bind interface and show that
        // information to him
        if(bindInterface != null) {
            StringBuffer bindInt = new StringBuffer();
            bindInt.append(bindInterface);
            // If the address string starts with a slash (no host name part),
            // drop the leading slash
            if(bindInt.charAt(0) == '/')
                bindInt.deleteCharAt(0);
            System.out.print(", listening on " + bindInt);
        }
        System.out.print(": ");

        TcpServer tcpServer = new TcpServer(bindInterface,
                                                 port,
                                                 logger,
                                                 logBacklogSize,
                                                 logBacklogRestartSize);
        // start returns at once and the socket is created inside the thread, so done does not mean
        // the port is open; a bind failure exits the process from that thread.
        tcpServer.start();
        System.out.println("done.");
    }

    // If a log4j config file is set in lserver.conf, it's used to configure log4j;
    // otherwise a default rolling file configuration is used.
    private static void initializeLogging(String ctHome)
                throws ConfigurationException {
        System.out.print("Initializing logging subsystem: ");
        // Create this instance's logger with the fully qualified name
        logger = Logger.getLogger(LogServer.class);

        // A missing property is treated like an empty value and selects the built-in rolling file
        // setup.
        String log4jConfigFile = null;
        try {
            log4jConfigFile = configurator.getStringProperty(LogServerParameters.LOG4J_CONF_FILE);
        } catch (ConfigurationException e) {/*ignore*/}
        if ((log4jConfigFile != null) && (!log4jConfigFile.equals(""))) {
            // Relative to the conf directory under the home path: home /opt/x and name
            // log4j.properties give /opt/x/conf/log4j.properties.
            log4jConfigFile = ctHome + File.separator + "conf" + File.separator + log4jConfigFile;
            System.out.println("\nConfiguring Log4J from logfile: " + log4jConfigFile);
            PropertyConfigurator.configure(log4jConfigFile);
        } else {
            // lserver.conf is not configured to use a log4j config file.  use default.

            // Get log file parameters
            String logFile = configurator.getStringProperty(LogServerParameters.LOG_FILE);
            logFile = ctHome + File.separator + "logs" + File.separator + logFile;
            if (Debug.isActive())
                Debug.println("Log file name = " + logFile);

            // Kilobytes, defaulting to 1000, which becomes 1024000 bytes after the multiply below.
            int logSize =
                    configurator.getIntProperty(LogServerParameters.LOG_SIZE,
                            1000);
            if(Debug.isActive())
                Debug.println("Log file size = " + logSize);

            // Kept as a string and copied unchanged into MaxBackupIndex.
            String backups =
                    configurator.getStringProperty(LogServerParameters.LOG_BACKUPS);
            if(Debug.isActive())
                Debug.println("Log file backups  = " + backups);
            Properties defaultConfiguration=new Properties();
            // Root logger at DEBUG with one rolling file appender, R, whose %m%n pattern writes
            // only each message and a newline.
            defaultConfiguration.setProperty("log4j.rootLogger", "DEBUG, R");
            defaultConfiguration.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
            defaultConfiguration.setProperty("log4j.appender.R.File", logFile);
            // For example 500 becomes 512000.
            logSize *= 1024;  // set to bytes
            defaultConfiguration.setProperty("log4j.appender.R.MaxFileSize",  "" + logSize);
            defaultConfiguration.setProperty("log4j.appender.R.MaxBackupIndex", backups);
            defaultConfiguration.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
            defaultConfiguration.setProperty("log4j.appender.R.layout.ConversionPattern", "%m%n");
            PropertyConfigurator.configure(defaultConfiguration);
            System.out.println("done.");
        }
    }

    /**
     * Requires license.xml in the conf directory under the home path; a missing file throws
     * LicenseException with the full path, which main prints before exiting.
     */
    private static void validateLicense(String ctHome, Configurator configurator)
                throws LicenseException {
        System.out.print("Validating license: ");

        // Get the pathname to the license file
        String licenseFileName = ctHome + File.separator
                                       + "conf"
                                       + File.separator
                                       + "license.xml";

        // Check to see that the license file is in the config directory
        File licenseFile = new File(licenseFileName);

        if(!licenseFile.exists())
            throw(new LicenseException("Missing license file: " + licenseFileName));

        // Load the license and check it
        LicenseChecker lc = new LicenseChecker();
        lc.loadLicense(licenseFileName);
        lc.check();

        System.out.println("done.");
    }
}
