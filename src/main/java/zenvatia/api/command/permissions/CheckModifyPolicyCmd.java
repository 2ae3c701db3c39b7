/*
 * Answers whether the calling user may modify a policy. initialize decodes the inherited
 * primaryKey_ into the id field and labels the READ administrative activity event, choosing its
 * message ID from the class of the object that owns the policy. execute must run afterwards on the
 * same instance, because it looks the policy up by that id with the user's identity and returns
 * Boolean.TRUE or Boolean.FALSE from canModify.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Policy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyPolicyCmd extends CheckModifyPolicyClientCmd implements IAPICommandRead{
	
	/**
	 * Filled by initialize and read by execute, so initialize has to run first.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		// This generic policy ID stays in place when the object class matches neither case in the
		// switch below.
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_POLICY);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		// the message id depends on the kind of object that owns the policy
		switch(id.getObjectClassIdentifier()){
			case UniqueIdentifier.ENTITLEMENT: athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_ENTITLEMENT); break;
			case UniqueIdentifier.SMART_RULE: athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_SMART_RULE); break;
			default: break;
		}
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("policyUID", id.toBase64());
		}
	}
	
	public Object execute(APIClientProxy proxy, ClientUser user)
			throws DAException {
		
		proxy.getAdministrativeActivityEvent("READ");

		// The lookup runs with the caller's identity, and any DAException it throws reaches the
		// caller of execute.
		Policy p = Policy.getByUniqueIdentifier(id, user);
		
		return (p.canModify() ? Boolean.TRUE  : Boolean.FALSE);
	}

}
