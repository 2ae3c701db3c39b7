/*
 * Gathers shared int and String constants for instrumentation: two request kinds, cache names, two
 * cache counter kinds and two connection types. As interface fields they are implicitly public
 * static final, so any class implementing the interface can use them unqualified.
 */
package zenvatia.instrumentation.util;

/**
 * This is a holder class for MBean constants
 */
public interface MBeanConstants
{

    /**
     * Two distinct int codes, 0 and 1, select between the request kinds, so they can serve as
     * switch labels.
     */
    public static final int AUTHORIZATION_REQUEST = 0;
    public static final int AUTHENTICATION_REQUEST = 1;
    
    /**
     * Each String here is a compile-time constant and is inlined into the classes that use it, so
     * changing a value requires recompiling those classes.
     */
    public static final String ADMINISTRATIVE_GROUP_CACHE = "ADMINISTRATIVE_GROUP_CACHE";
    public static final String ENTITLEMENT_CACHE = "ENTITLEMENT_CACHE";
    public static final String ENTITY_CACHE = "ENTITY_CACHE";
    public static final String FUNCTION_RESOURCE_CACHE = "FUNCTION_RESOURCE_CACHE";
    public static final String PASSWORD_POLICY_CACHE = "PASSWORD_POLICY_CACHE";
    public static final String PROPERTY_DEFINITION_CACHE = "PROPERTY_DEFINITION_CACHE";
    public static final String RESOURCE_GROUP_CACHE = "RESOURCE_GROUP_CACHE";
    public static final String SMART_RULE_CACHE = "SMART_RULE_CACHE";
    public static final String URL_CACHE = "URL_CACHE";
    public static final String WEB_SERVER_CACHE = "WEB_SERVER_CACHE";
    public static final String ADMINISTRATIVE_ROLE_CACHE = "ADMINISTRATIVE_ROLE_CACHE";
    
    public static final String PROTECTION_URL_FAST_CACHE = "PROTECTION_URL_FAST_CAHCE";
    public static final String PROTECTION_WEBSERVER_FAST_CACHE = "PROTECTION_WEBSERVER_FAST_CAHCE";
    public static final String AUTHORIZATION_RESULT_FAST_CACHE = "AUTHORIZATION_RESULT_FAST_CAHCE";
    public static final String TOKEN_CACHE = "TOKEN_CAHCE";
    
    /**
     * Selects between counting cache hits and counting all cache requests.
     */
    public static final int CACHE_HITS_REQUESTS_TYPE = 0;
    public static final int CACHE_TOTAL_REQUESTS_TYPE = 1;
 
    /**
     * Connection kinds are named by strings, kept apart from the cache names above.
     */
    public static final String LDAP_CONNECTION_TYPE = "LDAP_CONNECTION_TYPE";
    public static final String SQL_CONNECTION_TYPE = "SQL_CONNECTION_TYPE";

}
