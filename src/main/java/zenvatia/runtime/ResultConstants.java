/*
 * Names the keys of the maps that RuntimeAPI calls return and the string values some of those keys
 * carry.
 */
package zenvatia.runtime;

/**
 * Keys and values of the result maps the RuntimeAPI returns.
 */
public interface ResultConstants {

    /**
     * Keys of a result map. RETURN_CODE is the same string that MapUtil puts into the map it
     * builds on the client side.
     */
    static final String RETURN_CODE = "RETURN_CODE";
    static final String AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT";
    static final String AUTHORIZATION_RESULT = "AUTHORIZATION_RESULT";
    static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
    static final String CT_USER_PROPERTIES = "CT_USER_PROPERTIES";
    static final String CT_USER_GROUPS = "CT_USER_GROUPS";
    static final String PROTOCOL_VERSION = "PROTOCOL_VERSION";
    static final String CUSTOM_AUTH_TYPES = "CUSTOM_AUTH_TYPES";

    /**
     * Values for the keys above. SERVER_TEST_FAILED is the value that
     * MapUtil.makeServerTestFailedMap puts under RETURN_CODE.
     */
    static final String SERVER_TEST_SUCCEEDED = "SERVER_TEST_SUCCEEDED";
    static final String SERVER_TEST_FAILED = "SERVER_TEST_FAILED";
    static final String PROTECTED_RESOURCE = "PROTECTED_RESOURCE";
    static final String UNPROTECTED_RESOURCE = "UNPROTECTED_RESOURCE";
    static final String UNKNOWN_RESOURCE = "UNKNOWN_RESOURCE";
    static final String VALID_USER = "VALID_USER";
    static final String INVALID_USER = "INVALID_USER";
    static final String UNKNOWN_USER = "UNKNOWN_USER";
    static final String INVALID_PASSWORD = "INVALID_PASSWORD";
    static final String ADMIN_LOCKOUT = "ADMIN_LOCKOUT";
    static final String ACCESS_ALLOWED = "ACCESS_ALLOWED";
    static final String ACCESS_DENIED = "ACCESS_DENIED";
    static final String NEXT_CODE_REQUIRED = "NEXT_CODE_REQUIRED";
    static final String NEW_PIN_REQUIRED = "NEW_PIN_REQUIRED";
}
