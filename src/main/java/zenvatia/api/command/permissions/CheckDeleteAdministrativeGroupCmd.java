/*
 * Reports whether the administrative group named by the command's primary key can be deleted,
 * without changing it. initialize tags the READ event, decodes the inherited primaryKey_ bytes
 * into the id field and, when parameter logging is on, records that id in Base64. execute loads
 * the group for the calling user with that id, adds its name under verbose logging, and returns
 * canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeleteAdministrativeGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeleteAdministrativeGroupCmd extends CheckDeleteAdministrativeGroupClientCmd
	implements IAPICommandRead {

	/**
	 * Set only by initialize and null until then, so execute depends on initialize having run
	 * first.
	 */
	UniqueIdentifier id = null;
	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");

		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_ADMINISTRATIVE_GROUP);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		
		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("groupUID",id.toBase64());
		}

	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");

		AdministrativeGroup group = AdministrativeGroup.getByUniqueIdentifier(id,user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			
			event.addParameter("group_name",group.getName());
		}

		if(group.canDelete()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
		
	}

}
