package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APISmartRuleAdaptor;
import zenvatia.api.client.command.write.SaveSmartRuleClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Policy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Saves smart rule attributes specified in the the APISmartRuleService class
 * by updating the smart rule's attributes.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getSmartRulePK</b><dd>the id for the smart rule
 *   <dt><b>getOriginalOperator</b><dd>the original operator of the smart rule to be modified,  <b>Note :</b> if null is passed then the operator is not changed
 *   <dt><b>getOriginalValue</b><dd>the original value value of the smart rule to be modified
 *   <dt><b>getOperator</b><dd>(optional)the new operator for the smart rule
 *   <dt><b>getValue</b><dd>(optional)the new value for the smart rule
 * </dl>
 *
 * <b>Returns:</b><br>
 * void
 */
public class SaveSmartRuleCmd
    extends SaveSmartRuleClientCmd
    implements IAPICommandModify
{
    /**
     * Filled from the request stream in initialize. fillInSmartRule applies it to the rule in
     * execute.
     */
    APISmartRuleAdaptor  smartRuleAdaptor = new APISmartRuleAdaptor();

    UniqueIdentifier id = null;

    /**
     * Reads the request and records the message ID. The policy is not loaded here.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
        event.setMessageID(AdministrativeEventIDs.MODIFY_SMART_RULE);

        smartRuleAdaptor.readObject(clientProxy.getInStream());

        // Kept for execute, which looks the policy up by this identifier.
        id = UniqueIdentifier.fromByteArray(smartRulePK_);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.setPolicyUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent();

        // The lookup goes through Policy, so any policy type can come back.
        Policy policy = Policy.getByUniqueIdentifier(id, user);

        // Anything that is not a smart rule is rejected before the adaptor touches it or any cast
        // below runs.
        if (!(policy instanceof SmartRule)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                    "Policy not instance of smart rule");
        }

        // Changes are applied before logging, so the original and new rule can both be read from
        // this one object.
        smartRuleAdaptor.fillInSmartRule((SmartRule)policy);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            Resource        resource = policy.getResource();
            PropertyDefinition property = ((SmartRule)policy).getPropertyDefinition();
            SmartRule smartrule = (SmartRule)policy;

            event.setResourceType(resource.getResourceType());
            event.setResourceName(resource.getResourceName());
            event.setProperty(property.getName());
            event.setApplicationUID(resource.getUniqueIdentifier().toBase64());
            // The rule is logged as "category property operator value". Because toString is called
            // on them, the original and new values must be non-null while verbose logging is on.
            event.setOriginalSmartRule(new StringBuffer().append(smartrule.getOriginalCategory()).
                                                          append(" ").append(property.getName()).
                                                          append(" ").append(smartrule.getOriginalOperator()).
                                                          append(" ").append(smartrule.getOriginalValue().toString()).
                                                          toString());
            event.setNewSmartRule(new StringBuffer().append(smartrule.getCategory()).
                                                     append(" ").append(property.getName()).
                                                     append(" ").append(smartrule.getOperator()).
                                                     append(" ").append(smartrule.getValue().toString()).
                                                     toString());
        }
        // The rule is persisted only after all logging fields are set.
        policy.save();
        return null;
    }
}
