/*
 * Holds, as compile-time constants, the pieces of LDAP configuration keys and the default value
 * for many of them. Keys are built by string concatenation: the global keys add a dotted suffix to
 * LDAP_PREFIX, and most other names are dotted suffixes themselves, so adding one to a key gives a
 * longer dotted key. Many keys are followed by a DEFAULT_ constant of the matching type. As
 * interface fields, these constants and those of DALConfigurationParameters are visible without
 * qualification in any implementing class; no state is held and no call order applies.
 */
package zenvatia.da.ldap.util;

import zenvatia.da.util.DALConfigurationParameters;

/**
 * Extends the general data-access parameter set, so a single implements clause brings in both
 * groups of constants.
 */
public interface LDAPConfigurationParameters extends DALConfigurationParameters {

   //global ldap parameters:
   public static final String LDAP_PREFIX = "cleartrust.data.ldap";
   public static final String LDAP_DIR = LDAP_PREFIX+".directory";
   public static final String LDAP_USER = LDAP_PREFIX+".user";
   public static final String LDAP_GROUP = LDAP_PREFIX+".group";
   public static final String LDAP_ADMIN = LDAP_PREFIX+".admin";
   public static final String LDAP_ADMIN_GROUP = LDAP_PREFIX+".admin.group";

   //directory config parameters
   public static final String DIR_NAME = ".directory_name";
   public static final String USER_STORE = ".userstore";
   public static final String GROUP_STORE = ".groupstore";
   public static final String USER_BIND_STORE = ".authentication_store";
   public static final String POLICY_STORE = ".policystore";
   public static final String ADMIN_STORE = ".adminstore";
   public static final String LIBERTY_STORE = ".identity_mapping_store";
   public static final String AUX_USER_STORE = ".auxstore";
   public static final String AUX_USER_BIND_STORE = ".aux_authentication_store";
   public static final String HUNT = ".hunt";
   public static final String FAILOVER_GROUP = ".failover_group";

   public static final String HOSTNAME = ".hostname";
   public static final String PORT = ".port";
   public static final String BINDDN = ".binddn";
   public static final String PASSWORD = ".password";
   public static final String REFERTO = ".referto";
   /**
    * A key constant is followed by DEFAULT_ plus the same name, which holds the typed value paired
    * with that key; here REFERTO pairs with true.
    */
   public static final boolean DEFAULT_REFERTO = true;
   public static final String READONLY = ".readonly";
   public static final boolean DEFAULT_READONLY = false;
   public static final String TYPE = ".type";
   /**
    * Unlike its neighbours, this default has no key constant named VERSION declared here.
    */
   public static final int DEFAULT_VERSION = 3;
   public static final String VALIDATE_WITH_CONNECT = ".password.validate_with_connect";
   public static final boolean DEFAULT_VALIDATE_WITH_CONNECT = false;

   public static final String SHOW_SEARCH_PROFILING = ".show_search_profiling";
   public static final boolean DEFAULT_SHOW_SEARCH_PROFILING = false;
   public static final String SERVER_SIDE_SORTING = ".server_side_sorting";
   public static final boolean DEFAULT_SERVER_SIDE_SORTING = false;
   public static final String USE_DYNAMIC_AUX_CLASSES = ".use_dynamic_aux_classes";
   public static final boolean DEFAULT_USE_DYNAMIC_AUX_CLASSES = true;
   public static final String ONLY_USE_MEMBEROF_ATTRIBUTE = ".only_use_memberof_attribute";
   public static final boolean DEFAULT_ONLY_USE_MEMBEROF_ATTRIBUTE = false;
   //aux objectclass in global catalog
   public static final String AUXSTORE_IS_GLOBAL_CATALOG = ".auxstore_is_globalcatalog";
   public static final boolean DEFAULT_AUXSTORE_IS_GLOBAL_CATALOG = false;
   public static final String USE_ALT_GROUP_SEARCH = ".use_alternative_group_search";
   public static final boolean DEFAULT_USE_ALT_GROUP_SEARCH = false;

   public static final String REFERRAL = ".referral";
   /**
    * Built from REFERRAL, so it resolves to ".referral.enable"; HOP_LIMIT likewise resolves to
    * ".referral.hop_limit".
    */
   public static final String REFERRAL_ENABLE = REFERRAL+".enable";
   public static final boolean DEFAULT_REFERRAL_ENABLE = true;
   public static final String HOP_LIMIT = REFERRAL+".hop_limit";
   public static final int DEFAULT_HOP_LIMIT = -1;

   public static final String USE_ABANDON = ".use_abandon";
   public static final boolean DEFAULT_USE_ABANDON = true;
   public static final String CAN_VIEW_SCHEMA = ".can_view_schema";
   public static final boolean DEFAULT_CAN_VIEW_SCHEMA = true;
   public static final String SSL_PREFIX = ".ssl";
   /**
    * Keys nest: SSL_USE is ".ssl.use", and the four keystore keys below extend SSL_CA, so
    * SSL_KEYSTORE_FILE resolves to ".ssl.ca.keystore_file".
    */
   public static final String SSL_USE = SSL_PREFIX+".use";
   public static final String SSL_CA = SSL_PREFIX+".ca";
   //client auth:
   public static final String SSL_KEYSTORE_FILE = SSL_CA+".keystore_file";
   public static final String SSL_KEYSTORE_TYPE = SSL_CA+".keystore_type";
   public static final String SSL_KEYSTORE_PROV = SSL_CA+".keystore_provider";
   public static final String SSL_KEYSTORE_PASS = SSL_CA+".keystore_passphrase";

   /**
    * Both connection keys share the ".connection" segment, but they write it out literally rather
    * than through a shared constant as the SSL keys do.
    */
   public static final String TCP_NODELAY = ".connection.tcp_nodelay";
   public static final boolean DEFAULT_TCP_NODELAY = true;
   public static final String PING = ".connection.ping";
   public static final boolean DEFAULT_PING = true;
   public static final String PING_ATTRIBUTE = ".connection.ping_attribute";

   public static final String STARTUP_FAILURE_MODE = ".startupfailuremode";
   public static final String STARTUP_FAILURE_MODE_HARD = "HARD";
   public static final String STARTUP_FAILURE_MODE_SOFT = "SOFT";
   /**
    * Refers to the HARD constant, so the default equals "HARD" and follows any change to that
    * constant.
    */
   public static final String DEFAULT_STARTUP_FAILURE_MODE = STARTUP_FAILURE_MODE_HARD;

   public static final String AUX_USER = ".auxuser";
   public static final String BASEDN = ".basedn";
   public static final String FILTER = ".filter";
   public static final String SCOPE = ".scope";
   /**
    * These three strings are the spellings defined for a SCOPE value; they are plain text, not the
    * LDAP library's integer scope constants.
    */
   public static final String SCOPE_BASE = "base";
   public static final String SCOPE_SUB = "sub";
   public static final String SCOPE_ONE = "one";

   public static final String DN_ATTRIBUTE = ".dnattribute";

   public static final String UPDATE_OBJECTCLASS_ON_MODIFY = ".update_objectclass_on_modify";
   public static final boolean DEFAULT_UPDATE_OBJECTCLASS_ON_MODIFY = false;
   public static final String OBJECTCLASS = ".objectclass";

   //reserved control character support.
   public static final String ENABLE_SPECIAL_CHARS = ".enable_special_chars";
   public static final boolean DEFAULT_ENABLE_SPECIAL_CHARS = false;

   public static final String ADD_TO_DEFAULT_ADMIN_GROUP = ".add_to_default_admin_group";
   public static final boolean DEFAULT_ADD_TO_DEFAULT_ADMIN_GROUP = true;
   /**
    * DEFAULT_PRIVATE is itself a key, ending in ".default_private", so its default follows the
    * usual naming rule and becomes DEFAULT_DEFAULT_PRIVATE.
    */
   public static final String DEFAULT_PRIVATE = ".default_private";
   public static final boolean DEFAULT_DEFAULT_PRIVATE = true;

   public static final String WINDOWS_USER = ".windows_user";
   public static final boolean DEFAULT_WINDOWS_USER = false;
   public static final String WINDOWS_LOCKOUT = ".windows_lockout";
   public static final boolean DEFAULT_WINDOWS_LOCKOUT = false;

   /**
    * This suffix is mixed case, unlike the lower-case suffixes around it.
    */
   public static final String USER_ACCOUNT_CONTROL = ".userAccountControl";
   public static final String INTERNAL_USER_ACCOUNT_CONTROL = ".internal_user_account_control";
   public static final String USER_AC_NONE = "none";

   public static final String POPULATE_SAM_ACCOUNT_NAME = ".populate_samAccountName";
   public static final boolean DEFAULT_POPULATE_SAM_ACCOUNT_NAME = false;

   public static final String NORMALIZE_CERT_DN = ".normalize_certdn";
   public static final boolean DEFAULT_NORMALIZE_CERT_DN = true;

   //attribute map(s)
   public static final String ATTRIBUTE_MAP = ".attributemap";
   //attribute names.
   public static final String ATTRIB_NAME = "name";
   public static final String ATTRIB_FIRSTNAME = "firstname";
   public static final String ATTRIB_LASTNAME = "lastname";
   public static final String ATTRIB_PASSWORD = "password";
   public static final String ATTRIB_EMAIL = "email";
   public static final String ATTRIB_CERTDN = "certdn";
   public static final String ATTRIB_WINDOWS_UPN = "windowsupn";
   public static final String ATTRIB_WINDOWS_SAM = "windowssam";

   public static final String ATTRIB_DESCRIPTION = "description";
   public static final String ATTRIB_FAILED_LOGIN_COUNT = "failedlogincount";
   public static final String ATTRIB_LOCKED_OUT = "lockedout";
   public static final String ATTRIB_PASSWORD_EXPIRATION_STATUS = "passwordexpirationstatus";
   public static final String ATTRIB_PASSWORD_EXPIRATION_STATE = "passwordexpirationstate";
   public static final String ATTRIB_PASSWORD_HISTORY = "passwordhistory";

   public static final String ATTRIB_PASSWORD_CREATION_DATE = "passwordcreationdate";
   public static final String ATTRIB_PASSWORD_EXPIRATION_DATE = "passwordexpirationdate";
   public static final String ATTRIB_ACCOUNT_START_DATE = "accountstartdate";
   public static final String ATTRIB_ACCOUNT_END_DATE = "accountenddate";

   public static final String ATTRIB_LAST_RESET_DATE = "lastresetdate";
   public static final String ATTRIB_LOCKOUT_EXPIRATION_DATE = "lockoutexpirationdate";

   /**
    * These date suffixes and STRING_COMPARABLE do begin with a dot, so they are key fragments
    * despite the ATTRIB_ prefix.
    */
   public static final String ATTRIB_DATE_FORMAT = ".format";
   public static final String ATTRIB_DATE_TIMEZONE = ".timezone";
   public static final String DEFAULT_ATTRIB_DATE_TIMEZONE = "GMT"; //time is "Zulu"
   public static final String ATTRIB_DATE_STRING_COMPARABLE = ".stringcomparable";
   public static final boolean DEFAULT_ATTRIB_DATE_STRING_COMPARABLE = false;

   public static final String WINDOWS_GROUP = ".windows_group";
   public static final boolean DEFAULT_WINDOWS_GROUP = false;

   public static final String GROUP_TYPE = ".grouptype";
   /**
    * The values defined for GROUP_TYPE, all in lower case.
    */
   public static final String GROUP_TYPE_UNIVERSAL = "universal";
   public static final String GROUP_TYPE_GLOBAL = "global";
   public static final String GROUP_TYPE_DOMAIN_LOCAL = "domainlocal";

   //member of
   public static final String ATTRIB_MEMBER = "member";
   public static final String ATTRIB_PRIVATE_MEMBER = "privatemember";
   public static final String ATTRIB_PUBLIC_MEMBER = "publicmember";
   //app data
   public static final String APPLICATION_DATA = ".applicationdata";

   //policy
   public static final String POLICY = ".policy";
   //entitlement
   public static final String ENTITLEMENT = ".entitlement";
   /**
    * Resolves to ".entitlement.member"; its default "member" is the same text as ATTRIB_MEMBER.
    */
   public static final String ENTITLEMENT_MEMBER = ENTITLEMENT+".member";
   public static final String DEFAULT_ENTITLEMENT_MEMBER = "member";

   public static final String BACK_REFERENCE = ".back-reference";

   // support hunt failover
   public static final String HUNT_FAILOVER_ENABLED = ".hunt_failover_enabled";
   /**
    * The hunt failover switch defaults to off, while each code list below has a non-empty default.
    */
   public static final boolean DEFAULT_HUNT_FAILOVER_ENABLED = false;

   public static final String READ_HUNT_CODE = ".read_hunt_code";
   /**
    * Hunt and failover defaults are arrays of standard LDAP result codes, one array for each kind
    * of operation: read, compare and search.
    */
   public static final int[] DEFAULT_HUNT_READ_EXCEPTION_CODES = {32}; //no such object
   public static final String COMPARE_HUNT_CODE = ".compare_hunt_code";
   /**
    * Compare differs from read and search by also listing 16, the code for a missing attribute,
    * ahead of 32 for a missing entry.
    */
   public static final int[] DEFAULT_HUNT_COMPARE_EXCEPTION_CODES = {16, 32}; //no such attr, no such object
   public static final String SEARCH_HUNT_CODE = ".search_hunt_code";
   public static final int[] DEFAULT_HUNT_SEARCH_EXCEPTION_CODES = {32}; //no such object

   public static final String READ_FAILOVER_CODE = ".read_failover_code";
   /**
    * The three failover defaults hold the same codes but are separate arrays, so a change to one
    * leaves the other two as they are.
    */
   public static final int[] DEFAULT_FAILOVER_READ_EXCEPTION_CODES = {80, 85, 91};
   //other error, timeout, connect error
   public static final String COMPARE_FAILOVER_CODE = ".compare_failover_code";
   public static final int[] DEFAULT_FAILOVER_COMPARE_EXCEPTION_CODES = {80, 85, 91};
   public static final String SEARCH_FAILOVER_CODE = ".search_failover_code";
   public static final int[] DEFAULT_FAILOVER_SEARCH_EXCEPTION_CODES = {80, 85, 91};

   public static final String CONNECTION_RELATED_CODES= ".connection_related_codes";
   /**
    * Shares 91 with the failover lists but holds 81 in place of 80 and 85.
    */
   public static final int[] DEFAULT_CONNECTION_RELATED_EXCEPTION_CODES =
      {81, //SERVER DOWN
       91} //CONNECT ERROR
      ;
}
