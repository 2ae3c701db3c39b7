/*
 * Server-side read command that returns the entitlement linking one URL resource to one entity.
 * initialize decodes the inherited entityPK_ and urlPK_ into two identifiers and logs both when
 * parameter logging is on. execute loads the resource and the entity as the caller, optionally
 * logs their types and names, and asks Entitlement for the entitlement between them.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetURLEntitlementClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetURLEntitlementCmd extends GetURLEntitlementClientCmd implements IAPICommandRead {

	/**
	 * Entity identifier decoded from entityPK_ in initialize.
	 */
	UniqueIdentifier id = null;
    /**
     * Resource identifier decoded from urlPK_ in initialize.
     */
    UniqueIdentifier urlid = null;
	
	public GetURLEntitlementCmd() {
		super();
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_ENTITLEMENT_FOR_USER);
		id = UniqueIdentifier.fromByteArray(entityPK_);
        urlid = UniqueIdentifier.fromByteArray(urlPK_);
	    if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("entityUID", id.toBase64());
            event.addParameter("resourceUID", urlid.toBase64());
	    }
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
		AdministrativeActivityEvent event = 
			clientProxy.getAdministrativeActivityEvent("READ");
        // The resource is loaded before the entity, so if both lookups would fail, the resource's
        // exception is the one raised.
        Resource res = Resource.getByUniqueIdentifier(urlid,clientUser);
	    Entity ent = Entity.getByUniqueIdentifier(id,clientUser);
	    if(APIClientProxy.isVerboseLoggingEnabled()) {
            event.addParameter("resource_type", res.getResourceType());
			event.addParameter("resource_name", res.getResourceName());
            event.addParameter("entity_type", ent.getType()); 
		    event.addParameter("entity_name", ent.getName());
        }
        // The argument order is resource first, then entity, which matches the two lookups above.
        return (Entitlement.getEntitlement(res,ent,clientUser));
	}

}
