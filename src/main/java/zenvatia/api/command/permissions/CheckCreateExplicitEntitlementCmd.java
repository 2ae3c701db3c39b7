/*
 * Answers whether the caller may grant an explicit entitlement linking a resource to an entity.
 * initialize decodes the two request keys into resourceid and entityid, tags the "READ" audit
 * event and optionally logs both keys. execute needs those fields: it loads both objects,
 * optionally logs their types and names, and returns Entitlement.canCreate as Boolean.TRUE or
 * Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateExplicitEntitlementClientCmd;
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

public class CheckCreateExplicitEntitlementCmd extends CheckCreateExplicitEntitlementClientCmd implements IAPICommandRead {

    /**
     * Both are null until initialize decodes them.
     */
    UniqueIdentifier   resourceid = null, entityid = null;

    public CheckCreateExplicitEntitlementCmd() {
        super();
    }

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent =
            clientProxy.getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_ENTITLEMENT);
        // The resource key is read from appFuncPrimaryKey_, but execute loads it as a generic
        // Resource with no type test, so any resource kind it names is checked.
        this.resourceid = UniqueIdentifier.fromByteArray(this.appFuncPrimaryKey_);
        this.entityid = UniqueIdentifier.fromByteArray(this.entityPrimaryKey_);
        if(clientProxy.isParameterLoggingEnabled()) {
            logEvent.addParameter("resourceUID", resourceid.toBase64());
            logEvent.addParameter("entityUID", entityid.toBase64());
        }
    }

    /**
     * Check if we have permission to create entitlements for this resource
     * and entity.
     */
    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent =
            clientProxy.getAdministrativeActivityEvent("READ");

        Resource resource = Resource.getByUniqueIdentifier(this.resourceid, user);
        Entity entity = Entity.getByUniqueIdentifier(this.entityid, user);
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("resource_type", resource.getResourceType());
            logEvent.addParameter("resource_name", resource.getResourceName());
            logEvent.addParameter("entity_type", entity.getType());
            logEvent.addParameter("entity_name", entity.getName());

        }
        // The arguments go resource, entity, caller, unlike the caller-first order of most
        // canCreate calls in these checks.
        return Entitlement.canCreate(resource, entity, user)?Boolean.TRUE:Boolean.FALSE;
    }
}
