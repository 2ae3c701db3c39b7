/*
 * Changes the allow flag and flush mode of an existing explicit entitlement. initialize reads the
 * values through the adaptor and converts the inherited primary key into id. execute looks up the
 * policy, rejects it unless it is an Entitlement, applies the two values and saves. Verbose
 * logging adds the resource and entity type and name to the "MODIFY" event as named parameters.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIExplicitEntitlementAdaptor;
import zenvatia.api.client.command.write.SaveExplicitEntitlementClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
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
 * This class handles SaveExplicitEntitlement command.
 * 
 */
public class SaveExplicitEntitlementCmd extends SaveExplicitEntitlementClientCmd implements IAPICommandModify {
	APIExplicitEntitlementAdaptor exEntitlementAdaptor = new APIExplicitEntitlementAdaptor();
	/**
	 * Null until initialize runs; execute uses it as the policy lookup key.
	 */
	UniqueIdentifier id = null;

    /**
     * This method reads the data stream from the
     * client read all the required data from the stream.
     * @exception zenvatia.da.exception.DAException
     */
	public void initialize(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_ENTITLEMENT);
        this.exEntitlementAdaptor.readObject(proxy.getInStream());
		this.id = UniqueIdentifier.fromByteArray(this.explicitEntitlementPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            // Logged under the parameter name "entitlementUID" instead of through a dedicated
            // setter.
            logEntry.addParameter("entitlementUID", this.id.toBase64());
        }
    }
	
	/**
	 * This method modifies the explicit entitlement object from the client based on the
	 * received command.
	 * 
     * @exception zenvatia.da.exception.DAException
	 */
	public Object execute(APIClientProxy proxy,ClientUser clientUser)
			 throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
		Policy policy = Policy.getByUniqueIdentifier(this.id, clientUser);
		
		// A null lookup result also fails this test, so a missing policy gets the same
		// RC_TRANSPORT_ERROR as a policy of another kind. The casts below rely on this check.
		if (!(policy instanceof Entitlement)) {
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
					"Requested policy object is not an entitlement");
		}
		
		((Entitlement) policy).setAllowEntitlement(this.exEntitlementAdaptor.getAllow());
		((Entitlement) policy).setFlushMode(this.exEntitlementAdaptor.getFlushMode());
		
		// Logged after the changes, but only resource and entity details are recorded, not the old
		// or new allow value.
		if (APIClientProxy.isVerboseLoggingEnabled()) {
            Resource resource = policy.getResource();
            logEntry.addParameter("resource_type", resource.getResourceType());
            logEntry.addParameter("resource_name", resource.getResourceName());
			Entity entity = ((Entitlement) policy).getEntity();
            logEntry.addParameter("entity_type", entity.getType());
            logEntry.addParameter("entity_name", entity.getName());
		}
		
		// Saved through the Policy reference; no hook broadcast runs around it.
		policy.save();
		
		return null;
	}
	
}
