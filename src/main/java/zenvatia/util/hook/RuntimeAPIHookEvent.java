package zenvatia.util.hook;

import java.util.Map;

/**
 * This HookEvent is created when certain runtime API events occur.  The event
 * objects are of type RuntimeAPIHookEvent.  <p>
 * This hook event conveys information about the user and resource of a
 * runtime API call, as well as information about the result of the
 * action performed when this event is generated.
 */
public class RuntimeAPIHookEvent extends HookEvent {

    /**
     * The constructor does not check these values. The resource-status pair has no underscore
     * between CHECK and RESOURCE, so use the constants rather than hand-typed strings.
     */
    public final static String EVENT_TYPE_PRE_AUTHORIZE = "PRE_AUTHORIZE";
    public final static String EVENT_TYPE_POST_AUTHORIZE = "POST_AUTHORIZE";
	public final static String EVENT_TYPE_PRE_AUTHENTICATE = "PRE_AUTHENTICATE";
	public final static String EVENT_TYPE_POST_AUTHENTICATE = "POST_AUTHENTICATE";
	public final static String EVENT_TYPE_PRE_CHECK_RESOURCE_STATUS = "PRE_CHECKRESOURCESTATUS";
	public final static String EVENT_TYPE_POST_CHECK_RESOURCE_STATUS = "POST_CHECKRESOURCESTATUS";
    public final static String EVENT_TYPE_PRE_GET_USER_PROPERTY = "PRE_GET_USER_PROPERTY";
    public final static String EVENT_TYPE_POST_GET_USER_PROPERTY = "POST_GET_USER_PROPERTY";
	public final static String EVENT_TYPE_PRE_CLEAR_SERVER_CACHES = "PRE_CLEAR_SERVER_CACHES";
	public final static String EVENT_TYPE_POST_CLEAR_SERVER_CACHES = "POST_CLEAR_SERVER_CACHES";
	public final static String EVENT_TYPE_PRE_IS_USER_IN_GROUP = "PRE_IS_USER_IN_GROUP";
	public final static String EVENT_TYPE_POST_IS_USER_IN_GROUP = "POST_IS_USER_IN_GROUP";
	public final static String EVENT_TYPE_PRE_GET_GROUPS_FOR_USER = "PRE_GET_GROUPS_FOR_USER";
	public final static String EVENT_TYPE_POST_GET_GROUPS_FOR_USER = "POST_GET_GROUPS_FOR_USER";
	public final static String EVENT_TYPE_PRE_GET_USER_MAPPING = "PRE_GET_USER_MAPPING";
	public final static String EVENT_TYPE_POST_GET_USER_MAPPING = "POST_GET_USER_MAPPING";
	public final static String EVENT_TYPE_PRE_GET_FEDIDENTITY_MAPPING = "PRE_GET_FEDIDENTITY_MAPPING";
	public final static String EVENT_TYPE_POST_GET_FEDIDENTITY_MAPPING = "POST_GET_FEDIDENTITY_MAPPING";

	/**
	 * A key name offered for the maps; nothing in this class reads it.
	 */
	public final static String NAME = "NAME";

	/**
	 * The maps are kept by reference, not copied, and any may be null; SmartRuleDenyHookEvent
	 * always passes a null results map.
	 */
	private Map users;
	private Map resources;
	private Map results;

	/**
	 * Construct a RuntimeAPIHookEvent with the given eventType, and user, resource,
	 * and result maps.
	 *
	 * @param users Map of information about the user's principal and credentials.
	 * @param resources Map of information about the related resource.
	 * @param results Map of information about the result of the action that is
	 * being reported.
	 * @param eventType Type of event being reported.
	 */
	public RuntimeAPIHookEvent(Map users, Map resources, Map results, String eventType) {
		super(eventType);
		this.users = users;
		this.resources = resources;
		this.results = results;
	}

	/** Get the map of information about the user(s). */
	public Map getUsers() {
		return users;
	}

	/** Get the map of information about the related resource. */
	public Map getResources() {
		return resources;
	}

	/** Get the map of information about the result of this event. */
	public Map getResults() {
		return results;
	}
}
