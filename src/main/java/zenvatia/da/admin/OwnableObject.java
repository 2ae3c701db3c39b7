/*
 * Adds ownership by an administrative group and a public flag to persistent objects, together with
 * the base permission rules that subclasses widen. The owning group is held both as a unique
 * identifier and as an object resolved lazily from it. Ownership and the public flag can only be
 * changed under the rules below, and neither setter saves anything.
 */
package zenvatia.da.admin;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

public abstract class OwnableObject extends PersistentObject
{
    protected static final String SET_OWNER_DENIED = "You must be superuser to modify the ownership of an object";
    private static final String MODIFY_PUBLIC_DENIED = "Insufficient permission to " +
    " modify public state operation";

    protected AdministrativeGroup administrativeGroup = null;
    /**
     * The identifier is the stored form of ownership. getAdministrativeGroup resolves it into
     * administrativeGroup on first use.
     */
    protected UniqueIdentifier administrativeGroupUID = null;

    public UniqueIdentifier getAdministrativeGroupUniqueIdentifier()
    throws DataStoreException
    {
        return administrativeGroupUID;
    }

    public AdministrativeGroup getAdministrativeGroup()
    throws DataStoreException, NoSuchEntryException
    {
        if (administrativeGroup == null)
        {
            // The group is fetched as the system user so the lookup is not hidden by the caller's
            // view rights. It is then rebound to this object's client user.
            administrativeGroup = AdministrativeGroup.getByUniqueIdentifier(
                        administrativeGroupUID, ClientUser.SYSTEM_USER);
        	administrativeGroup.setClientUser(getClientUser());
        }
        return administrativeGroup;
    }

    /**
     * Does not save changes
     */
    public void setAdministrativeGroup(AdministrativeGroup adminGroup)
    throws DataStoreException, PermissionDeniedException
    {
        // Anyone else may only re-set the group that already owns the object; any other group is
        // refused.
        if (getClientUser().isSystemUser() ||
            getClientUser().getAdministrativeUser().isSuperUser() ||
            adminGroup.getUniqueIdentifier().equals(administrativeGroupUID))
        {
            administrativeGroup = adminGroup;
            administrativeGroupUID = adminGroup.getUniqueIdentifier();
        }
        else
        {
            throw new PermissionDeniedException(SET_OWNER_DENIED);
        }
    }

    public boolean canDelete()
    throws DataStoreException
    {
        // canDelete and canModify both allow only the system user or a superuser. Subclasses such
        // as Group add role-based cases.
        return getClientUser().isSystemUser() || 
        getClientUser().getAdministrativeUser().isSuperUser();
    }

    public boolean canModify() 
    throws DataStoreException
    {
        return getClientUser().isSystemUser() || 
        getClientUser().getAdministrativeUser().isSuperUser();
    }

    public boolean isPublic()
    throws DataStoreException
    {
        return publicState;
    }

    protected boolean publicState = false;
    /**
     * Fails only if the public state is changing and the client cannot modify
     * the object. Does not save the change.
     */
    public void setPublic(boolean aBoolean)
    throws DataStoreException, PermissionDeniedException
    {
        // canModify() is consulted only when the value actually changes, so setting the current
        // value always succeeds.
        if (aBoolean != publicState)
        {
            if (!canModify())
            {
                throw new PermissionDeniedException(MODIFY_PUBLIC_DENIED);
            }
            else
            {
                publicState = aBoolean;
                return;
            }
        }
        publicState = aBoolean;
    }
}
