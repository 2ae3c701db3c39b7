/*
 * Event for bulk operations over many users, groups or identifiers. Each constructor fixes which
 * payload fields are set and which event types it accepts, and checks the type with
 * validateEventType after the superclass has stored it. Every field that the chosen constructor
 * does not set stays null for the life of the event. Listeners should read only the getters that
 * match the event type.
 */
package zenvatia.util.hook;

import zenvatia.api.client.IGroupChange;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUserChange;
import zenvatia.api.client.impl.GroupData;
import zenvatia.api.client.impl.UserData;

public class BulkHookEvent extends HookEvent {

    public static final String EVENT_TYPE_PRE_CREATE_USERS = "PRE_CREATE_USERS";
    public static final String EVENT_TYPE_POST_CREATE_USERS = "POST_CREATE_USERS";
    public static final String EVENT_TYPE_PRE_CREATE_GROUPS = "PRE_CREATE_GROUPS";
    public static final String EVENT_TYPE_POST_CREATE_GROUPS = "POST_CREATE_GROUPS";
    public static final String EVENT_TYPE_PRE_MODIFY_USERS = "PRE_MODIFY_USERS";
    public static final String EVENT_TYPE_POST_MODIFY_USERS = "POST_MODIFY_USERS";
    public static final String EVENT_TYPE_PRE_MODIFY_GROUPS = "PRE_MODIFY_GROUPS";
    public static final String EVENT_TYPE_POST_MODIFY_GROUPS = "POST_MODIFY_GROUPS";
    public static final String EVENT_TYPE_PRE_ADD_TO_GROUP = "PRE_ADD_TO_GROUP";
    public static final String EVENT_TYPE_POST_ADD_TO_GROUP = "POST_ADD_TO_GROUP";
    public static final String EVENT_TYPE_PRE_REMOVE_FROM_GROUP = "PRE_REMOVE_FROM_GROUP";
    public static final String EVENT_TYPE_POST_REMOVE_FROM_GROUP = "POST_REMOVE_FROM_GROUP";
    public static final String EVENT_TYPE_PRE_DELETE_OBJECTS = "PRE_DELETE_OBJECTS";
    public static final String EVENT_TYPE_POST_DELETE_OBJECTS = "POST_DELETE_OBJECTS";

    /**
     * Each constructor checks against exactly one of these tables, so the pre and post variants of
     * an operation share a constructor.
     */
    private static final String[] CREATE_USERS_EVENT_TYPES = {
            EVENT_TYPE_PRE_CREATE_USERS, EVENT_TYPE_POST_CREATE_USERS
    };

    private static final String[] CREATE_GROUPS_EVENT_TYPES = {
            EVENT_TYPE_PRE_CREATE_GROUPS, EVENT_TYPE_POST_CREATE_GROUPS
    };

    private static final String[] MODIFY_USERS_EVENT_TYPES = {
            EVENT_TYPE_PRE_MODIFY_USERS, EVENT_TYPE_POST_MODIFY_USERS
    };

    private static final String[] MODIFY_GROUPS_EVENT_TYPES = {
            EVENT_TYPE_PRE_MODIFY_GROUPS, EVENT_TYPE_POST_MODIFY_GROUPS
    };

    /**
     * Adding and removing members share one constructor, so only the event type tells listeners
     * which way the change went.
     */
    private static final String[] GROUP_MEMBERSHIP_EVENT_TYPES = {
            EVENT_TYPE_PRE_ADD_TO_GROUP, EVENT_TYPE_POST_ADD_TO_GROUP,
            EVENT_TYPE_PRE_REMOVE_FROM_GROUP, EVENT_TYPE_POST_REMOVE_FROM_GROUP
    };

    private static final String[] DELETE_OBJECTS_EVENT_TYPES = {
            EVENT_TYPE_PRE_DELETE_OBJECTS, EVENT_TYPE_POST_DELETE_OBJECTS
    };

    /**
     * Payloads are stored by reference and arrays are not copied, so later changes the caller
     * makes to them show through the getters.
     */
    private final IUniqueIdentifier[] myOperandIDs;
    private final IUniqueIdentifier myParentGroupID;
    private final UserData[] myUsers;
    private final GroupData[] myGroups;
    private final IUserChange myUserChange;
    private final IGroupChange myGroupChange;

    /**
     * Delete case, where only the identifiers are set. For example, passing
     * EVENT_TYPE_PRE_CREATE_USERS here throws IllegalArgumentException, because that type appears
     * only in CREATE_USERS_EVENT_TYPES.
     */
    public BulkHookEvent(IUniqueIdentifier[] operands, String eventType) {
        super(eventType);
        validateEventType(eventType, DELETE_OBJECTS_EVENT_TYPES);
        myOperandIDs = operands;
        myParentGroupID = null;
        myUsers = null;
        myGroups = null;
        myUserChange = null;
        myGroupChange = null;
    }

    /**
     * The user-modify and group-modify constructors differ only in the type of the change object.
     * Overload resolution picks one by the static type of the second argument.
     */
    public BulkHookEvent(IUniqueIdentifier[] operands, IUserChange userChange, String eventType) {
        super(eventType);
        validateEventType(eventType, MODIFY_USERS_EVENT_TYPES);
        myOperandIDs = operands;
        myParentGroupID = null;
        myUsers = null;
        myGroups = null;
        myUserChange = userChange;
        myGroupChange = null;
    }

    public BulkHookEvent(IUniqueIdentifier[] operands, IGroupChange groupChange, String eventType) {
        super(eventType);
        validateEventType(eventType, MODIFY_GROUPS_EVENT_TYPES);
        myOperandIDs = operands;
        myParentGroupID = null;
        myUsers = null;
        myGroups = null;
        myUserChange = null;
        myGroupChange = groupChange;
    }

    /**
     * Membership case. The members go into myOperandIDs, so getOperandIDs returns them alongside
     * getParentGroupID.
     */
    public BulkHookEvent(IUniqueIdentifier[] members, IUniqueIdentifier parentGroupID, String eventType) {
        super(eventType);
        validateEventType(eventType, GROUP_MEMBERSHIP_EVENT_TYPES);
        myOperandIDs = members;
        myParentGroupID = parentGroupID;
        myUsers = null;
        myGroups = null;
        myUserChange = null;
        myGroupChange = null;
    }

    /**
     * The create cases keep the full user or group data and leave the identifier array null.
     */
    public BulkHookEvent(UserData[] users, String eventType) {
        super(eventType);
        validateEventType(eventType, CREATE_USERS_EVENT_TYPES);
        myUsers = users;
        myOperandIDs = null;
        myParentGroupID = null;
        myGroups = null;
        myUserChange = null;
        myGroupChange = null;
    }

    public BulkHookEvent(GroupData[] groups, String eventType) {
        super(eventType);
        validateEventType(eventType, CREATE_GROUPS_EVENT_TYPES);
        myGroups = groups;
        myOperandIDs = null;
        myParentGroupID = null;
        myUsers = null;
        myUserChange = null;
        myGroupChange = null;
    }

    public IUniqueIdentifier[] getOperandIDs() {
        return myOperandIDs;
    }

    public IUniqueIdentifier getParentGroupID() {
        return myParentGroupID;
    }

    public UserData[] getUsers() {
        return myUsers;
    }

    public GroupData[] getGroups() {
        return myGroups;
    }

    public IUserChange getUserChange() {
        return myUserChange;
    }

    public IGroupChange getGroupChange() {
        return myGroupChange;
    }

    /**
     * Linear scan using String.equals, so the match is case-sensitive. A null eventType throws
     * NullPointerException on the first comparison. Every table has entries, and the check runs
     * before any field is assigned, so a rejected type aborts construction.
     */
    private void validateEventType(String eventType, String[] validTypes) throws IllegalArgumentException {
        for (int i = 0; i < validTypes.length; i++) {
            if (eventType.equals(validTypes[i])) {
                return;
            }
        }
        throw new IllegalArgumentException("Invalid event type for BulkHookEvent constructor");
    }
}
