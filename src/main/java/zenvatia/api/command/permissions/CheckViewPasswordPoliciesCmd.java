/*
 * Reports whether the calling user may view password policies. initialize only labels the READ
 * event. execute derives the answer from whether the default password policy can be fetched for
 * the user.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckViewPasswordPoliciesClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckViewPasswordPoliciesCmd extends CheckViewPasswordPoliciesClientCmd implements IAPICommandRead{
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_GET_PASSWORD_POLICIES);
		
	}

	
	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		try{
		// The fetched policy is discarded. Success yields TRUE, NoSuchEntryException yields FALSE,
		// and any other DAException reaches the caller.
		PasswordPolicy.getDefaultPasswordPolicy(user);
		}catch(NoSuchEntryException e) {
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}

}
