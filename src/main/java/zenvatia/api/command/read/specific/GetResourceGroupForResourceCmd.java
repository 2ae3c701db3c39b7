/*
 * Server-side read command that returns the resource group of one resource. initialize decodes the
 * inherited resourcePK_ into id and picks the audit message ID from the object class encoded in
 * that identifier. execute fetches the resource as the caller, optionally logs its type and name,
 * and returns its group.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetResourceGroupForResourceClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetResourceGroupForResourceCmd extends
		GetResourceGroupForResourceClientCmd implements IAPICommandRead {

	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
                .getAdministrativeActivityEvent("READ");
        // This default ID stays on the event only when the identifier's object class matches none
        // of the three switch cases.
        event.setMessageID(AdministrativeEventIDs.GET_APPLICATION_FOR_RESOURCE);
		id = UniqueIdentifier.fromByteArray(resourcePK_);
		// message id depends on the object class of the resource
		switch (id.getObjectClassIdentifier()) {
        // For example, a key whose object class is APPLICATION_URL replaces the default with
        // GET_APPLICATION_FOR_URL.
        case UniqueIdentifier.APPLICATION:
		    event.setMessageID(AdministrativeEventIDs.GET_APPLICATION_FOR_APPLICATION);
			break;
        case UniqueIdentifier.APPLICATION_FUNCTION:
    		event.setMessageID(AdministrativeEventIDs.GET_APPLICATION_FOR_FUNCTION);
			break;
        case UniqueIdentifier.APPLICATION_URL:  
    		event.setMessageID(AdministrativeEventIDs.GET_APPLICATION_FOR_URL);
			break;
		}
    	if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("resourceUID", id.toBase64());
    	}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
        Resource resource = Resource.getByUniqueIdentifier(id,clientUser);
		if(APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("resource_type", resource.getResourceType());
			event.addParameter("resource_name", resource.getResourceName());
		}
		
		// The group comes from whatever resource was fetched, not only URL resources.
		ResourceGroup urlResourceGroup = resource.getResourceGroup();
         
		return (urlResourceGroup);
	}

}
