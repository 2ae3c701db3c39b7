package zenvatia.da.util;

/**
 * Property key suffixes and their defaults. Keys are built by concatenation: MAX_CONNS is
 * ".connection.maxconnections", which callers append to their own prefix. Implementing classes use
 * these names unqualified. NULL_STR is passed as a default to make a property optional.
 */
public interface DALConfigurationParameters {
    //
    // Suggested Constant Definitions across all the Configuration Parameters
    //
    String NULL_STR = null;

    String EMPTY_STR = "";

    //
    // Component ID
    //
    String COMPONENT_ID = "data";

    //
    // Plugin Configuration Constants ClearTrust.Data
    //
    String PREFIX = "cleartrust." + COMPONENT_ID;

    //
    // Entity Core Properties (These are the names of the properties specified
    //                           below each Entity)
    //
    String CONNECTION = ".connection";

    //
    // ConnectionManager specific Properties (Connection Configuration)
    //

    // Maximum number of connections to the data store
    String MAX_CONNS = CONNECTION + ".maxconnections";

    int DEFAULT_MAX_CONNS = 100;

    // Default maximum number of idle connection to the data store
    String MAX_IDLE_CONNS = CONNECTION + ".maxidleconnections";

    int DEFAULT_MAX_IDLE_CONNS = 10;

    // The default amount of time to wait, in milliseconds, for a connection from the ConnectionManager                                                                
    String DEF_TIMEOUT = CONNECTION + ".defaulttimeout";

    /**
     * 15000 ms is 15 seconds.
     */
    long DEFAULT_DEF_TIMEOUT = 15000;

    // The amount of time to wait, in milliseconds, before disconnect an idle connection                                                                              
    String IDLE_TIMEOUT = CONNECTION + ".idletimeout";

    /**
     * 300000 ms is 5 minutes.
     */
    long DEFAULT_IDLE_TIMEOUT = 300000;

    // Should connections be reclaimed if its thread dies.                                                                                                            
    String RECLAIM_CONNS = CONNECTION + ".reclaimconnections";

    boolean DEFAULT_RECLAIM_CONNS = true;

    // The number of times to retry obtaining a Connection.
    String RETRY_COUNT = CONNECTION + ".retrycount";

    int DEFAULT_RETRY_COUNT = 3;

    // The time in milliseconds between retry attempts.
    String RETRY_INTERVAL = CONNECTION + ".retryinterval";

    /**
     * Declared int, while the other millisecond values here are long.
     */
    int DEFAULT_RETRY_INTERVAL = 3000;

    // Indicator if exception is passed up the stack on retry failures.
    String RETRY_FAILURE_MODE = CONNECTION + ".retryfailuremode";

    String RETRY_FAILURE_MODE_HARD = "HARD";

    String RETRY_FAILURE_MODE_SOFT = "SOFT";

    String DEFAULT_RETRY_FAILURE_MODE = RETRY_FAILURE_MODE_SOFT;

    // The amount of time (in milliseconds) to disable a server if user's specified failover server
    // is not reachable by this DAL instance.                                                                                                                                        
    String DISABLE_SERVER_TIME = CONNECTION + ".disableservertime";

    /**
     * 15 * 60 * 1000 = 900000 ms, or 15 minutes. The product is computed in int and fits before
     * widening to long.
     */
    long DEFAULT_DISABLE_SERVER_TIME = 15 * 60 * 1000;

    // Should the ConnectionManager disconnect idle connections                                                                                                        
    String KEEPALIVE = CONNECTION + ".keepalive";

    boolean DEFAULT_KEEPALIVE = true;

    //
    // ConnectionManager and DAL specific Properties
    //
    String USER = ".user";

    String GROUP = ".group";

    String ADMIN = ".admin";

    String ADMIN_GROUP = ".admin.group";
    
    //
    // Constants to control password hashing algorithm and encoding
    //
    String PASSWORD_HASH_ALGORITHM = ".password_hash_algorithm";
    String DEFAULT_PASSWORD_HASH_ALGORITHM = "SSHA";
    //
    String PASSWORD_HASH_ENCODING = ".password_hash_encoding";
    String DEFAULT_PASSWORD_HASH_ENCODING = "UTF-8"; 
    
    //
    // Property for controlling cache invalidation on password change
    //
    String FLUSH_SERVER_CACHE_THRESHOLD = ".flushServerCacheThreshold";
    long DEFAULT_FLUSH_SERVER_CACHE_THRESHOLD = 1000L;
}
