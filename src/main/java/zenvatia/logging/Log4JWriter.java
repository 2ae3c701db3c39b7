package zenvatia.logging;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.Notification;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

import zenvatia.instrumentation.resource.JMXResourceServer;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.log.LogUtil;
import zenvatia.util.log4j.FailoverFilter;
import zenvatia.util.log4j.SSLSocketAppender;

/**
 * This class implements listener interface to write events to a log4j
 * appender.
 *
 */
public class Log4JWriter
  implements  LogEventListener
{
  /**
   * Shared by all writers; assigned by getWriter or by the first appender constructor.
   */
  protected static Logger logger = null;
  /**
   * One sequence shared by every writer in the process.
   */
  private static long eventCounter = 0;

  private String delimiter = null;
  private String clientId = null;

  /**
   * Constructor.
   *
   * @param appender - log appender
   * @param delimiter - delimiter between values on a log line
   */
  public Log4JWriter(RollingFileAppender appender, String delimiter)
  {
    super();

    init(appender, delimiter);
  }

  /**
   * Constructor. This also adds the FailoverAppender of the
   * SSLSocketAppender referred in <CODE>appender</CODE>.
   *
   * @param appender - log appender
   * @param delimiter - delimiter between values on a log line
   * @param clientId - unique ID for this client
   */
  public Log4JWriter(SSLSocketAppender appender, String delimiter,
		     String clientId)
  {
    super();

    init(appender, delimiter);
    logger.addAppender(appender.getFailoverAppender());
    this.clientId = clientId;
  }

  /**
   * Create a new Log4JWriter with the specified configuration file.
   *
   * @param log4jConfigFile - name of the log4j configuration file to be used.
   * @param delimiter - delimiter between values on a log line.
   */
  public Log4JWriter(String log4jConfigFile, String delimiter)
  {
    super();

    // This form adds no appender and sets no client ID, so output follows the log4j file and lines
    // carry no remote_client field.
    PropertyConfigurator.configure(log4jConfigFile);

    this.delimiter = delimiter;
  }

  /**
   * Initialize Log4JWriter object.
   */
  private void init(Appender appender, String delimiter)
  {
    if (logger == null)
      logger = Logger.getLogger(Log4JWriter.class);
    logger.addAppender(appender);
    this.delimiter = delimiter;
  }

  /**
   * Creates new log writer based on the supplied configurator.
   *
   * @param configurator - application configuration source
   * @param ctRootDirectory - root directory holding the conf and logs directories
   * @param prefix - configuration parameter prefix for logging
   * @param defaultLogFileName - defaultLogFileName
   */
  public static Log4JWriter getWriter(Configurator configurator,
				      String ctRootDirectory,
				      String prefix,
				      String defaultLogFileName)
  throws ConfigurationException
  {
    System.out.println("Starting logs:");

    if (logger == null)
      logger = Logger.getLogger(Log4JWriter.class);

    //
    // Extract the layout. This is the same for local and remote appenders.
    //
    PatternLayout layout = new PatternLayout("%m%n");

    String logFileDelimiter = configurator.getStringProperty(
      prefix + LoggingParameters.LOG_DELIMITER, ",");

     // Search log4j config file
    try
    {
      // Any exception in this block, including an unset config file property, is swallowed and the
      // built-in rolling file setup below is used instead.
      String log4jConfigFile = configurator.getStringProperty(
	prefix + LoggingParameters.LOG4J_CONFIG_FILE);
	System.out.println(
	  "        Using log4j configuration file (" + log4jConfigFile + ")");
			  //
      // Assume that log4j configuration file is in conf directory.
    	     //
      log4jConfigFile = ctRootDirectory + File.separator + "conf"
	      			+ File.separator + log4jConfigFile;

      // The file is read from the conf directory: root "/opt/app" and "log4j.properties" give
      // "/opt/app/conf/log4j.properties".
      return (new Log4JWriter(log4jConfigFile, logFileDelimiter));
    }
    catch (Exception e) { }


    //
    // Set up the local rolling file appender.
    //
    DefaultAppender fileAppender = null;

    // Root "/opt/app" and name "app.log" give "/opt/app/logs/app.log".
    String logFileName = ctRootDirectory + File.separator + "logs" +
      File.separator + configurator.getStringProperty(
      prefix + LoggingParameters.LOG_FILE_NAME, defaultLogFileName);

    // Size is in kilobytes; the default 1000 becomes "1000KB".
    int logFileMaxSize = configurator.getIntProperty(
      prefix + LoggingParameters.LOG_SIZE, 1000);

    int logFileBackups = configurator.getIntProperty(
      prefix + LoggingParameters.LOG_BACKUPS, 10000);

    fileAppender = new DefaultAppender();

    fileAppender.setFile(logFileName);
    fileAppender.setAppend(true);
    fileAppender.setMaxFileSize(logFileMaxSize + "KB");
    fileAppender.setMaxBackupIndex(logFileBackups);
    // activateOptions opens the file, so the file name and rollover settings must be set before
    // it.
    fileAppender.activateOptions();
    fileAppender.setLayout(layout);

    //
    // Extract the remote appender stuff to determine if we even will use them.
    //
    String logServerHost = configurator.getStringProperty(
      prefix + LoggingParameters.LOG_SERVER_HOST, "");

    //
    // If no log server host is defined, assume that nothing else is
    // defined either.
    //
    if (logServerHost.equals(""))
      return (new Log4JWriter(fileAppender, logFileDelimiter));

    //
    // If definitions are provided, go ahead and try to write it all out.
    //
    int logServerPort = configurator.getIntProperty(
      prefix + LoggingParameters.LOG_SERVER_PORT);

    //
    //  Add the socket appender to the logger
    //
    String clientId = null;

    // Without a configured client ID the local IP address is used. If that lookup fails, the
    // exception reports a null value.
    try
    {
      clientId = configurator.getStringProperty(
	prefix + LoggingParameters.LOG_CLIENT_ID);
    }
    catch (Exception e)
    {
      //
      // If no client ID was specified then use host address.
      //
      try {
        InetAddress localaddr = InetAddress.getLocalHost();
        clientId = localaddr.getHostAddress();
      }
      catch(UnknownHostException uhe) {
        throw new ConfigurationException(
          prefix + LoggingParameters.LOG_CLIENT_ID,
          clientId,
          "Could not get local host address for default value.",
          configurator.getPropertiesFileName()
        );
      }
    }

    SSLSocketAppender socketAppender = new SSLSocketAppender(logServerHost,
      logServerPort, fileAppender);

    socketAppender.setLayout(layout);
    socketAppender.addFilter(
      new FailoverFilter(LogEventDispatcher.getInstance(), false));
    fileAppender.addFilter(
      new FailoverFilter(LogEventDispatcher.getInstance(), true));

    try
    {
      // Any problem reading or applying the delay is ignored and the appender keeps its own
      // setting. The configured default is 30000.
      int serverReconnectDelay = configurator.getIntProperty(
        prefix + LoggingParameters.LOG_SERVER_RECONNECT_DELAY, 30000);
      socketAppender.setReconnectionDelay(serverReconnectDelay);
    }
    catch (Exception e) { }

    return (new Log4JWriter(socketAppender, logFileDelimiter, clientId));
  }

  /**
   * Log event listener callback method.  Writes event to the logger.
   *
   * @param event - event to log
   */
  public void logEventOccurred(LogEvent event)
  {
    // Fields are prepended. With delimiter ",", client "c1" and counter 7 the line reads
    // "sequence_number=7,remote_client=c1,<event data>".
    String logMessage = LogUtil.makeStringFromIterator(event.getLoggingData(),
      delimiter);
    if(clientId != null) {
      logMessage = "remote_client=" + clientId + delimiter + logMessage;
    }

    eventCounter++;
    logMessage = "sequence_number=" + eventCounter + delimiter + logMessage;

    // Only events at error level (10) or more severe raise a JMX trap. Instrumentation events are
    // excluded so they do not raise traps of their own.
    if( InstrumentationConfiguration.isInstrumentationEnabled() &&
    	event.getLogLevel() <= LogEvent.LOG_LEVEL_ERROR &&
    	! (event instanceof InstrumentationEvent) ) {
    	Notification notification = new Notification("log.trap",
    	  event.getSource(), event.getMessageID(), logMessage);

  	JMXResourceServer.handleNotification(notification);
    }

    logger.info(logMessage);
    // Each listener decrements once. At zero the event is reset and may go back to its pool, so
    // nothing may read the event after this call.
    event.decrementReferenceCount();
  }
}
