package zenvatia.api.command.write;

import zenvatia.api.client.command.write.DeleteFedSecurityProviderIdentityMappingClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * @exclude
 *
 */
public class DeleteFedSecurityProviderIdentityMappingCmd extends DeleteFedSecurityProviderIdentityMappingClientCmd implements IAPICommandDelete {

    /**
     * First method called when this object is put into the command queue.
     * @param client
     * @throws DAException
     * @exclude
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        // Fetched without an action name, unlike the other delete commands.
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent();

        log.setMessageID(AdministrativeEventIDs.DELETE_FEDSECURITYPROVIDER_IDENTITY_MAPPING);

        // No user is logged, because this delete is keyed only by provider type and security
        // domain.
        if (client.isParameterLoggingEnabled()) {
            log.addParameter("ProviderType", providerType);
            log.addParameter("MAPPED_DOMAIN", securitydomain);
        }
    }

    /**
     * Second method called when this object is put into the command queue.
     * @param client the APIClientProxy through which the application will communicate with the server.
     * @return null
     * @throws DAException
     * @exclude
     */
    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {

	// Removes the mappings for this provider type and security domain across users.
	User.deleteFedSecurityProviderIdentityMappings(admin, providerType, securitydomain);

        return null;

    }
}
