package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIGroupAdaptor;
import zenvatia.api.client.command.write.CreateGroupClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * A wrapper class for creating a new Group and filling in its attributes from the client
 * socket stream.
 */
public class CreateGroupCmd extends CreateGroupClientCmd implements IAPICommandCreate
{
    APIGroupAdaptor groupAdaptor = new APIGroupAdaptor();
    UniqueIdentifier uid = null;

    /**
     * Reads the group description from the client stream. This must run before execute, which
     * relies on the adaptor and uid filled in here.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_GROUP);
        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        groupAdaptor.readObject(clientProxy.getInStream());
        // Without admin group bytes, uid stays null and execute falls back to the caller's own
        // administrative group.
        if (groupAdaptor.getAdminGroupUniqueIdentifierBytes() != null)
        {
            uid = UniqueIdentifier.fromByteArray(groupAdaptor.getAdminGroupUniqueIdentifierBytes());
        }

        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setGroup(groupAdaptor.getName());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        AdministrativeGroup adminGroup = null;
        if (uid != null)
        {
            adminGroup = AdministrativeGroup.getByUniqueIdentifier(uid, clientUser);
        }
        else
        {
            adminGroup = clientUser.getAdministrativeGroup();
        }

        Group group = Group.create(adminGroup, groupAdaptor.getName(), clientUser);

        if (APIClientProxy.isVerboseLoggingEnabled())
        {
            adminEvent.setAdminGroup(adminGroup.getName());
            adminEvent.setGroupOwner(adminGroup.getName());
            adminEvent.setAdminGroupUID(adminGroup.getUniqueIdentifier().toBase64());
        }
        // The group is filled in before PRE_CREATE is broadcast, so hook listeners receive the
        // complete group.
        groupAdaptor.fillInGroupData(group, clientUser);

        PrivateHookManager phm = PrivateHookManager.getInstance();
        try
        {
        	// if PRE_CREATE returns true then we should not save it,
        	//  should be done by the hook
	        if ( !phm.broadcastEvent( EntityHookEventFactory.getHook(group, "PRE_CREATE") ) )
	        {
	       		// The group is saved here only when PRE_CREATE returns false. A true result means
	       		// a hook has taken over persisting the group.
	       		group.save();
	        }
		}
        catch (HookListenerException hle)
        {
        	// Hook failures are rethrown as DAException with only the listener's message, keeping
        	// the method's declared exception type.
        	throw new DAException(hle.getLocalizedMessage());
		}
        
        // PRE_CREATE can cancel the create operation! 
        // POST_CREATE cannot.
        try
        {
       		// POST_CREATE is broadcast even when PRE_CREATE skipped the save here, and its return
       		// value is ignored.
       		phm.broadcastEvent( EntityHookEventFactory.getHook(group, "POST_CREATE") );
		}
        catch (HookListenerException hle)
        {
        	throw new DAException(hle.getLocalizedMessage());
		}
		        
        // The group is returned whether it was saved here or left to a hook.
        return group;
    }

}
