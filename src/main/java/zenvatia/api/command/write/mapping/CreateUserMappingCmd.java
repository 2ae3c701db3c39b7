package zenvatia.api.command.write.mapping;

import zenvatia.api.client.command.write.mapping.CreateUserMappingClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.common.IdentityMappingProviderConstants;
import zenvatia.api.common.LibertyIDMappingConstants;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 *
 * Adds a new user mapping.<br>
 *
 * In Ark, federation identity provider mapping provides the capability to
 * convert an identity to other representations that may be known at downstream
 * provider. For example, a CloudTrust name may be converted to a
 * windows UPN name.
 */
public class CreateUserMappingCmd extends CreateUserMappingClientCmd implements IAPICommandCreate {

	/**
	 * Builds the audit event for this create; the mapped name and domain are read out of
	 * mappedIdentity.
	 */
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("CREATE");
		event.setMessageID(AdministrativeEventIDs.CREATE_USER_MAPPING);
		// Without parameter logging the event carries only the action and message ID, and the user
		// is not set on it either.
		if (clientProxy.isParameterLoggingEnabled()) {
			event.setUser(ctUser);
			event.addParameter(LibertyIDMappingConstants.MAPPED_NAME,
					(String) mappedIdentity.get(LibertyIDMappingConstants.MAPPED_NAME));
			event.addParameter(LibertyIDMappingConstants.MAPPED_DOMAIN,
					(String) mappedIdentity.get(LibertyIDMappingConstants.MAPPED_DOMAIN));
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		// Stored under the GENERIC_USER provider, the same key the delete commands in this package
		// pass, so keep these in step.
		User.createFedIdentityMapping(clientUser,
				IdentityMappingProviderConstants.GENERIC_USER, ctUser, mappedIdentity);
		// No result value is returned.
		return null;
	}

}
