/*
 * Server-side lookup of one application function by name within an application given by its unique
 * identifier bytes. initialize decodes the identifier into a field and logs it with the function
 * name. execute loads the resource and rejects anything that is not an application. Under verbose
 * logging it adds the application's name to the audit event, then looks the function up by name.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetApplicationFunctionByNameClientCmd;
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

/**
 * Returns the ApplicationFunction with the given name in the given
 * Application.
 * <p>
 * Requires the unique identifier of the Application and the name of the
 * requested ApplicationFunction.
 */
public class GetApplicationFunctionByNameCmd
    extends GetApplicationFunctionByNameClientCmd
    implements IAPICommandRead
{
    /**
     * Set by initialize and read by execute; null until initialize has run.
     */
    UniqueIdentifier id = null;
    
    public void initialize(APIClientProxy cp, ClientUser cu)
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_FUNCTION_FOR_APPLICATION_BY_NAME);
        id = UniqueIdentifier.fromByteArray(webAppPK_);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("applicationUID", id.toBase64());
            aae.addParameter("function", name_);
        }
    }

    public Object execute(APIClientProxy cp, ClientUser cu)
    throws DAException 
    {
        // The READ audit event is fetched again here so that execute can add the application name,
        // which is only known after the resource is loaded.
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        Resource res = Resource.getByUniqueIdentifier(id, cu);
        // A resource that exists but is not an application is refused with the transport-error
        // return code before any cast.
        if (!(res instanceof Application)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,"Resource group instance is not an application");
        }
        ResourceGroup resGroup = (ResourceGroup) res;
        // Verbose logging is a static proxy setting, separate from the per-proxy parameter logging
        // checked in initialize.
        if (APIClientProxy.isVerboseLoggingEnabled()){
        	aae.addParameter("application", resGroup.getName());
        }
        // The cast is safe after the instanceof check above; the function name is passed through
        // exactly as the client sent it.
        return ApplicationFunction.getByName((Application)resGroup, name_, cu);
    }
}
