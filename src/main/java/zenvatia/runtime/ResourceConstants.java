package zenvatia.runtime;

/**
 * Keys of the resource map given to checkResourceStatus and authorize.
 */
public interface ResourceConstants {

    static final String WEB_SERVER_NAME = "WEB_SERVER_NAME";
    static final String WEB_RESOURCE = "WEB_RESOURCE";
    static final String APPLICATION_NAME = "APPLICATION_NAME";
    static final String APP_FUNCTION = "APP_FUNCTION";
    static final String TYPE = "TYPE";
}
