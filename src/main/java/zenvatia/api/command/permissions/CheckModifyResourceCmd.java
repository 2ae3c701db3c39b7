/*
 * Reports whether the calling user may modify a resource. initialize turns primaryKey_ into the id
 * field and labels the READ event according to the kind of resource. execute then loads the
 * resource by that id for the user and adds its name to the event when verbose logging is on. It
 * returns the resource's canModify result as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyResourceClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyResourceCmd extends CheckModifyResourceClientCmd implements IAPICommandRead{
	
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		// The generic resource ID is replaced below for applications, application functions and
		// application URLs, and any other class keeps it.
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_RESOURCE);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		// the message id depends on the kind of resource
		switch(id.getObjectClassIdentifier()){
		case UniqueIdentifier.APPLICATION : athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_APPLICATION); break;
		case UniqueIdentifier.APPLICATION_FUNCTION : athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_APPLICATION_FUNCTION); break;
		case UniqueIdentifier.APPLICATION_URL : athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_APPLICATION_URL); break;
		default: break;
	}
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("resourceUID", id.toBase64());
		}
	}

	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {

		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		Resource resource = Resource.getByUniqueIdentifier(id, user);
		// Verbose logging is a static switch, unlike the per-proxy parameter logging used in
		// initialize. It records the readable name, which the base64 UID logged earlier does not
		// show.
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			athObj.addParameter("resource_name", resource.getResourceName());
		}
		
		return (resource.canModify() ? Boolean.TRUE  : Boolean.FALSE);
	}

}
