/*
 * Reports whether the resource named by the command's primary key can be deleted. initialize tags
 * the READ event with the generic resource message, narrows it for application, application
 * function and application URL ids, and logs the id in Base64 when parameter logging is on.
 * execute loads the resource for the calling user, logs its resource name under verbose logging,
 * and returns canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeleteResourceClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeleteResourceCmd extends CheckDeleteResourceClientCmd 
	implements IAPICommandRead {

	/**
	 * Set only by initialize, from the inherited primaryKey_; execute relies on it being set.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_RESOURCE);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		// refine the message by the resource's object class
		switch (id.getObjectClassIdentifier()) {
			// An APPLICATION_URL id, for example, ends with CHECK_DELETE_APPLICATION_URL, while
			// any class outside these three keeps CHECK_DELETE_RESOURCE.
			case UniqueIdentifier.APPLICATION:
							event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_APPLICATION);
							break;
			case UniqueIdentifier.APPLICATION_FUNCTION:
							event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_APPLICATION_FUNCTION);
							break;
			case UniqueIdentifier.APPLICATION_URL:
							event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_APPLICATION_URL);
							break;
		}
								

		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("resourceUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		Resource resource = Resource.getByUniqueIdentifier(id,user);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("resource",resource.getResourceName());
		}

		if(resource.canDelete()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}

	}


}
