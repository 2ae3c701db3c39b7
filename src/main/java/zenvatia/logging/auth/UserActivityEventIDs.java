/*
 * Defines the integer message IDs for user activity log events, grouped by value so
 * UserActivityEvent.getLogLevel can find a level from ranges alone: below 1000 is error, 1000 to
 * 1999 deny, 2000 to 2999 allow, and 3000 or more informational. Each ID also forms the resource
 * bundle keys action.<id> and reason.<id> that supply the event's text. A new ID therefore needs
 * both a value in the right range and entries in that bundle.
 */
package zenvatia.logging.auth;

/**
 * Constants representing the different event IDs for logging.
 * This allows tracking of different event IDs.  Event ID ranges
 * are assigned according to the rules below.  Note that because
 * the log levels are interpreted as ranges, IDs must be assigned
 * to their respective ranges.
 *
 * 0000 Generic events / error events
 * 1000 DENIED events
 * 2000 ALLOWED events
 * 3000 Operational events (server started, server test, etc)
 */
public interface UserActivityEventIDs {
   // Generic events / error events
   public static final int INTERNAL_ERROR_EVENT                  = -1;
   /**
    * Shares -1 with INTERNAL_ERROR_EVENT, so both look up the same action and reason keys; like
    * any negative ID, -1 is below 1000 and logs at error level.
    */
   public static final int UNKNOWN_EVENT                         = -1;
   public static final int AUTH_SERVER_BUSY_EVENT                = 0;
   public static final int INVALID_ARGUMENT_EVENT                = 2;
   public static final int LDAP_AUTH_ERROR_EVENT                 = 3;
   public static final int NT_AUTH_PDC_ERROR_EVENT               = 4;
   public static final int SERVER_TEST_FAILED_EVENT              = 5;
   public static final int TOKEN_ERROR_EVENT                     = 6;
   public static final int UNKNOWN_AUTHENTICATION_TYPE_EVENT     = 7;
   public static final int UNKNOWN_ERROR_EVENT                   = 8;
   public static final int DATASTORE_ERROR_EVENT                 = 9;
   public static final int CUSTOM_AUTH_FAILED_EVENT              = 10;
   public static final int PROTECTED_URI_CACHE_OVERFLOW          = 12;
   
   // ACCESS DENIED events
   public static final int ACCESS_DENIED_EVENT                   = 1000;
   /**
    * ACCESS_DENIED_EVENT, just above, is the lower bound that getLogLevel tests against, so every
    * ID from 1000 through 1022 logs at LOG_LEVEL_DENY.
    */
   public static final int ADMIN_LOCKOUT_EVENT                   = 1001;
   public static final int BAD_PASSWORD_EVENT                    = 1002;
   public static final int CACHED_DENY_EVENT                     = 1003;
   public static final int EXPIRED_ACCOUNT_EVENT                 = 1004;
   public static final int GROUP_ENTITLEMENT_DENY_EVENT          = 1005;
   public static final int INACTIVE_ACCOUNT_EVENT                = 1006;
   public static final int NEW_PIN_ACCEPTED_EVENT                = 1007;
   public static final int NEW_PIN_REJECTED_EVENT                = 1008;
   public static final int NEW_PIN_REQUIRED_EVENT                = 1009;
   public static final int NEXT_CODE_REQUIRED_EVENT              = 1010;
   public static final int NO_ENTITLEMENT_DENY_EVENT             = 1011;
   public static final int PASSIVE_DENY_EVENT                    = 1012;
   public static final int PASSWORD_EXPIRED_EVENT                = 1013;
   public static final int PASSWORD_EXPIRED_FORCED_EVENT         = 1014;
   public static final int PASSWORD_EXPIRED_INVALID_USER_EVENT   = 1015;
   public static final int PASSWORD_EXPIRED_NEW_USER_EVENT       = 1016;
   public static final int PROPERTY_NOT_FOUND_EVENT              = 1017;
   public static final int SECURID_AUTH_FAILED_EVENT             = 1019;
   public static final int SMART_RULE_DENY_EVENT                 = 1020;
   public static final int UNKNOWN_USER_EVENT                    = 1021;
   public static final int USER_ENTITLEMENT_DENY_EVENT           = 1022;
   
   // ACCESS ALLOWED events
   public static final int ACCESS_ALLOWED_EVENT                  = 2000;
   /**
    * ACCESS_ALLOWED_EVENT, just above, is the 2000 bound, so IDs 2000 through 2010 log at
    * LOG_LEVEL_ALLOW.
    */
   public static final int USER_ENTITLEMENT_ALLOW                = 2001;
   public static final int CACHED_ALLOW_EVENT                    = 2002;
   public static final int GROUP_ENTITLEMENT_ALLOW_EVENT         = 2003;
   public static final int PASSIVE_ALLOW_EVENT                   = 2004;
   public static final int PROPERTY_READ_SUCCEEDED_EVENT         = 2005;
   public static final int PROTECTED_RESOURCE_EVENT              = 2006;
   public static final int SMART_RULE_ALLOW_EVENT                = 2008;
   public static final int TOKEN_CREATE_EVENT                    = 2009;
   public static final int VALID_USER_EVENT                      = 2010;
   
   
   // Operational events
   public static final int SERVER_TEST_SUCCEEDED_EVENT           = 3001;
   /**
    * These IDs, along with SERVER_TEST_SUCCEEDED_EVENT at 3001, are not below STARTUP_EVENT and so
    * take LOG_LEVEL_INFORMATIONAL.
    */
   public static final int UNKNOWN_RESOURCE_EVENT                = 3002;
   public static final int UNPROTECTED_RESOURCE_EVENT            = 3003;
   public static final int USER_IN_GROUP_EVENT                   = 3004;
   public static final int USER_NOT_IN_GROUP_EVENT               = 3005;
   public static final int GET_GROUPS_FOR_USER_SUCCEEDED_EVENT   = 3006;
   public static final int CACHE_PRELOAD_OVERFLOW_EVENT          = 3007;
   public static final int GET_USER_MAPPING_SUCCEEDED_EVENT      = 3008;
   public static final int GET_FEDIDENTITY_MAPPING_SUCCEEDED_EVENT  = 3009;
   
   /**
    * Although declared last, this is the informational boundary that getLogLevel compares against:
    * raising it to 3005 would make IDs 3001 to 3004 log at allow level. AuthServerStartupEvent
    * logs with this ID.
    */
   public static final int STARTUP_EVENT                         = 3000;
}
