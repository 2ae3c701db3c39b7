package zenvatia.api.command.write.mapping;

import zenvatia.api.client.command.write.mapping.DeleteUserMappingsClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.common.IdentityMappingProviderConstants;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Delete all mappings of specified user.<br>
 * 
 * In Ark, federation identity provider mapping provides the capability to
 * convert an identity to other representations that may be known at downstream
 * provider. For example, a CloudTrust name may be converted to a
 * windows UPN name.
 */
public class DeleteUserMappingsCmd extends DeleteUserMappingsClientCmd implements IAPICommandDelete {

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("DELETE");
		event.setMessageID(AdministrativeEventIDs.DELETE_USER_MAPPINGS_FOR_USER);
		if (clientProxy.isParameterLoggingEnabled()) {
			// Only the user is logged, since this delete takes no domain.
			event.addParameter("user", ctUser);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		// Removes every mapping of ctUser across all domains under GENERIC_USER, unlike
		// DeleteUserMappingCmd, which also needs a domain.
		User.deleteFedUserIdentityMappings(clientUser,
				IdentityMappingProviderConstants.GENERIC_USER, ctUser);
		// The command yields no result.
		return null;
	}

}
