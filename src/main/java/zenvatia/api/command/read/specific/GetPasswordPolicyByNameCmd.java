/*
 * Server-side read command that fetches a password policy by the inherited passwordPolicyName_.
 * initialize sets the GET_PASSWORD_POLICY_BY_NAME message ID on the proxy's "READ" audit event and
 * records the name under "policy" only when parameter logging is on. execute performs the lookup
 * as the calling ClientUser and returns the policy.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetPasswordPolicyByNameClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetPasswordPolicyByNameCmd extends GetPasswordPolicyByNameClientCmd
    implements IAPICommandRead
{
	
	public GetPasswordPolicyByNameCmd()
	{
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = 
			clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_PASSWORD_POLICY_BY_NAME);
		if(clientProxy.isParameterLoggingEnabled())
		{
            event.addParameter("policy", passwordPolicyName_);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
        // The policy object is returned as found; a DAException from the lookup leaves execute
        // unhandled.
        return (PasswordPolicy.getByName(passwordPolicyName_,clientUser));
	}
	
}
