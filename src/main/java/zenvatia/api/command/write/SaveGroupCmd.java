package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIGroupAdaptor;
import zenvatia.api.client.command.write.SaveGroupClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class handles Modify Group command.
 * The details of execution is as follows:
 * Read the data stream and  read all the required
 * data from the stream. Now get the Group object and 
 * change the data of the group.
 * 
 */
public class SaveGroupCmd extends SaveGroupClientCmd implements IAPICommandModify {
	APIGroupAdaptor groupAdaptor = new APIGroupAdaptor();

	UniqueIdentifier id = null;

	/**
	 * This method reads the data stream from the client read all the required
	 * data from the stream.
	 *
	 */
	public void initialize(APIClientProxy proxy,ClientUser clientUser) throws DAException {
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_GROUP);
        this.groupAdaptor.readObject(proxy.getInStream());
		this.id = UniqueIdentifier.fromByteArray(this.groupPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            logEntry.addParameter("groupUID", this.id.toBase64());
        }
    }


	/**
	 * This method changes the data of the group based on the command.
	 * 
     * @exception zenvatia.da.exception.DAException
     */
	public Object execute(APIClientProxy proxy,ClientUser clientUser) throws DAException {
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
		// The cast is not checked. An entity that is not a Group fails here with
		// ClassCastException.
		Group group = (Group) Entity.getByUniqueIdentifier(this.id, clientUser);
        // The clone is taken before fillInGroupData, so the hooks get the group before and after
        // the change.
        Group originalGroupCloned = (Group) group.clone();
        
		if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.addParameter("group", group.getName());
            logEntry.addParameter("admin_group",
				group.getAdministrativeGroup().getName());
			logEntry.addParameter("group_owner",group.getAdministrativeGroup().getName());
		}

		// The log entry and the verbose flag are passed in, so the adaptor can record its own
		// changes.
		this.groupAdaptor.fillInGroupData(group, clientUser, logEntry, APIClientProxy.isVerboseLoggingEnabled());

		if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.addParameter("upd_group", group.getName());
            logEntry.addParameter("upd_group_owner",
				group.getAdministrativeGroup().getName());
		}

        PrivateHookManager pHookManager = PrivateHookManager.getInstance();
        try {            
            // A true result from a PRE_SAVE listener skips only the save. The in-memory changes
            // stay and POST_SAVE still fires.
            if(!pHookManager.broadcastEvent(EntityHookEventFactory.getHook(group, originalGroupCloned, "PRE_SAVE"))) {
                group.save();
            }
        } 
        catch (HookListenerException e) {
            throw new DAException(e.getLocalizedMessage());
        }
        
        try {
            // The POST_SAVE result is ignored. A listener exception is rethrown as DAException
            // with only its message.
            pHookManager.broadcastEvent(EntityHookEventFactory.getHook(group, originalGroupCloned, "POST_SAVE"));
        }
        catch (HookListenerException e) {            
            throw new DAException(e.getLocalizedMessage());
        }
		return null;
	}
}
