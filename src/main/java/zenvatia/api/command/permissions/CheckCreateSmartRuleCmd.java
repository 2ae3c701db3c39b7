/*
 * Answers whether the caller may create a smart rule tying a resource to a property definition.
 * initialize decodes the two request keys into appFuncID and propDefID, tags the "READ" audit
 * event and optionally logs both keys. execute needs those fields: it loads both objects,
 * optionally logs the resource type, resource name and property name, and returns
 * SmartRule.canCreate as Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateSmartRuleClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateSmartRuleCmd extends CheckCreateSmartRuleClientCmd implements IAPICommandRead {
    /**
     * Both are null until initialize runs.
     */
    UniqueIdentifier appFuncID = null, propDefID = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_SMART_RULE);
        this.appFuncID = UniqueIdentifier.fromByteArray(this.appFuncPrimaryKey_);
        this.propDefID = UniqueIdentifier.fromByteArray(this.userPropDefPrimaryKey_);
        if(clientProxy.isParameterLoggingEnabled()) {
            logEvent.addParameter("resourceUID", appFuncID.toBase64());
            logEvent.addParameter("propertyUID", propDefID.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        // Loaded as a generic Resource with no type test, so the key may name any resource kind.
        Resource r = Resource.getByUniqueIdentifier(this.appFuncID, user);
        PropertyDefinition d = PropertyDefinition.getByUniqueIdentifier(this.propDefID, user);
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("resource_type", r.getResourceType());
            logEvent.addParameter("resource_name", r.getResourceName());
            logEvent.addParameter("property", d.getName());
        }
        // The arguments go resource, definition, caller.
        return (SmartRule.canCreate(r, d, user)?Boolean.TRUE:Boolean.FALSE);
    }
}
