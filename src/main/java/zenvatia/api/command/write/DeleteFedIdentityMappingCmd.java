package zenvatia.api.command.write;

import zenvatia.api.client.command.write.DeleteFedIdentityMappingClientCmd;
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
public class DeleteFedIdentityMappingCmd extends DeleteFedIdentityMappingClientCmd implements IAPICommandDelete {

    /**
     * First method called when this object is put into the command queue.
     * @param client
     * @throws DAException
     * @exclude
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        // No request body is read. providerType, ctuser and securitydomain come from the inherited
        // command fields.
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");

        log.setMessageID(AdministrativeEventIDs.DELETE_FEDIDENTITY_MAPPING);

        // Logged as named parameters rather than through the typed setters the other commands use.
        if (client.isParameterLoggingEnabled()) {
            log.addParameter("ProviderType", providerType);
            log.addParameter("CT_NAME", ctuser);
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

	// Removes the single mapping matched by provider type, user and security domain.
	User.deleteFedUserIdentityMapping(admin, providerType, ctuser, securitydomain);

        return null;

    }
}
