package zenvatia.api.command.write.mapping;

import zenvatia.api.client.command.write.mapping.DeleteUserDomainMappingsClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.common.IdentityMappingProviderConstants;
import zenvatia.api.common.LibertyIDMappingConstants;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Delete all mappings from specified domain.<br>
 * 
 * In Ark, federation identity provider mapping provides the capability to
 * convert an identity to other representations that may be known at downstream
 * provider. For example, a CloudTrust name may be converted to a
 * windows UPN name.
 */
public class DeleteUserDomainMappingsCmd extends DeleteUserDomainMappingsClientCmd implements IAPICommandDelete {

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("DELETE");
		event.setMessageID(AdministrativeEventIDs.DELETE_USER_MAPPINGS_FOR_DOMAIN);
		if (clientProxy.isParameterLoggingEnabled()) {
			// The domain is logged only when parameter logging is on; it is the only parameter
			// this command records.
			event.addParameter(LibertyIDMappingConstants.MAPPED_DOMAIN, mappedDomain);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		// Removes every mapping in mappedDomain under GENERIC_USER for all users, since no user is
		// passed, not one user's mapping.
		User.deleteFedSecurityProviderIdentityMappings(clientUser,
				IdentityMappingProviderConstants.GENERIC_USER, mappedDomain);
		// Nothing to return.
		return null;
	}

}
