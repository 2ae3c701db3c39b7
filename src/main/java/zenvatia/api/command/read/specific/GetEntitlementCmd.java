/*
 * Server-side read returning the entitlement that links one application function to one entity.
 * initialize decodes both the entity and the application identifiers into fields and logs them
 * with the function name. execute loads the application, refusing non-application resources, then
 * finds the function by name and the entity by identifier. Under verbose logging it records
 * resource and entity type and name before asking for the entitlement.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetEntitlementClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetEntitlementCmd
	extends GetEntitlementClientCmd
	implements IAPICommandRead
{
    /**
     * Both identifiers are set in initialize and used by execute, so initialize must run first.
     */
    UniqueIdentifier id = null;
    UniqueIdentifier appid = null;
	
	public void initialize(APIClientProxy cp, ClientUser cu) throws DAException {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_ENTITLEMENT_FOR_USER);
        id = UniqueIdentifier.fromByteArray(entityPK_);
        appid = UniqueIdentifier.fromByteArray(webAppPK_);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("entityUID", id.toBase64());
            aae.addParameter("applicationUID", appid.toBase64());
            aae.addParameter("function", funcName_);
        }
	}
	
	public Object execute(APIClientProxy cp, ClientUser cu) throws DAException {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        // The application is loaded through the identifier from initialize; a resource of any
        // other kind is refused with the transport-error code.
        Resource res = Resource.getByUniqueIdentifier(appid, cu);
        if (!(res instanceof Application)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,"Resource group instance is not an application");
        }
        ResourceGroup resGroup = (ResourceGroup) res;
        // The function and the entity are both loaded before verbose logging because the log
        // entries read their types and names.
        ApplicationFunction	function = ApplicationFunction.getByName((Application)resGroup, funcName_, cu);
        Entity e= Entity.getByUniqueIdentifier(id, cu);
        if (APIClientProxy.isVerboseLoggingEnabled()){
        	aae.addParameter("resource_type", function.getResourceType());
            aae.addParameter("resource_name", function.getResourceName());
            aae.addParameter("entity_type", e.getType());
            aae.addParameter("entity_name", e.getName());
        }
        
		// The lookup receives the function, the entity and the client user; whether a missing
		// entitlement yields null or an error is decided there.
		return Entitlement.getEntitlement(function, e, cu);
	}
}
