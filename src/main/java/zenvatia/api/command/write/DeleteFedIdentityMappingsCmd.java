package zenvatia.api.command.write;

import zenvatia.api.client.command.write.DeleteFedIdentityMappingsClientCmd;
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
public class DeleteFedIdentityMappingsCmd extends DeleteFedIdentityMappingsClientCmd implements IAPICommandDelete {

    /**
     * First method called when this object is put into the command queue.
     * @param client
     * @throws DAException
     * @exclude
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        // No request body is read. providerType and ctuser come from the inherited command fields.
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");

        log.setMessageID(AdministrativeEventIDs.DELETE_FEDUSERIDENTITY_MAPPING);

        // No security domain is logged, because this delete does not take one.
        if (client.isParameterLoggingEnabled()) {
            log.addParameter("ProviderType", providerType);
            log.addParameter("CT_NAME", ctuser);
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

	// Removes the user's mappings for this provider type, whatever their security domain.
	User.deleteFedUserIdentityMappings(admin, providerType, ctuser);

        return null;

    }
}
