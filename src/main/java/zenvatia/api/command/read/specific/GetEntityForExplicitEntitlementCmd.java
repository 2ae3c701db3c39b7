/*
 * Server-side read returning the entity attached to an explicit entitlement given by its unique
 * identifier bytes. initialize decodes the identifier and logs it under a policy key. execute
 * loads the policy, refuses any policy that is not an entitlement, optionally logs the resource it
 * covers, and returns the entitlement's entity.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetEntityForExplicitEntitlementClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Policy;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Returns the Entity of the explicit Entitlement with the given
 * unique identifier.
 */
public class GetEntityForExplicitEntitlementCmd
    extends GetEntityForExplicitEntitlementClientCmd
    implements IAPICommandRead
{
    /**
     * Set by initialize and read by execute, so initialize must run first.
     */
    UniqueIdentifier id = null;
    
    public void initialize(APIClientProxy cp, ClientUser cu) throws DAException {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_ENTITY_FOR_ENTITLEMENT);
        // The identifier is logged as a policy identifier because execute loads it as a generic
        // policy before narrowing it.
        id = UniqueIdentifier.fromByteArray(explicitEntitlementPK_);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("policyUID", id.toBase64());
        }
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) throws DAException {
        Entity e = null;
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        Policy policy = null;
        
        policy = Policy.getByUniqueIdentifier(id, cu);
        // Any other kind of policy is refused with the transport-error code before the cast below.
        if (!(policy instanceof Entitlement)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,"Policy instance is not an entitlement");
        }
        // Resource type and name come from the policy rather than the entity, so verbose logs show
        // what the entitlement covers.
        if (APIClientProxy.isVerboseLoggingEnabled()){
            Resource r = policy.getResource();
            aae.addParameter("resource_type", r.getResourceType());
            aae.addParameter("resource_name", r.getResourceName());
        }
        // The cast is safe after the instanceof check; the entity is returned as the entitlement
        // reports it.
        e = ((Entitlement)policy).getEntity();
        return e;
    }
}
