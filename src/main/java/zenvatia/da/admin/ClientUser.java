package zenvatia.da.admin;

import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;

/**
 * Holds the caller's user, role and group for permission checks, and keeps them current by
 * listening for data updates on those three objects.
 */
public class ClientUser
    implements DataUpdateListener
{
    /**
     * Permission expressions elsewhere test isSystemUser() first, ahead of
     * getAdministrativeUser(), so this instance is never asked for its user, role or group there.
     */
    public static final ClientUser SYSTEM_USER = new SystemClientUser();

    private AdministrativeUser administrativeUser = null;
    private AdministrativeRole administrativeRole = null;
    private AdministrativeGroup administrativeGroup = null;
    private APIClientProxy clientProxy = null;
    private SortControl sortControl = null;

    public ClientUser(AdministrativeUser adminUser,
                      AdministrativeRole adminRole,
                      AdministrativeGroup adminGroup,
                      APIClientProxy proxy)
    {
        administrativeUser = adminUser;
        administrativeRole = adminRole;
        administrativeGroup = adminGroup;
        clientProxy = proxy;
        // Registration delivers every data update event to this instance. The handlers below
        // filter down to its own user, role and group.
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);
    }

    /**
     * Constructor for SystemClientUser
     */
    protected ClientUser(){}

    /**
     * Determine if this user is logged in as the system user
     * @return
     */
    public boolean isSystemUser()
    {
        return false;
    }

    /**
     * Checks to see if this user belongs to the administrative group of the specified object.
     * @param ownableObject    The object whose administrative group is checked.
     * @return  true if this user belongs to the group, false otherwise.
     * @throws DataStoreException   If a database error occurs.
     */
    public synchronized boolean hasSameAdministrativeGroup(OwnableObject ownableObject) throws DataStoreException {
        // Unique identifiers are compared, not objects, so a group reloaded as a new instance
        // still matches.
        return getAdministrativeGroup().getUniqueIdentifier().equals(ownableObject.getAdministrativeGroupUniqueIdentifier());
    }

    /**
     * Checks to see if this administrative group is the same as or is an ancestor of the
     * specified group. This is done by walking up the subtree from the group in question.
     *
     * @param ownableGroup    The administrative group whose chain will be inspected.
     * @return  true if this is an ancestor, false otherwise.
     * @throws DataStoreException   If a database error occurs.
     */
    public synchronized boolean isAncestorOf(AdministrativeGroup ownableGroup)
            throws DataStoreException {
        AdministrativeGroup clientGroup = getAdministrativeGroup();
        return clientGroup.isAncestorOf(ownableGroup);
    }

    /**
     * Checks to see if this administrative user belongs to or is an ancestor of the
     * specified object. This is done by walking up the subtree from the group in question.
     *
     * @param ownableObject to check
     * @return  true if this is an ancestor, false otherwise.
     * @throws DataStoreException   If a database error occurs.
     */
    public synchronized boolean isAncestorOf(OwnableObject ownableObject)
            throws DataStoreException {
        try
        {
           return isAncestorOf(ownableObject.getAdministrativeGroup());
        }
        catch (NoSuchEntryException e)
        {
           // The exception is converted so callers handle only DataStoreException. An object whose
           // group cannot be found surfaces as a datastore error, not as "not an ancestor".
           throw new DataStoreException(e.getMessage());
        }
    }


    public synchronized AdministrativeUser getAdministrativeUser()
    {
        return administrativeUser;
    }

    /**
     * The setters are unsynchronized. In this class they are called only from the synchronized
     * handlers, which hold the same lock as the getters.
     */
    protected void setAdministrativeUser(AdministrativeUser user)
    {
        administrativeUser = user;
    }

    public synchronized AdministrativeRole getAdministrativeRole()
    {
        return administrativeRole;
    }

    protected void setAdministrativeRole(AdministrativeRole role)
    {
        administrativeRole = role;
    }

    public synchronized AdministrativeGroup getAdministrativeGroup()
    {
        return administrativeGroup;
    }

    protected void setAdministrativeGroup(AdministrativeGroup group)
    {
        administrativeGroup = group;
    }

    public SortControl getSortControl()
    {
        return sortControl;
    }

    public void setSortControl(SortControl control)
    {
        sortControl = control;
    }

    public synchronized void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent)
    {
        try
        {
            int eventType = dataUpdateEvent.getEventType();
            // Clear events return before the target is read, so their target object is never
            // cast to UniqueIdentifier.
            if (eventType == DataUpdateEvent.DATA_CLEAR)
            {
                return;
            }
            UniqueIdentifier id = (UniqueIdentifier)dataUpdateEvent.getTargetObject();
            // Administrative groups, roles and administrative users or users route to the group,
            // role and user handlers. Events for any other object class are ignored.
            switch (id.getObjectClassIdentifier())
            {
                case UniqueIdentifier.ADMINISTRATIVE_GROUP :
                {
                    handleAdministrativeGroupUpdate(eventType, id);
                    break;
                }
                case UniqueIdentifier.ADMINISTRATIVE_ROLE :
                {
                    handleAdministrativeRoleUpdate(eventType, id);
                    break;
                }
                case UniqueIdentifier.ADMINISTRATIVE_USER :
                case UniqueIdentifier.USER :
                {
                    handleAdministrativeUserUpdate(eventType, id);
                    break;
                }
                default :
                {
                    break;
                }
            }
        }
        catch (DAException ex)
        {
            // Failures are logged instead of thrown, so the dispatcher is not interrupted. A
            // failed reload keeps the previous object in place.
            InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
            event.setThrowable(ex);
            LogEventDispatcher.getInstance().fireLogEvent(event);
        }
    }

    protected void handleAdministrativeUserUpdate(int eventType, UniqueIdentifier id)
            throws DataStoreException, NoSuchEntryException
    {
        // Events for any other user are ignored.
        if (!getAdministrativeUser().getUniqueIdentifier().equals(id))
        {
            return;
        }
        switch (eventType)
        {
            case DataUpdateEvent.DATA_REMOVE:
            {
                clientProxy.logoff();
                break;
            }
            case DataUpdateEvent.DATA_UPDATE:
            {
                // The user is reloaded as SYSTEM_USER so the reload does not depend on the
                // permissions being replaced. It is bound back to this user only once it is known
                // to be valid.
                setAdministrativeUser((AdministrativeUser)AdministrativeUser.getByUniqueIdentifier(id, SYSTEM_USER));
                if (!getAdministrativeUser().isAccountValid())
                {
                    // the user has become invalid
                    clientProxy.logoff();
                    return;
                }
                getAdministrativeUser().setClientUser(this);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    protected void handleAdministrativeGroupUpdate(int eventType, UniqueIdentifier id)
            throws DataStoreException, NoSuchEntryException
    {
        if (!getAdministrativeGroup().getUniqueIdentifier().equals(id))
        {
            return;
        }
        switch (eventType)
        {
            case DataUpdateEvent.DATA_REMOVE:
            {
                clientProxy.logoff();
                break;
            }
            case DataUpdateEvent.DATA_UPDATE:
            {
                // The group is reloaded as SYSTEM_USER and then rebound to this user.
                setAdministrativeGroup(AdministrativeGroup.getByUniqueIdentifier(id, SYSTEM_USER));
                getAdministrativeGroup().setClientUser(this);
                // the user may be part of the group that changed, reload
                setAdministrativeUser((AdministrativeUser)AdministrativeUser.getByUniqueIdentifier(getAdministrativeUser().getUniqueIdentifier(), SYSTEM_USER));
                getAdministrativeUser().setClientUser(this);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    protected void handleAdministrativeRoleUpdate(int eventType, UniqueIdentifier id)
            throws DataStoreException, NoSuchEntryException
    {
        if (!getAdministrativeRole().getUniqueIdentifier().equals(id))
        {
            return;
        }
        switch (eventType)
        {
            case DataUpdateEvent.DATA_REMOVE:
            {
                clientProxy.logoff();
                break;
            }
            case DataUpdateEvent.DATA_UPDATE:
            {
                // The role is reloaded as SYSTEM_USER and then rebound to this user.
                setAdministrativeRole(AdministrativeRole.getByUniqueIdentifier(id, SYSTEM_USER));
                getAdministrativeRole().setClientUser(this);
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
