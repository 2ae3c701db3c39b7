/*
 * Configuration keys for logging, each read with a caller-supplied prefix put in front.
 */
package zenvatia.logging;

/**
 * Properties used by classes which use logging.
 *
 */
public interface LoggingParameters
{
  //
  // Log4j environment parameters.
  //
  public static final String LOG_FILE_NAME = "log";
  /**
   * Kilobytes: Log4JWriter appends "KB", so its default of 1000 gives a 1000KB file limit.
   */
  public static final String LOG_SIZE = "log.size";
  public static final String LOG_BACKUPS = "log.backups";
  public static final String LOG_SERVER_HOST = "log.server_host";
  public static final String LOG_SERVER_PORT = "log.server_port";
  public static final String LOG_SERVER_RECONNECT_DELAY = "log.server_reconnect_delay";
  public static final String LOG_BACKLOG_SIZE = "log.backlog_size";
  public static final String LOG_BACKLOG_RESTART_SIZE = "log.backlog_restart_size";
  public static final String LOG_CLIENT_ID = "log.client_id";
  public static final String LOG4J_CONFIG_FILE = "log4j.config.file";
  public static final String LOG_DELIMITER = "log.delimiter";

  public static final String LOG_LEVEL = "log.level";
  /**
   * The dispatcher passes an event only when its level is at most this value, so 20 keeps error
   * (10) and deny (20) but drops allow (30).
   */
  public static final int DEFAULT_LOG_LEVEL = LogEvent.LOG_LEVEL_DENY;
}
