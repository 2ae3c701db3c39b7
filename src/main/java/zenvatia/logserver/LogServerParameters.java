/*
 * Names the configuration keys the log server reads; every key except PREFIX and CONF_FILE starts
 * with PREFIX.
 */
package zenvatia.logserver;

public interface LogServerParameters {

    public static final String PREFIX = "cleartrust.lserver.";
    public static final String CONF_FILE = "lserver.conf";
    public static final String LOG4J_CONF_FILE = PREFIX + "log4j.config.file";
    
    // Log file location and size parameters
    public static final String LOG_FILE             = PREFIX + "log";
    /**
     * Size in kilobytes; LogServer multiplies it by 1024 and uses 1000 when it is unset.
     */
    public static final String LOG_SIZE             = PREFIX + "log.size";
    public static final String LOG_BACKUPS          = PREFIX + "log.backups";
    public static final String LOG_LISTEN_PORT      = PREFIX + "log.listen_port";
    public static final String LOG_BACKLOG_SIZE     = PREFIX + "log.backlog_size";
    public static final String LOG_BACKLOG_RESTART_SIZE = PREFIX + "log.backlog_restart_size";
    
    /**
     * Optional; when absent the server binds to the default interface, and an unresolvable value
     * aborts startup.
     */
    public static final String MULTI_HOME_ADDRESS = PREFIX + "multi_home_address";

}
