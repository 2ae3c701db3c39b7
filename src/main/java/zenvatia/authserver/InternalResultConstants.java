/*
 * String constants used as keys and values in authentication server result maps. The benchmark
 * token handler reports a disabled token operation by putting EXCEPTION_TYPE mapped to
 * TOKEN_EXCEPTION, and EXCEPTION_MESSAGE mapped to a text, into the result map instead of
 * throwing.
 */
package zenvatia.authserver;

/**
 * Internal Result Constants returned from authentication server constants
 */
public interface InternalResultConstants
{

        /** Internal Result constants definitions */
        public static final String UNKNOWN_AUTH_TYPE = "UNKNOWN_AUTH_TYPE";
        public static final String INVALID_ARGUMENT = "INVALID_ARGUMENT";
        public static final String DATABASE_ERROR = "DATABASE_ERROR";
        public static final String SERVER_ERROR = "SERVER_ERROR";
        public static final String LDAP_AUTH_ERROR = "LDAP_AUTH_ERROR";
        public static final String NT_AUTH_PDC_ERROR = "NT_AUTH_PDC_ERROR";
        public static final String NT_AUTH_MISC_ERROR= "NT_AUTH_MISC_ERROR";
        public static final String CERTIFICATE_AUTH_ERROR= "CERTIFICATE_AUTH_ERROR";
        public static final String SECURE_ID_AUTH_ERROR = "SECURE_ID_AUTH_ERROR";
        public static final String SECURITY_ERROR ="SECURITY_ERROR";
        /**
         * EXCEPTION_TYPE and EXCEPTION_MESSAGE are map keys, while TOKEN_EXCEPTION and
         * SECURITY_EXCEPTION are values stored under EXCEPTION_TYPE.
         */
        public final static String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
        public final static String EXCEPTION_TYPE = "EXCEPTION_TYPE";
        public final static String RESULT = "RESULT";
        public final static String TOKEN_EXCEPTION = "TokenException";
        public final static String SECURITY_EXCEPTION = "SecurityException";

        public final static String PROPERTY_COUNT = "PROPERTY_COUNT";
        public final static String  PROPERTY_NAME = "_PROP_";
        public final static String  PROPERTY_VALUE = "_VAL_";
        /**
         * Each of these three switch names has a matching default below, and every one of those
         * defaults is the string "false".
         */
        public final static String  TOKENS_ENABLED = "tokens";
        public final static String  USER_PROPERTIES_ENABLED = "props";
        public final static String  USER_GROUPS_ENABLED = "groups";
        public final static String USER_PROPERTIES_DEFAULT = "false";
        public final static String TOKENS_DEFAULT = "false";
        public final static String  USER_GROUPS_DEFAULT = "false";
        public final static String PROPERTY_NAMES = "CT_PROPERTY_NAMES";
    
}
