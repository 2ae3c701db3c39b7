/*
 * Creates a user in an administrative group and runs create hooks around saving it. initialize
 * hands the client proxy to the adaptor, reads the user's properties from the stream, and keeps an
 * admin group identifier if one was sent. execute resolves that group, or the caller's own group
 * if none was sent. It then creates and fills the user, applies the group's forced password
 * expiry, and broadcasts the PRE_CREATE and POST_CREATE hook events.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserAdaptor;
import zenvatia.api.client.command.write.CreateUserClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * Wrapper class for creating a new User and filling in its attributes from the client
 * socket stream.
 */
public class CreateUserCmd extends CreateUserClientCmd implements IAPICommandCreate
{

    APIUserAdaptor adaptor = new APIUserAdaptor();
    UniqueIdentifier adminGroupID = null;

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_USER);

        this.adaptor.setClientProxy(clientProxy);
        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        adaptor.readObject(clientProxy.getInStream());
        byte[] adminGroupIDBytes = adaptor.getAdminGroupUniqueIdentifierBytes();
        // A null array and an empty array both mean no group was sent. For example, a zero-length
        // array leaves adminGroupID null, and execute then uses clientUser's own group.
        if (adminGroupIDBytes != null && adminGroupIDBytes.length > 0)
        {
            adminGroupID = UniqueIdentifier.fromByteArray(adminGroupIDBytes);
        }

        if (clientProxy.isParameterLoggingEnabled())
        {
            // The inherited myUserName also names the user that execute creates.
            adminEvent.setUser(this.myUserName);
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        AdministrativeGroup adminGroup = null;
        if (this.adminGroupID != null)
        {
            adminGroup = AdministrativeGroup.getByUniqueIdentifier(this.adminGroupID, clientUser);
        }
        else
        {
            adminGroup = clientUser.getAdministrativeGroup();
        }

        User createdUser = User.create(adminGroup, this.myUserName, clientUser);
        adaptor.fillInUserData(createdUser, clientUser);

        // log the uniqueIDs
        if (APIClientProxy.isVerboseLoggingEnabled())
        {
            adminEvent.setAdminGroup(adminGroup.getName());
            adminEvent.setAdminGroupUID(adminGroup.getUniqueIdentifier().toBase64());
            adminEvent.setUserUID(createdUser.getUniqueIdentifier().toBase64());
            adminEvent.setUserOwner(adminGroup.getName());
        }

        // The group's forced expiry is applied before the save, so the new user is stored with it.
        if (adminGroup.isForcedPasswordExpiry())
        {
            createdUser.forcePasswordExpiration(true);

        }

        PrivateHookManager phm = PrivateHookManager.getInstance();
        try
        {
            // if PRE_CREATE returns true then we should not save it,
            //  should be done by the hook
            if (!phm.broadcastEvent(EntityHookEventFactory.getHook(createdUser, "PRE_CREATE")))
            {
                // The user is saved here only when no PRE_CREATE listener reports that it handled
                // the event. Otherwise this save is skipped.
                createdUser.save();
            }
        }
        catch (HookListenerException hle)
        {
            // Hook failures reach the caller as a DAException carrying the hook's localized
            // message.
            throw new DAException(hle.getLocalizedMessage());
        }

        // PRE_CREATE can cancel the create operation!
        // POST_CREATE cannot.
        try
        {
            // POST_CREATE is broadcast whether or not the save above ran, and its result is
            // ignored.
            phm.broadcastEvent(EntityHookEventFactory.getHook(createdUser, "POST_CREATE"));
        }
        catch (HookListenerException hle)
        {
            throw new DAException(hle.getLocalizedMessage());
        }

        // The created user is returned even when a PRE_CREATE hook took over saving it.
        return createdUser;
    }

}
