package zenvatia.runtime;

/**
 * Keys and TYPE values of the resource map given to checkResourceStatus
 * and authorize: a web resource (WEB_SERVER_NAME, URI) or an application
 * function (APPLICATION_NAME, FUNCTION_NAME).
 */
public interface ResourceConstants {

    static final String TYPE = "TYPE";
    static final String WEB_RESOURCE = "WEB_RESOURCE";
    static final String APP_FUNCTION = "APP_FUNCTION";
    static final String WEB_SERVER_NAME = "WEB_SERVER_NAME";
    static final String URI = "URI";
    static final String APPLICATION_NAME = "APPLICATION_NAME";
    static final String FUNCTION_NAME = "FUNCTION_NAME";
}
