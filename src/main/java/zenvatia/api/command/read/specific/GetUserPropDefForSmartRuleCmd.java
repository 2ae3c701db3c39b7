/*
 * Server-side read command that returns the user property definition behind a smart-rule policy.
 * initialize decodes the inherited smartRulePK_ into id and logs the UID when parameter logging is
 * on. execute loads the policy, rejects it unless it is a SmartRule, optionally logs its resource,
 * and returns the rule's property definition.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetUserPropDefForSmartRuleClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Policy;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetUserPropDefForSmartRuleCmd extends
        GetUserPropDefForSmartRuleClientCmd implements IAPICommandRead {

    /**
     * Decoded policy identifier, set by initialize and read by execute.
     */
    UniqueIdentifier id = null;
    
    public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
            throws DAException {
    	
        AdministrativeActivityEvent event = clientProxy
                .getAdministrativeActivityEvent("READ");
        event.setMessageID(AdministrativeEventIDs.GET_PROPERTY_DEFINITION_FOR_SMART_RULE);
        // Decoded before the logging check, so id is set whether or not anything is logged.
        id = UniqueIdentifier.fromByteArray(smartRulePK_);
        if(clientProxy.isParameterLoggingEnabled()) {
 		    event.addParameter("policyUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
            throws DAException {
        AdministrativeActivityEvent event = clientProxy
					.getAdministrativeActivityEvent("READ");
		// The policy is loaded through the generic Policy lookup, so its concrete type must be
		// checked below.
		Policy priv = Policy.getByUniqueIdentifier(id, clientUser);
        // The type check comes before the cast, so a policy that is not a smart rule yields error
        // RC_TRANSPORT_ERROR rather than a ClassCastException.
        if (! (priv instanceof SmartRule))
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                "Policy is not a smart rule");
        // Verbose details come from the policy's resource, so this branch does one more lookup
        // that is skipped when verbose logging is off.
        if(APIClientProxy.isVerboseLoggingEnabled()) {
       	 	Resource res = priv.getResource();
           	event.addParameter("resource_type", res.getResourceType());
           	event.addParameter("resource_name", res.getResourceName());
        }
        // The cast is safe here only because of the instanceof check above.
        return (((SmartRule)priv).getPropertyDefinition());
    }
}
