/*
 * Creates a smart rule that links a user property definition to a resource. initialize reads the
 * rule's properties from the client stream into the adaptor and converts two inherited primary
 * keys into identifiers. execute resolves the property definition and the resource from those
 * identifiers, creates the rule, fills it from the adaptor and saves it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APISmartRuleAdaptor;
import zenvatia.api.client.command.write.CreateSmartRuleClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Wrapper class for creating a new SmartRule and filling in its attributes from the client
 * socket stream.
 */
public class CreateSmartRuleCmd extends CreateSmartRuleClientCmd implements IAPICommandCreate
{

    APISmartRuleAdaptor smartRuleAdaptor = new APISmartRuleAdaptor();
    /**
     * Property definition identifier, taken from the inherited userPropDefPrimaryKey_.
     */
    UniqueIdentifier propid = null;
    /**
     * Resource identifier, taken from the inherited appFunctionPrimaryKey_.
     */
    UniqueIdentifier funcid = null;

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_SMART_RULE);
        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        smartRuleAdaptor.readObject(clientProxy.getInStream());
        this.propid = UniqueIdentifier.fromByteArray(this.userPropDefPrimaryKey_);
        this.funcid = UniqueIdentifier.fromByteArray(this.appFunctionPrimaryKey_);

        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setPropertyUID(this.propid.toBase64());
            adminEvent.setResourceUID(this.funcid.toBase64());
            // The same resource identifier is logged both as the resource UID and as the policy
            // UID.
            adminEvent.setPolicyUID(this.funcid.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        PropertyDefinition propertyDefinition = PropertyDefinition.getByUniqueIdentifier(this.propid, clientUser);
        Resource resource = Resource.getByUniqueIdentifier(this.funcid, clientUser);

        // Verbose logging records names rather than identifiers, so it needs the objects looked up
        // above.
        if (APIClientProxy.isVerboseLoggingEnabled())
        {
            adminEvent.setProperty(propertyDefinition.getName());
            adminEvent.setResourceType(resource.getResourceType());
            adminEvent.setResourceName(resource.getResourceName());
        }
        SmartRule smartRule = SmartRule.create(resource, propertyDefinition, clientUser);

        // The fill-in runs after create and before save, so the adaptor's values are part of the
        // stored rule.
        smartRuleAdaptor.fillInSmartRule(smartRule);
        smartRule.save();
        return smartRule;
    }

}
