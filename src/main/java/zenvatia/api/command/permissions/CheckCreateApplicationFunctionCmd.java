/*
 * Answers whether the caller may create an application function under a given application.
 * initialize decodes primaryKey_ into id, tags the "READ" audit event and optionally logs the key.
 * execute needs id set; it loads the resource, rejects it unless it is an Application, optionally
 * logs its name, and returns ApplicationFunction.canCreate as Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateApplicationFunctionClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateApplicationFunctionCmd extends CheckCreateApplicationFunctionClientCmd
        implements IAPICommandRead {
    /**
     * Holds the application's identifier; null until initialize runs.
     */
    UniqueIdentifier id = null;
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_APPLICATION_FUNCTION);
        this.id = UniqueIdentifier.fromByteArray(this.primaryKey_);
        if(clientProxy.isParameterLoggingEnabled()) {
            logEvent.addParameter("applicationUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        // The type test happens before the cast to ResourceGroup, so the key may name any resource.
        Resource res = Resource.getByUniqueIdentifier(this.id, user);
        // Any resource other than an Application ends the call with APICommandException code
        // 5, not a FALSE answer.
        if (!(res instanceof Application)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                    "Resource group instance is not an Application");
        }
        // Reached only for an Application; its name is read through the ResourceGroup view.
        ResourceGroup rg = (ResourceGroup)res;
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("application_name", rg.getResourceName());
        }
        // The permission depends on the caller and the application only.
        return (ApplicationFunction.canCreate(user,(Application)rg)?Boolean.TRUE:Boolean.FALSE);
    }

}
