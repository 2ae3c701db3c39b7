/*
 * Server-side read returning the default password policy, resolved for the calling client user,
 * after tagging a READ audit event with no parameters.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetDefaultPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Gets the default password policy.
 */
public class GetDefaultPasswordPolicyCmd 
	extends GetDefaultPasswordPolicyClientCmd 
	implements IAPICommandRead
{
    
    /**
     * Empty public no-argument constructor; it adds nothing beyond the superclass setup.
     */
    public GetDefaultPasswordPolicyCmd()
    {
    }

	public void initialize(APIClientProxy cp, ClientUser cu) throws DAException {
	    
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.GET_DEFAULT_PASSWORD_POLICY);
	}
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        // Unlike the password-lifetime command, this uses the policy's default lookup rather than
        // the caller's administrative group.
        return PasswordPolicy.getDefaultPasswordPolicy(cu);
    }
}
