/*
 * Server-side read command that returns the resource a policy applies to. initialize decodes the
 * inherited explicitEntitlementPK_ into id, sets the GET_RESOURCE_FOR_POLICY message ID, and logs
 * the UID when parameter logging is on. execute fetches the policy by that id, takes its resource,
 * and adds policy and resource details to the same "READ" event when verbose logging is on.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetResourceForPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Policy;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetResourceForPolicyCmd extends GetResourceForPolicyClientCmd
		implements IAPICommandRead {

	/**
	 * Decoded policy identifier that is shared between initialize and execute.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
        event.setMessageID(AdministrativeEventIDs.GET_RESOURCE_FOR_POLICY);
		// The key is decoded before the logging check, so id is always set even when nothing is
		// logged.
		id = UniqueIdentifier.fromByteArray(explicitEntitlementPK_);
	    	if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("policyUID", id.toBase64());
	    	}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
        Resource res = null;
        Policy priv = null;
        priv = Policy.getByUniqueIdentifier(id,clientUser);
        res = priv.getResource();
		// Verbose logging is a static check on APIClientProxy, separate from the per-proxy
		// parameter-logging flag used in initialize.
		if(APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("policy_type", priv.getPolicyType());
			event.addParameter("resource_type", res.getResourceType());
			event.addParameter("resource_name", res.getResourceName());
		}
		return (res);
	}
}
