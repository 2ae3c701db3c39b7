/*
 * Server-side read that returns the roles across all administrative groups, resolved for the
 * calling client user, after tagging a READ audit event with no parameters.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetAllAdministrativeRolesClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Returns all of the possible roles.
 */
public class GetAllAdministrativeRolesCmd 
	extends GetAllAdministrativeRolesClientCmd 
	implements IAPICommandRead 
{
	public void initialize(APIClientProxy cp, ClientUser cu) 
	throws DAException {
		//command has no parameters
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.GET_ALL_ROLES);
	}

	public Object execute(APIClientProxy cp, ClientUser cu)
	throws DAException {
		// Nothing from the client command is used; only the client user is passed, so the result
		// depends on the caller's context.
		return AdministrativeRole.getForAllAdministrativeGroups(cu);
	}
}
