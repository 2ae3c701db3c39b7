/*
 * Reports whether the calling user may set the default password policy. The command carries no
 * key, so initialize only labels the READ event. execute hands the whole decision to the static
 * PasswordPolicy.canSetDefault for that user and returns Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckSetDefaultPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckSetDefaultPasswordPolicyCmd extends CheckSetDefaultPasswordPolicyClientCmd implements IAPICommandRead{

	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_SET_DEFAULT_PASSWORD_POLICY);
	}
	
	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		
		return (PasswordPolicy.canSetDefault(user) ? Boolean.TRUE  : Boolean.FALSE);
	}

}
