/*
 * Records an administrative CREATE event for a federated identity mapping, then creates the
 * mapping through User using fields inherited from the superclass. initialize reads nothing from
 * the client stream, and execute returns null rather than the created mapping.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.CreateFedIdentityMappingClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Wrapper class for creating a new FedIdentity Mapping
 */
public class CreateFedIdentityMappingCmd extends CreateFedIdentityMappingClientCmd implements IAPICommandCreate
{

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_FEDIDENTITY_MAPPING);
        // The message ID above is always set, but the mapping's parameters are attached only when
        // parameter logging is on.
        if (clientProxy.isParameterLoggingEnabled())
        {
        	adminEvent.addParameter("ProviderType", providerType);
        	adminEvent.addParameter("CT_NAME", ctuser);
	        adminEvent.addParameter("FED_NAME", (String)this.fedIdentity.get("FED_NAME"));
	        adminEvent.addParameter("MAPPED_NAME", (String)this.fedIdentity.get("MAPPED_NAME"));
	        adminEvent.addParameter("MAPPED_DOMAIN", (String)this.fedIdentity.get("MAPPED_DOMAIN"));
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        // providerType, ctuser and fedIdentity are the same inherited values that initialize
        // logged.
        User.createFedIdentityMapping(clientUser, providerType, ctuser, fedIdentity);
        return null;
    }
}
