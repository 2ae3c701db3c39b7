/*
 * Reports whether the administrative role named by the command's primary key can be modified.
 * initialize tags the READ event, decodes the inherited primaryKey_ into roleid, and logs it in
 * Base64 when parameter logging is on. execute then loads the role for the calling user and
 * returns canModify as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyAdministrativeRoleClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyAdministrativeRoleCmd extends CheckModifyAdministrativeRoleClientCmd
	implements IAPICommandRead {

	/**
	 * Filled only by initialize; execute reads it, so calling execute first would pass null to the
	 * lookup.
	 */
	UniqueIdentifier roleid = null;
	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_ADMINISTRATIVE_ROLE);
		
		roleid = UniqueIdentifier.fromByteArray(primaryKey_);
		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("roleUID",roleid.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		AdministrativeRole role = AdministrativeRole.getByUniqueIdentifier(roleid,user);
		// Verbose logging costs one more lookup, the role's owning group, so that the log names
		// both the group and the role; any DAException from that lookup ends execute.
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			AdministrativeGroup group = role.getAdministrativeGroup();
			event.addParameter("group",group.getName());
			event.addParameter("role",role.getName());
		}

		if(role.canModify()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}

	}


}
