package zenvatia.api.command.write.mapping;

import zenvatia.api.client.command.write.mapping.DeleteUserMappingClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.common.IdentityMappingProviderConstants;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Delete specified user mapping.<br>
 * 
 * In Ark, federation identity provider mapping provides the capability to
 * convert an identity to other representations that may be known at downstream
 * provider. For example, a CloudTrust name may be converted to a
 * windows UPN name.
 */
public class DeleteUserMappingCmd extends DeleteUserMappingClientCmd implements IAPICommandDelete {

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("DELETE");
		// Each mapping command here sets its own message ID.
		event.setMessageID(AdministrativeEventIDs.DELETE_USER_MAPPING);
		if (clientProxy.isParameterLoggingEnabled()) {
			// These are plain string keys, not the LibertyIDMappingConstants names the create
			// command logs under.
			event.addParameter("user", ctUser);
			event.addParameter("domain", mappedDomain);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		// Removes only the one mapping of ctUser in mappedDomain under GENERIC_USER; both values
		// are needed to pick it out.
		User.deleteFedUserIdentityMapping(clientUser,
				IdentityMappingProviderConstants.GENERIC_USER, ctUser,
				mappedDomain);
		// Nothing to return.
		return null;
	}

}
