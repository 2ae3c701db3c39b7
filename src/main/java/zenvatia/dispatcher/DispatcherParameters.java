/*
 * Constant names for the dispatcher: its configuration file name, server id and a set of property
 * keys, each key formed by appending a suffix to PREFIX.
 */
package zenvatia.dispatcher;

/**
 * Fields of an interface are implicitly public, static and final, so any implementing class can
 * use these names unqualified.
 */
public interface DispatcherParameters {
    final static String CONF_FILE_NAME = "dispatcher.conf";
    final static String SERVER_ID = "dispatcher";
    /**
     * PREFIX ends with a dot, so PREFIX + "list" yields a key whose last segment is list.
     */
    final static String PREFIX = "cleartrust.dispatcher.";
    final static String SERVER_DISPATCHER_LIST
            = PREFIX + "list";
    final static String MULTI_HOME_ADDRESS
            = PREFIX + "multi_home_address";
    final static String SERVER_DISPATCHER_REG_PORT
            = PREFIX + "reg_port";
    final static String SERVER_DISPATCHER_LIST_PORT
            = PREFIX + "list_port";
	final static String PLUGIN_AUTH_FORMAT
			= PREFIX + "plugin_auth_format";
	final static String EMAIL_THRESHOLD
			= PREFIX + "email_threshold";
	final static String SILENT_CYCLE_ALLOWED
			= PREFIX + "silent_cycle_allowed";
    final static String SERVER_DISPATCHER_LEASE_EXPIRATION
			= PREFIX + "lease_expiration";
    final static String SMTP_SERVER_HOSTNAME
        = PREFIX + "smtp.hostname";
    final static String SMTP_SERVER_PORT
        = PREFIX + "smtp.port";
    final static String SMTP_SERVER_USERNAME
        = PREFIX + "smtp.account.username";
    final static String SMTP_SERVER_PASSWORD
        = PREFIX + "smtp.account.password";
    final static String SMTP_FROM_ADDRESS
        = PREFIX + "smtp.from_address";
    final static String ADMIN_ADDRESS
        = PREFIX + "admin_address";
    final static String SMTP_SERVER = PREFIX + "smtp_host";
}
