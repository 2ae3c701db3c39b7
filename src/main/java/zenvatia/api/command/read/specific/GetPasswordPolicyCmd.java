/*
 * Server-side read command that fetches a password policy by its unique identifier. initialize
 * decodes the inherited passwordPolicyPrimaryKey_ bytes into id and records the identifier on the
 * "READ" audit event. execute looks the policy up with that id, so initialize must run first.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetPasswordPolicyCmd extends GetPasswordPolicyClientCmd
    implements IAPICommandRead
{
	
	/**
	 * Filled in by initialize from the primary-key bytes; execute passes it to the lookup.
	 */
	UniqueIdentifier id = null;

	public GetPasswordPolicyCmd()
	{
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = 
			clientProxy.getAdministrativeActivityEvent("READ");

        event.setMessageID(AdministrativeEventIDs.GET_PASSWORD_POLICY_BY_UID);
        id = UniqueIdentifier.fromByteArray(passwordPolicyPrimaryKey_);
        // The Base64 form of the UID is added whether or not parameter logging is enabled.
        event.addParameter("policyUID", id.toBase64());
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
       clientProxy.getAdministrativeActivityEvent("READ");

        // Uses the id decoded in initialize; if initialize was skipped, id is still null here.
        return (PasswordPolicy.getByUniqueIdentifier(id,clientUser));
	}
	
}
