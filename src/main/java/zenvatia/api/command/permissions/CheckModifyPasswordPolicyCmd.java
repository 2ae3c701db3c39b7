/*
 * Reports whether the password policy named by the command's primary key can be modified.
 * initialize tags the READ event, decodes the inherited primaryKey_ into id, and logs it in Base64
 * when parameter logging is on. execute loads the policy for the calling user, adds its name under
 * verbose logging, and returns canModify as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyPasswordPolicyCmd extends CheckModifyPasswordPolicyClientCmd
	implements IAPICommandRead {

	/**
	 * Null until initialize runs, so execute must follow it.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_PASSWORD_POLICY);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("policyUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		PasswordPolicy policy = PasswordPolicy.getByUniqueIdentifier(id,user);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("policy_name",policy.getName());
		}

		if(policy.canModify()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}

	}
}
