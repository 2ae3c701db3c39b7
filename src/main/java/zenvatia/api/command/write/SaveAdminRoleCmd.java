/*
 * Updates an administrative role chosen by the key the client sends. initialize reads the request
 * and converts adminRolePrimaryKey_ to an identifier. execute loads the role with the caller's
 * user and, in verbose mode, logs it before the adaptor applies the client's values. Afterwards it
 * logs the role's group name, the role name and the role itself, then saves.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdministratorAdaptor;
import zenvatia.api.client.command.write.SaveAdminRoleClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class SaveAdminRoleCmd extends SaveAdminRoleClientCmd implements IAPICommandModify
{
    /**
     * Carries the request from initialize to the fill-in in execute.
     */
    APIAdministratorAdaptor adaptor = new APIAdministratorAdaptor();
    UniqueIdentifier id = null;


    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
        ale.setMessageID(AdministrativeEventIDs.MODIFY_ADMIN_ROLE);

	adaptor.readObject(clientProxy.getInStream());
	// This stays null until the request is read, and execute relies on it.
	id = UniqueIdentifier.fromByteArray(adminRolePrimaryKey_);

        if(clientProxy.isParameterLoggingEnabled())
            ale.setRoleUID(id.toBase64());
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
	AdministrativeRole adminRole =
                AdministrativeRole.getByUniqueIdentifier(id, user);
        // The original role is logged before the fill-in, so it reflects the stored values.
        if(clientProxy.isVerboseLoggingEnabled())
        {
            ale.setOriginalAdminRole(adminRole);
        }
	adaptor.fillInAdministrativeRole(adminRole);

        // The group name is read after the fill-in, so it is the group of the role as changed.
        if(clientProxy.isVerboseLoggingEnabled())
        {
            AdministrativeGroup adminGroup = adminRole.getAdministrativeGroup();
            ale.setAdminGroup(adminGroup.getName());
	    ale.setRole(adminRole.getName());
	    ale.setNewAdminRole(adminRole);
        }
	// The fill-in is stored only here.
	adminRole.save();
        return null;
    }
}
