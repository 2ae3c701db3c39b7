/*
 * Reports whether the policy named by the command's primary key can be deleted. initialize tags
 * the READ event, decodes the inherited primaryKey_ into id, narrows the message by the id's
 * object class, and logs the id in Base64 when parameter logging is on. execute loads the policy
 * for the calling user and returns canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeletePolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Policy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeletePolicyCmd extends CheckDeletePolicyClientCmd
	implements IAPICommandRead {

	/**
	 * Null until initialize runs.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_POLICY);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		// refine the message by the policy's object class
		switch (id.getObjectClassIdentifier()) {
			// An ENTITLEMENT id ends with CHECK_DELETE_ENTITLEMENT, while a class matched by
			// neither case keeps CHECK_DELETE_POLICY.
			case UniqueIdentifier.ENTITLEMENT:
						event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_ENTITLEMENT);
						break;
			case UniqueIdentifier.SMART_RULE:
						event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_SMART_RULE);
						break;
		}

		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("policyUID",id.toBase64());
		} 

	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		Policy policy = Policy.getByUniqueIdentifier(id,user);
		if(policy.canDelete()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}

	}


}
