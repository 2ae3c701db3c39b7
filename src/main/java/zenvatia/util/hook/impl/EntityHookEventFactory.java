/*
 * Builds the hook event that matches an entity's runtime type. It picks an administrative-user,
 * user or group event and prefixes the generic event type with that kind, so listeners subscribe
 * to names such as "USER_PRE_SAVE". Entities of any other type yield null.
 */
package zenvatia.util.hook.impl;

import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.User;
import zenvatia.util.hook.AdministrativeUserHookEvent;
import zenvatia.util.hook.EntityHookEvent;
import zenvatia.util.hook.GroupHookEvent;
import zenvatia.util.hook.UserHookEvent;

public class EntityHookEventFactory
{
    // Events
    public static final String EVENT_TYPE_PRESAVE = "PRE_SAVE";
    public static final String EVENT_TYPE_POSTSAVE = "POST_SAVE";
    public static final String EVENT_TYPE_PRECREATE = "PRE_CREATE";
    public static final String EVENT_TYPE_POSTCREATE = "POST_CREATE";
    public static final String EVENT_TYPE_PREDELETE = "PRE_DELETE";
    public static final String EVENT_TYPE_POSTDELETE = "POST_DELETE";

    /**
     * The AdministrativeUser test runs first, so an entity that is also a User still gets an
     * "ADMINUSER_" event; callers must handle the null returned for unmatched types.
     */
    public static EntityHookEvent getHook(final Entity entity, final String eventType)
    {
        if (entity instanceof AdministrativeUser)
            return new AdministrativeUserHookEvent(
                (AdministrativeUser)entity, getAdminUserEventType(eventType));
        else if (entity instanceof User)
            return new UserHookEvent((User)entity, getUserEventType(eventType));
        else if (entity instanceof Group)
            return new GroupHookEvent((Group)entity, getGroupEventType(eventType));
        return null;
    }

    /**
     * Variant that carries a second entity of the same kind; otherEntity is cast to the type
     * chosen from entity, so a different type throws ClassCastException, while null passes through
     * the cast.
     */
    public static EntityHookEvent getHook(final Entity entity, final Entity otherEntity,
        final String eventType)
    {
        if (entity instanceof AdministrativeUser)
            return new AdministrativeUserHookEvent(
                (AdministrativeUser)entity, (AdministrativeUser)otherEntity, getAdminUserEventType(eventType));
        else if (entity instanceof User)
            return new UserHookEvent((User)entity, (User)otherEntity, getUserEventType(eventType));
        else if (entity instanceof Group)
            return new GroupHookEvent((Group)entity, (Group)otherEntity, getGroupEventType(eventType));
        return null;
    }

    private static String getUserEventType(final String eventType)
    {
        // With eventType "PRE_DELETE" this yields "USER_PRE_DELETE"; a null eventType appends the
        // text "null".
        return new StringBuffer().append("USER_").append(eventType).toString();
    }

    private static String getAdminUserEventType(final String eventType)
    {
        return new StringBuffer().append("ADMINUSER_").append(eventType).toString();
    }

    private static String getGroupEventType(final String eventType)
    {
        return new StringBuffer().append("GROUP_").append(eventType).toString();
    }
}
