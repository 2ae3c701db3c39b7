/*
 * Gathers the configuration property keys of the administrative API server as string constants,
 * with a few default values placed beside the keys they go with. Every key except CONF_FILE_NAME
 * is built by appending a dotted suffix to PREFIX, so all of them share one namespace. The
 * interface has no methods, and other code reaches these values by naming them through it.
 */
package zenvatia.api.server;

/**
 * Provides constants for configuration property names and default values
 * used by the administrative API server.
 * 
 */
public interface AdministrativeAPIServerParameters {
	
	//the server id of the admin server in the config table
	public static final String SERVER_ID = "eserver";
	
	//this is the config Property Table name prefix for the  admin server
    public static final String PREFIX 					      = "cleartrust.eserver.";
    
    /**
     * Each key is PREFIX plus a suffix, so this one resolves to cleartrust.eserver.api_port, and
     * changing PREFIX renames every key built from it at once.
     */
    public static final String API_PORT_PROPERTY              = PREFIX + "api_port";
    public static final String DISPATCHER_LIST                = PREFIX + "dispatcher_list";
    /**
     * This is a file name rather than a property key, so PREFIX is not prepended to it.
     */
    public static final String CONF_FILE_NAME                 = "eserver.conf";
    
	
	/**
	 * The log.* suffixes group the logging switches under one stem, for example
	 * cleartrust.eserver.log.verbose.
	 */
	public static final String ENABLE_LOG_BASE64_ENCODING     = PREFIX + "log.encoding";
	public static final String USE_TWO_PHASE_LOGGING          = PREFIX + "log.enable_two_phase_logging";
	public static final String ENABLE_PARAMETER_LOGGING       = PREFIX + "log.include_api_parameters";
	public static final String ENABLE_VERBOSE_LOGGING         = PREFIX + "log.verbose";
    /**
     * The runtime.* keys share one sub-namespace; CacheFlushListener uses RUNTIME_UPDATE_RETRY_MAX
     * as the parameter name of the error event it logs when every cache flush attempt fails.
     */
    public static final String RUNTIME_API_RETRY_MAX          = PREFIX + "runtime.retry_count";
    public static final String RUNTIME_GRANULAR_UPDATE        = PREFIX + "runtime.granular_updates";
    public static final String RUNTIME_SYNCHRONOUS_MODE       = PREFIX + "runtime.synchronous_mode";
    public static final String RUNTIME_REFRESH_INTERVAL       = PREFIX + "runtime.refresh_interval";
    public static final String RUNTIME_UPDATE_DELAY           = PREFIX + "runtime.update_delay";
    public static final String RUNTIME_UPDATE_RETRY_MAX       = PREFIX + "runtime.update_retry_count";
    public static final String RUNTIME_TIMEOUT                = PREFIX + "runtime.timeout";
    public static final String MULTI_HOME_ADDRESS             = PREFIX + "multi_home_address";
    public static final String DEFAULT_ACCOUNT_LIFETIME       = PREFIX + "default_account_lifetime";
    public static final String ALLOW_EMPTY_PASSWORD           = PREFIX + "allow_empty_password";
    /**
     * Defaults sit next to their keys and are typed as the value they stand for, so this one is a
     * boolean rather than a key string.
     */
    public static final boolean DEFAULT_ALLOW_EMPTY_PASSWORD  = false;
    /**
     * Shares the api_port stem, giving cleartrust.eserver.api_port.use_ssl.
     */
    public static final String API_SSL_ENABLE                 = PREFIX + "api_port.use_ssl";
    
    /**
     * The smtp.* keys nest one level deeper for the account credentials, as in
     * cleartrust.eserver.smtp.account.username.
     */
    public static final String SMTP_SERVER_HOSTNAME           = PREFIX + "smtp.hostname";
    public static final String SMTP_SERVER_PORT               = PREFIX + "smtp.port";
    public static final String SMTP_FROM_ADDRESS              = PREFIX + "smtp.from_address";
    public static final String SMTP_SERVER_USERNAME           = PREFIX + "smtp.account.username";
    public static final String SMTP_SERVER_PASSWORD           = PREFIX + "smtp.account.password";
    
    public static final String MAX_OBJECT_COUNT               = PREFIX + "api.max_object_count";
    
    /**
     * This key mixes camel case into the dotted path, so it matches only when spelled exactly as
     * written here.
     */
    public static final String CHECK_PASSWORD_ALLOW_UNSET     = PREFIX + "api.checkPassword.enable_compare_empty_password";
    public static final boolean DEFAULT_CHECK_PASSWORD_ALLOW_UNSET = false;
    
    public static final String API_SOCKET_TIMEOUT             = PREFIX + "socket_timeout";
    public static final String API_SOCKET_TCP_NODELAY             = PREFIX + "socket_tcp_nodelay";
    
    
    /**
     * This option is used to enable/disable the caching of core ClearTrust data
     * which backs the administrative API.
     */
    public static final String CACHING_ENABLED                = PREFIX + "cache.enabled";
    
    public static final boolean DEFAULT_CACHING_ENABLED       = true;
    
    /**
     * Separate from CACHING_ENABLED, this key resolves to
     * cleartrust.eserver.cache.search_result.enabled under the same cache.* stem.
     */
    public static final String API_CACHE_SEARCH_RESULT_ENABLED= PREFIX + "cache.search_result.enabled";
    
    public static final String 	QUALIFIED_NAME_DELIMITER     	= PREFIX + "admin_group.qualified_name_delimiter";
    /**
     * The default delimiter is a single colon held as a String rather than a char.
     */
    public static final String 		DEFAULT_QUALIFIED_NAME_DELIMITER = ":";

}
