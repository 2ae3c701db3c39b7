package zenvatia.util.shutdown;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import zenvatia.logging.Log4JWriter;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.log4j.SSLSocketAppender;

/**
 * Log4JWriter used to send the stop request to the log server.
 *
 */
class ShutdownWriter extends Log4JWriter
{
/* ---------------------------------------------------------------------------------------------------------- */

    /**
     * Creates a new ShutdownWriter object.
     *
     * @param  appender
     * @param  logFileDelimiter
     * @param  clientID
     */
    public ShutdownWriter(SSLSocketAppender appender, String logFileDelimiter, String clientID)
    {
        super(appender, logFileDelimiter, clientID);
    }

    
/* ---------------------------------------------------------------------------------------------------------- */

  /**
   * Gets a Log4JWriter configured to log the to LServer
   *
   * @param    configurator Configuration information for this server.
   *
   * @return   Log4JWriter to log to the LServer
   *
   * @throws   ConfigurationException
   */
    public static Log4JWriter getWriterForShutdown(Configurator configurator)
        throws ConfigurationException
    {
            
         // set up log4j
        logger
                = Logger.getLogger("stop");

        // get the Layout information for this logger
        PatternLayout layout = new PatternLayout("%m%n");
        // The delimiter is handed to Log4JWriter, which decides how it is applied.
        String logFileDelimiter = ",";

        // get the remote host to log to
        String logServerHost = configurator.getStringProperty("cleartrust.lserver.multi_home_address", "127.0.0.1");
        // Host and port defaults must agree with the port that sendLogServerRequest prints, which
        // also defaults to 5610.
        int logServerPort = configurator.getIntProperty("cleartrust.lserver.log.listen_port", 5610);

        // The configured log server host doubles as the client ID.
        String clientID = logServerHost;

        SSLSocketAppender socketAppender =
                new SSLSocketAppender(logServerHost, logServerPort, null);
        // The layout sends only the message plus a line separator, with no timestamp or level.
        socketAppender.setLayout(layout);

        // The returned writer is the listener that sendLogServerRequest registers with the
        // dispatcher.
        return new ShutdownWriter(socketAppender, logFileDelimiter, clientID);
    }


    

}
