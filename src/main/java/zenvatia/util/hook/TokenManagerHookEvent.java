package zenvatia.util.hook;

import java.util.HashMap;

/**
 * This HookEvent is created when certain Token Manager events occur.
 * These events are of type TokenManagerHookEvent and may be passed to any
 * HookListener that is registered with the HookManager to be called on
 * any of these events:
 * <ul>
 * <li>EVENT_TYPE_PRE_CREATE_TOKEN - Intercepts all requests to create a new token.</li>
 * <li>EVENT_TYPE_POST_CREATE_TOKEN - Intercepts all successful token creation events.</li>
 * <li>EVENT_TYPE_PRE_SET_TOKEN_VALUE - Intercepts all requests to set arbitrary value in a token.</li>
 * <li>EVENT_TYPE_POST_SET_TOKEN_VALUE - Intercepts all successful 'set token values' events.</li>
 * <li>EVENT_TYPE_PRE_GET_TOKEN_VALUE - Intercepts all request to retrieve a value from a token.</li>
 * <li>EVENT_TYPE_POST_GET_TOKEN_VALUE - Intercepts all successful 'get token values' events.</li>
 * <li>EVENT_TYPE_PRE_VALIDATE_TOKEN - Intercepts all token validation events.</li>
 * <li>EVENT_TYPE_POST_VALIDATE_TOKEN - Intercepts all post token validation events.</li>
 * </ul>
 */
public class TokenManagerHookEvent extends HookEvent {

    /** Intercepts all requests to create a new token. */
    public final static String EVENT_TYPE_PRE_CREATE_TOKEN = "PRE_CREATE_TOKEN";
    /** Intercepts all successful token creation events. */
    public final static String EVENT_TYPE_POST_CREATE_TOKEN = "POST_CREATE_TOKEN";
    /** Intercepts all requests to set arbitrary value in a token. */
    public final static String EVENT_TYPE_PRE_SET_TOKEN_VALUE = "PRE_SET_TOKEN_VALUE";
    /** Intercepts all successful 'set token value' events. */
    public final static String EVENT_TYPE_POST_SET_TOKEN_VALUE = "POST_SET_TOKEN_VALUE";
    /** Intercepts all requests to get a value from a token. */
    public final static String EVENT_TYPE_PRE_GET_TOKEN_VALUE = "PRE_GET_TOKEN_VALUE";
    /** Intercepts all successful 'get token value' events. */
    public final static String EVENT_TYPE_POST_GET_TOKEN_VALUE = "POST_GET_TOKEN_VALUE";
    /** Intercepts all requests to validate a token. */
    public final static String EVENT_TYPE_PRE_VALIDATE_TOKEN = "PRE_VALIDATE_TOKEN";
    /** Intercepts all successful post token validation events. */
    public final static String EVENT_TYPE_POST_VALIDATE_TOKEN = "POST_VALIDATE_TOKEN";

    /** Index for the user map. */
    public final static String USER_MAP = "USER_MAP";
    /** Index of the token information. */
    public final static String TOKEN = "TOKEN";
    /** Index of the return information. */
    public final static String RETURN_TOKEN = "RETURN_TOKEN";
    /** Index of the token value(s). */
    public static final String TOKEN_VALUES = "TOKEN_VALUES";

    /**
     * Stored by reference. A null map makes getEventData throw NullPointerException. Keys are the
     * plain strings above, so getEventData(TOKEN) looks up "TOKEN".
     */
    private HashMap eventData = null;

    /**
     * Construct a HookEvent with the given eventType.
     *
     * @param eventData A HashMap of the objects required by the listeners.
     * @param eventType The type of event being reported.
     */
    public TokenManagerHookEvent(HashMap eventData, String eventType) {
        // The event type is not checked against the constants above.
        super(eventType);
        this.eventData = eventData;
    }

    /**
     * Returns the event data for the given key.
     *
     * @param dataType The key for the desired element. This key must exist in
     *      constant field values in TokenManagerHookEvent.
     * @return The object if it is contained in the HashMap, null otherwise.
     */
    public Object getEventData(String dataType) {
        // A missing key and a key mapped to null both return null; HashMap also accepts a null
        // dataType.
        return eventData.get(dataType) ;
    }

}
