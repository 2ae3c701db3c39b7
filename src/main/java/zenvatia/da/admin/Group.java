/*
 * Handles creation, lookup, membership changes and permission rules for groups, using the
 * GroupFactory from AdminDA. Creation checks permission before anything is made, while name lookup
 * fetches first and then applies Entity.canView. canModify and canDelete widen OwnableObject's
 * superuser rule for users who are ancestors of the group's administrative group and hold the
 * matching role flag. Membership changes check canModify and then hand off to abstract store
 * methods that subclasses implement. Only addMember fires an update event for the member.
 */
package zenvatia.da.admin;

import java.util.List;

import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.exception.WindowsGroupTypeException;
import zenvatia.util.data.DataUpdateEvent;

public abstract class Group extends Entity
{
    protected static final String NO_ENTRY = "No entry for group ";
    protected static final String CREATE_PERMISSION_DENIED = "Insufficient permissions to create group ";
    protected static final String MODIFY_PERMISSION_DENIED = "Insufficient permissions to modify group ";
    protected static final String DELETE_PERMISSION_DENIED = "Insufficient permissions to delete group ";

    private static GroupFactory getFactory()
    {
        return AdminDA.getInstance().getGroupFactory();
    }

    public static Group create(
            AdministrativeGroup adminGroup,
            String name,
            ClientUser clientUser)
    throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        // Permission is checked before the factory is called, so a denied caller creates nothing.
        if (canCreate(clientUser, adminGroup))
        {
            Group group = getFactory().createGroup(adminGroup, name);
            group.setClientUser(clientUser);
            return group;
        }
        else
        {

            throw new PermissionDeniedException(CREATE_PERMISSION_DENIED + name);
        }
    }

    public static Group getByName(String name, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        // The group is fetched and bound to the caller before the view check. A denial raises
        // NoSuchEntryException carrying only the NO_ENTRY prefix, without the group name.
        Group group = getFactory().getGroupByName(name);
        group.setClientUser(clientUser);
        if (canView(group, clientUser))
        {
            return group;
        }
        else
        {
            throw new NoSuchEntryException(NO_ENTRY);
        }
    }

	public static List getAllVisibleBy(ClientUser clientUser)
				throws DataStoreException, NoSuchEntryException
	{
		// The client user is passed to the factory and no canView filtering happens here, so
		// visibility depends on the factory.
		return getFactory().getGroups(clientUser);
	}


    public static List getForAdministrativeGroup(AdministrativeGroup adminGroup,
                                                            ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getGroupsForAdministrativeGroup(adminGroup,
                                                                 clientUser);
    }

    public List getParentGroups()
    throws DataStoreException, NoSuchEntryException
    {
        // Entity.delete calls this after switching to the system user, so in that path the factory
        // receives the system user.
        return getFactory().getGroupsForEntity(this, getClientUser());
    }

    public static boolean canCreate(ClientUser clientUser, AdministrativeGroup gr)
    throws DataStoreException
    {
        // A caller who is neither system user nor superuser needs both ancestry over the target
        // administrative group and the createGroup role flag.
        return clientUser.isSystemUser() ||
        clientUser.getAdministrativeUser().isSuperUser() ||
        (clientUser.isAncestorOf(gr) &&
                clientUser.getAdministrativeRole().getCreateGroup());
    }

    public boolean canModify()
    throws DataStoreException
    {
        try
        {
            // isNew lets a holder of createGroup edit a group that has not been saved yet. For
            // example, a user with createGroup but not modifyGroup can set a new group's name, but
            // not an existing group's.
            return super.canModify() ||
            (getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                    (getClientUser().getAdministrativeRole().getModifyGroup() ||
                            (isNew && getClientUser().getAdministrativeRole().getCreateGroup())));
        }
        catch (NoSuchEntryException nse)
        {
            // If the administrative group cannot be resolved, modification is refused instead of
            // the exception propagating.
            return false;
        }
    }

    public boolean canDelete()
    throws DataStoreException
    {
        try
        {
            // This follows canModify, using the deleteGroup role flag and no isNew exception.
            return super.canDelete() ||
            (getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                    getClientUser().getAdministrativeRole().getDeleteGroup());
        }
        catch (NoSuchEntryException nse)
        {
            return false;
        }
    }

    public List getGroups()
    throws DataStoreException, NoSuchEntryException
    {
        // getGroups and getUsers share one factory query and differ only in the EntityClass
        // passed.
        return getFactory().
            getEntitiesForGroup(this, EntityClass.GROUP, getClientUser());
    }

    public List getUsers()
    throws DataStoreException, NoSuchEntryException
    {
        return getFactory().
            getEntitiesForGroup(this, EntityClass.USER, getClientUser());
    }

    /**
     * fires 'member.getUniqueIdentifier()' when success
     */
    public void addMember(Entity member)
    throws DataStoreException, DuplicateEntryException,
         PermissionDeniedException, WindowsGroupTypeException
    {
        if (!canModify())
        {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }

	// The update event, keyed by the member's unique identifier, fires only after the store call
	// returns without an exception.
	addMemberToStore(member);
        DataUpdateEvent.getUpdateEvent(member.getUniqueIdentifier()).fire();
    }

    public void removeMember(Entity member)
    throws DataStoreException, PermissionDeniedException,
           NoSuchEntryException
    {
        if (!canModify())
        {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }

        // Unlike addMember, removal fires no update event.
        removeMemberFromStore(member);
    }

    /**
     * Subclasses perform the actual store change; the public wrappers have already checked
     * permission.
     */
    abstract protected void removeMemberFromStore(Entity member)
    throws DataStoreException;

    abstract protected void addMemberToStore(Entity member)
    throws DataStoreException;

    public String getType()
    {
        return "group";
    }
}
