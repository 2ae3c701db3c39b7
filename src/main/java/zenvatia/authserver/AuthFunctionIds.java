/*
 * Holds the string codes that name the authorization server's functions as shared constants, so
 * callers compare against one definition instead of retyping literals. Every field is a String
 * and, as interface fields, is implicitly public, static and final; a class can implement the
 * interface to use the names unqualified.
 */
package zenvatia.authserver;

/**
 * Constants to make it simpler to work with AuthFunction codes, and help avoid errors.
 */

public interface AuthFunctionIds
{
    /**
     * Each value is a case-sensitive literal, so a String.equals match against an incoming code
     * needs the exact casing shown, for example "isURLProtected" rather than "isUrlProtected".
     */
    public static final String IS_URL_PROTECTED = "isURLProtected";
    public static final String CHECK_ACCESS_UPW = "checkAccessUPW";
    public static final String CHECK_ACCESS_UID = "checkAccessUID";
    public static final String CHECK_ACCESS_UDN = "checkAccessUDN";
    /**
     * The constant's name and its value differ here: the code itself is "ping", not anything
     * spelled like the constant's name.
     */
    public static final String TEST_SERVER = "ping";
    public static final String MAP_DN_TO_USERID = "mapDNToUserId";
    public static final String VALIDATE_USER = "validateUser";
    public static final String VALIDATE_USER_WO_PASSWORD = "validateUserWoPassword";
    public static final String VALIDATE_DN_USER = "validateDNUser";
    public static final String VALIDATE_NT_USER = "validateNTUser";
    public static final String VALIDATE_LDAP_USER = "validateLdapUser";
    public static final String CHECK_ACCESS_LDAP = "checkAccessLDAP";
    public static final String AUTHENTICATE = "authenticate";
    public static final String AUTHORIZE = "authorize";
    public static final String CHECK_RESOURCE_STATUS = "checkResourceStatus";
    public static final String CLEAR_SERVER_CACHES = "clearServerCaches";
    public static final String TEST_SERVER_MAP = "testServerMap";
    public static final String CREATE_TOKEN = "createToken";
    public static final String SET_TOKEN_VALUE = "setTokenValue";
    public static final String GET_TOKEN_VALUE = "getTokenValue";
    public static final String SET_TOKEN_VALUES = "setTokenValues";
    public static final String GET_TOKEN_VALUES = "getTokenValues";
    public static final String VALIDATE_TOKEN = "validateToken";
    public static final String GET_USER_PROPERTY = "getUserProperty";
    public static final String GET_USER_PROPERTIES = "getUserProperties";
    public static final String INVALIDATE_TOKEN = "invalidateToken";
    public static final String IS_USER_IN_GROUP = "isUserInGroup";
    public static final String GET_GROUPS_FOR_USER = "getGroupsForUser";
    public static final String STOP = "stop";
    public static final String SET_OPTIONS = "setOptions";
    public static final String GET_USER_MAPPING = "getUserMapping";
    /**
     * The value's casing ("getFedIdentityMapping") cannot be rebuilt from the constant's
     * underscored name, so always use the constant itself.
     */
    public static final String GET_FEDIDENTITY_MAPPING = "getFedIdentityMapping";

} // AuthFunctionIds
