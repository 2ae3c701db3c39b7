/*
 * Transfers one password policy onto another as an audited modify command. initialize turns the
 * two policy primary keys into UniqueIdentifiers held in fromID and toID, so it has to run before
 * execute. execute looks both policies up for the calling user and, when verbose logging is on,
 * adds their names and administrative-group policy details to the event. It then calls
 * transferPolicy on the old policy with the new one.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.ChangeAdministrativeGroupPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class ChangeAdministrativeGroupPasswordPolicyCmd
	extends ChangeAdministrativeGroupPasswordPolicyClientCmd
	implements IAPICommandModify
{
	/**
	 * Set only by initialize and null until then; execute passes these fields straight to the
	 * policy lookups.
	 */
	UniqueIdentifier fromID = null;
	UniqueIdentifier toID = null;

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("MODIFY");
		
		event.setMessageID(AdministrativeEventIDs.TRANSFER_PASSWORD_POLICY);
		
		fromID = UniqueIdentifier.fromByteArray(fromPasswordPolicyPK);
		toID = UniqueIdentifier.fromByteArray(toPasswordPolicyPK);

		if (clientProxy.isParameterLoggingEnabled())
		{
			event.setOldPolicyUID(fromID.toBase64());
			event.setNewPolicyUID(toID.toBase64());
		}

	}
	
	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("MODIFY");
		
		PasswordPolicy fromPasswordPolicy = 
			PasswordPolicy.getByUniqueIdentifier (fromID, clientUser);
		PasswordPolicy toPasswordPolicy = 
			PasswordPolicy.getByUniqueIdentifier (toID, clientUser);

		if (APIClientProxy.isVerboseLoggingEnabled())
		{
			event.setOldPolicy (fromPasswordPolicy.getName());
			event.setNewPolicy (toPasswordPolicy.getName());
			event.setOriginalAdminGroupPolicy(fromPasswordPolicy, clientUser);
			event.setNewAdminGroupPolicy (toPasswordPolicy, clientUser);
		}

		fromPasswordPolicy.transferPolicy (toPasswordPolicy);
		// No result object is returned to the client for this command.
		return null;
	}
}
