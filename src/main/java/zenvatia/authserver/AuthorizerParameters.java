package zenvatia.authserver;

import java.io.File;

/**
 * The AuthorizerParameters interface contains fields defining the parameter
 * names and default values for the authorization server.
 *
 */
public interface AuthorizerParameters {
   /**
    * SERVER_ID is built into PREFIX, so every key made from PREFIX starts with
    * "cleartrust.aserver."; changing it renames all of those keys at once.
    */
   public static final String SERVER_ID = "aserver";
   /**
    * Optional -- Connection prefix for CT_Authorizer
    */
   public static final String PREFIX = "cleartrust."+SERVER_ID+".";
   /**
    * Required -- Number of thread InboundConnections that will be
    * active in dispatching listens for clients.
    */
   public static final String AUTHORIZER_THREAD_POOL_SIZE = PREFIX+"thread_pool_size";
   /**
    * Required -- Maximum connections the server will handle
    *   connnections.
    */
   public static final String AUTHORIZER_MAX_CONNECTIONS = PREFIX+"max_connections";
   /**
    * Required -- Time out on a Thread doing something such as
    *  accepting a socket connection before closing and opening it up in
    *  the pool for another connection.
    */
   public static final String AUTHORIZER_SOCKET_TIMEOUT = PREFIX+"socket_timeout";
   /**
    * Required -- Semicolon separated list of dispatchers to connect and 
    *  register with.
    */
   public static final String SERVER_DISPATCHER_LIST = PREFIX+"dispatcher_list";
   /**
    * Optional -- Specifies the extended results to return.
    */
   public static final String EXTENDED_RESULTS = PREFIX+"extended_results";
   /**
    * Key "cleartrust.aserver.lease_renewal"; no default value is defined for it in this interface.
    */
   public static final String AUTHORIZATION_LEASE_RENEWAL = PREFIX+"lease_renewal";
   /**
    * Key "cleartrust.aserver.authorization_mode"; no default value is defined for it in this
    * interface.
    */
   public static final String AUTHORIZATION_MODE = PREFIX+"authorization_mode";
   /**
    * Optional -- an optiona configuration fields for use when the
    * AuthorizationServer is run on an environment configurd with a multi-homed
    * network. Multi-homed network is defined as one where the machine on which
    * AuthorizationServer running has multiple IPs, including a private IP
    * (192.168.x.x or 10.x.y.z) and one or more external, non-firewalled IPs
    * reachable from client applications. Valid entry into this fields is one
    * of the external IP defined on the machine. When this is setting is
    * added, Authorization Server will bind the listening socket to this
    * specific IP for incoming connections.
    */
   public static final String MULTI_HOME_ADDRESS = PREFIX+"multi_home_address";
   /**
    * Optional -- an optional comma delimited list of network addresses
    * for use when the AuthorizationServer is run in a
    * multi-network/firewall situation.  If the export-address is set
    * and the multihome Address is also set, the socket will listen
    * on the multihome address and will register the exported
    * addresss with the dispatcher.
    */
   public static final String EXPORT_ADDRESS = PREFIX+"export_address";
   /**
    * Optional -- a list of fully qualified class names for the
    * custom authenticators.  Commna delim list of the fully qualified
    *  names
    */
   public static final String CUSTOM_AUTHENTICATORS = PREFIX+"customauth.classes";
   
   /** The name of the configuration file to check for connection info. */
   public static final String CONF_FILE_NAME = "aserver.conf";
   
   /** The location for log files for LTM output (relative to the installation location). */
   public static final String LOG_FILE_NAME = 
      File.separator + "logs"  + File.separator + "CT_Authorizer";

   /**
    * Log size limit in the K units the name gives; fixed at 5000 rather than read from
    * configuration.
    */
   public static final int LOG_SIZE_IN_K = 5000;
   
   /**
    * It is a runtime parameter and is passed to the
    * AuthorizationServer .exe file.
    */
   public static final String LISTEN_PORT_PARAM = "LISTEN_PORT";
   /**
    * Optional -- location class to use. This field is not used
    * by default.
    */
   public static final String LOCATION_CLASS = PREFIX+"location_class";
   
   /**
    * SECURID module configuration property
    */
   public static final String SECURID_AGENT_HOST = PREFIX + "authn.securid_agent_host";
   
   /**
    * Configuration parameter for NT Domain Controllers.
    */
   public static final String NT_DOMAIN_CONTROLLERS = PREFIX
      + "nt_domain_controllers";
   
   /**
    * The timeout in milliseconds when socket-connecting to NT Domain
    * Controllers.
    */
   public static final String NT_DOMAIN_CONTROLLERS_CONNECT_TIMEOUT = PREFIX
   		+ "nt_domain_controllers_connect_timeout";
   
   /**
    * Configuration parameter for NTLM Domain Controllers.
    */
    public static final String NTLM_DOMAIN_CONTROLLERS = PREFIX
       + "ntlm_domain_controllers";
    
    /**
     * Configuration parameter for enabling NTLM user name mapping.
     */
     public static final String NTLM_DO_USER_MAPPING = PREFIX
        + "authn.ntlm_name_mapping";
     
   /**
    * Property for specifying a JCIFS properties file.
    */
   public static final String JCIFS_PROPERTIES_FILENAME = 
      PREFIX + "jcifs.configuration";
   
   
   /**
    * Optional -- comma delimited list of keyserver host:port pairs used to
    * generate master key encryption passwords.
    */
   public static final String KEY_SERVER_LIST = PREFIX + "keyserver_list";
   
   /**
    * Optional -- CT version for the security token format.
    */
   public static final String TOKEN_VERSION = PREFIX + "token_version";
   
   /**
    * Optional -- Flag to tell the auth server to create secure tokens for the
    * runtime clients.
    */
   public static final String RUNTIME_SECURITY = "cleartrust.runtime_api.security";
   
   /**
    * Not built from PREFIX: like RUNTIME_SECURITY, this key sits under "cleartrust.runtime_api."
    * and is shared outside this server's namespace.
    */
   public static final String RUNTIME_API_SOCKET_TCP_NODELAY = 
      "cleartrust.runtime_api.socket.tcp_nodelay";
   
   /**
    * Sets the special read-only mode of a Virtual User.  If set, the Virtual
    * User will allow ChangePassword calls, and will save the password to file
    * system.  The new password will be synced with the data source like a
    * regular user though.
    * 0 - disabled, no persistent store of passwords
    * 1 - password store in local file
    * 2 - password store using a simple hash in cache.
    * Defaults to 0
    */
   public static final String VIRTUAL_USER_MODE = 
      "cleartrust.data.virtual.user_mode";

   /**
    * The key text is "password_lockout_readonly", not "datastore_read_only", so configuration
    * files must use the key as written.
    */
   public static final String DATASTORE_READ_ONLY = 
      PREFIX + "password_lockout_readonly";
   
   /**
    * Key "cleartrust.aserver.benchmark_mode"; no default value is defined for it in this
    * interface.
    */
   public static final String BENCHMARK_MODE =
      PREFIX + "benchmark_mode";
   
   /**
    * The key ends in "enable", not "enabled", whatever the constant name suggests.
    */
   public static final String PASSWORD_LOCKOUT_ENABLED = 
      PREFIX + "password_lockout_enable";
   
   /**
    * SMTP_SERVER_* and SMTP_FROM_ADDRESS all share the "cleartrust.aserver.smtp." prefix.
    */
   public static final String SMTP_SERVER_HOSTNAME =
      PREFIX + "smtp.hostname";
      
   public static final String SMTP_SERVER_PORT = 
      PREFIX + "smtp.port";
    
   public static final String SMTP_FROM_ADDRESS = 
       PREFIX + "smtp.from_address";
    
   public static final String SMTP_SERVER_USERNAME =
      PREFIX + "smtp.account.username";
   
   public static final String SMTP_SERVER_PASSWORD =
      PREFIX + "smtp.account.password";
   
   /**
    * A separate key from SERVER_DISPATCHER_LIST ("dispatcher_list"); the two are read
    * independently.
    */
   public static final String SERVER_DISPATCHER_INFO_LIST =
      PREFIX + "dispatcher_info_list";
   
   /**
    * The ADMIN_SERVER_* keys all share the "cleartrust.aserver.admin_api." prefix.
    */
   public static final String ADMIN_SERVER_HOSTNAME =
      PREFIX + "admin_api.hostname";
   
   public static final String ADMIN_SERVER_PORT = 
      PREFIX + "admin_api.port";
   
   public static final String ADMIN_SERVER_USERNAME = 
      PREFIX + "admin_api.username";
   
   public static final String ADMIN_SERVER_PASSWORD =
      PREFIX + "admin_api.password";
   
   public static final String ADMIN_SERVER_ROLE =
      PREFIX + "admin_api.role";

   
   /**
    * The key text is "admingroup", not "group".
    */
   public static final String ADMIN_SERVER_GROUP =
      PREFIX + "admin_api.admingroup";

   public static final String ADMIN_SERVER_USE_SSL =
      PREFIX + "admin_api.use_ssl";
   
   public static final String ADMIN_SERVER_RETRY_MAX = 
      PREFIX + "admin_api.max_retry";
   
   public static final String ADMIN_SERVER_TIMEOUT =
      PREFIX + "admin_api.timeout";
   
   /**
    * DEFAULT_CACHE_TTL applies when this key is absent; no unit is stated here.
    */
   public static final String CACHE_TTL =
      PREFIX + "cache.time_to_live";

   public static final int DEFAULT_CACHE_TTL = 5;
   
   /**
    * Each cache key below is paired with a DEFAULT_ constant holding its fallback value, e.g.
    * cache.result falls back to 1000.
    */
   public static final String CACHE_RESULT =
      PREFIX + "cache.result";
   public static final int DEFAULT_CACHE_RESULT = 1000;

   public static final String CACHE_URL =
      PREFIX + "cache.url";
   public static final int DEFAULT_CACHE_URL = 5000;
   
   /**
    * Built from CACHE_URL, so the key is "cleartrust.aserver.cache.url.protection"; renaming
    * CACHE_URL renames this key as well.
    */
   public static final String CACHE_URL_PROTECTION = 
      CACHE_URL + ".protection";
   public static final int DEFAULT_CACHE_URL_PROTECTION = 500;
   
   public static final String CACHE_WEBSERVER =
      PREFIX + "cache.webserver";
   public static final int DEFAULT_CACHE_WEBSERVER = 1000;
   
   /**
    * Built from CACHE_WEBSERVER, giving "cleartrust.aserver.cache.webserver.protection".
    */
   public static final String CACHE_WEBSERVER_PROTECTION = 
         CACHE_WEBSERVER + ".protection";
   public static final int DEFAULT_CACHE_WEBSERVER_PROTECTION = 500;

   public static final String CACHE_APPLICATION_FUNCTION =
      PREFIX + "cache.application_function";
   public static final int DEFAULT_CACHE_APPLICATION_FUNCTION = 100;

   public static final String CACHE_ENTITY =
      PREFIX + "cache.entity";
   public static final int DEFAULT_CACHE_ENTITY = 10000;

   public static final String CACHE_ENTITLEMENT =
      PREFIX + "cache.entitlement";
   public static final int DEFAULT_CACHE_ENTITLEMENT = 10000;

   public static final String CACHE_SMART_RULE =
      PREFIX + "cache.smart_rule";
   public static final int DEFAULT_CACHE_SMART_RULE = 500;

   public static final String CACHE_PROPERTY_DEFINITION = 
      PREFIX + "cache.property_definition";
   public static final int DEFAULT_CACHE_PROPERTY_DEFINITION = 100;
   
   public static final String CACHE_APPLICATION =
      PREFIX + "cache.application";
   public static final int DEFAULT_CACHE_APPLICATION = 1000;
   
   /**
    * Preload is off by default (DEFAULT_CACHE_BOOTSTRAP_PRELOAD is false).
    */
   public static final String CACHE_BOOTSTRAP_PRELOAD = 
      PREFIX + "cache.bootstrap.preload";
   public static final boolean DEFAULT_CACHE_BOOTSTRAP_PRELOAD = false;
   
   public static final String CACHE_BOOTSTRAP_PRELOAD_LOG_RECOMMENDED = 
      PREFIX + "cache.bootstrap.preload.log_recommended";
   public static final boolean 
      DEFAULT_CACHE_BOOTSTRAP_PRELOAD_LOG_RECOMMENDED = false;
   
   /**
    * The token cache keys have no DEFAULT_ constants in this interface.
    */
   public static final String TOKEN_CACHE_SIZE =
      PREFIX + "token.cache.size";
   public static final String TOKEN_CACHE_TTL = 
         PREFIX + "token.cache.ttl";
   /**
    * The amount of time in seconds between updates of a security token's
    * lastAccess time in the token cache.
    */
   public static final String TOKEN_NOTOUCH_WINDOW =
      PREFIX + "token.cache.notouch_window";  
   /**
    * Optional -- Forces user group and entitlement authorizations into
    * one authorization for more efficient processing.
    */
   public static final String OPTIMIZE_GROUP_ENTITLEMENT_AUTH =
      PREFIX + "optimize_group_entitlement_auth";
   /**
    * Optional -- Flag to disable the explict entitlement authorization.
    * Setting this flag means that CT will not login /authz against dir.
    *
    */
   public static final String DISABLE_EXPLICIT_ENTITLEMENT_AUTH = 
      PREFIX + "disable_explicit_entitlement_auth";
    /**
     * Optional -- Flag to disable the smart rule entitlement authorization.
     * Setting this flag means that CT will not login /authz against ad
     * port under the user credentials.
     *
     */
    public static final String DISABLE_SMART_RULE_ENTITLEMENT_AUTH = 
       PREFIX +  "disable_smart_rule_entitlement_auth";
      /**
       * Optional -- Flag to disable the group entitlement authorization.
       * Setting this flag means that CT will not login /authz against 
       * dir under the user credentials.  Additionaly, it will not get the user's groups and perform group 
       * entitlement checking from cache.
       *
       */
      public static final String DISABLE_GROUP_ENTITLEMENT_AUTH = 
         PREFIX + "disable_group_entitlement_auth";
      /**
       * Not built from PREFIX: this key lives in the "cleartrust.data.source." namespace, like
       * VIRTUAL_USER_MODE's "cleartrust.data." keys.
       */
      public static final String STANDARD_ATTRIBUTE_EXPORT_LIST = 
         "cleartrust.data.source.standard_attribute_export_list";  
      /**
       * Whether to give priority to service.ordered queue over the
       * service.pooled queue when executing smart rule authorization.
       */
      public static final String SMART_RULE_ORDER = PREFIX + "ordered_smartrule_eval";
      /**
       * Key "cleartrust.aserver.object_count_debug"; no default value is defined for it in this
       * interface.
       */
      public static final String OBJECT_COUNT_DEBUG_INTERVAL = PREFIX + "object_count_debug";
}
