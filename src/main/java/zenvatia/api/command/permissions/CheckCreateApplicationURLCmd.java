/*
 * Answers whether the caller may create an application URL on a given web server under a given
 * application. initialize decodes both byte-array keys into wsid and appid, tags the "READ" audit
 * event and optionally logs both keys. execute needs those fields: it loads the server and the
 * resource, insists the resource is an Application, optionally logs both names, and passes
 * everything, with the request's uriString, to ApplicationURL.canCreate.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateApplicationURLClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateApplicationURLCmd extends CheckCreateApplicationURLClientCmd
        implements IAPICommandRead {
    /**
     * Server and application identifiers; both are null until initialize runs.
     */
    UniqueIdentifier wsid = null, appid = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_APPLICATION_URL);
        this.wsid = UniqueIdentifier.fromByteArray(this.webServerPrimaryKey_);
        this.appid = UniqueIdentifier.fromByteArray(this.applicationPrimaryKey_);
        if(clientProxy.isParameterLoggingEnabled()) {
            logEvent.addParameter("serverUID", wsid.toBase64());
            logEvent.addParameter("applicationUID", appid.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        // The server is loaded first, so a failing server lookup ends the call before the
        // application is even checked.
        WebServer ws = WebServer.getByUniqueIdentifier(this.wsid, user);
        Resource res = Resource.getByUniqueIdentifier(this.appid, user);
        // A non-Application resource group is rejected with RC_TRANSPORT_ERROR rather than answered with
        // FALSE.
        if (!(res instanceof Application)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                    "Resource group instance is not an Application");
        }
        ResourceGroup rg = (ResourceGroup)res;
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("server_name", ws.getName());
            logEvent.addParameter("application_name", rg.getResourceName());
        }
        // uriString is used as the request supplied it; it is neither decoded nor logged in
        // initialize.
        return (ApplicationURL.canCreate(user,(Application)rg,ws,uriString)?Boolean.TRUE:Boolean.FALSE);
    }
}
