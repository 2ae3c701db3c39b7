/*
 * Server-side read command that returns the web server hosting an application URL. initialize
 * decodes the inherited webAppURLPK_ into id and logs the UID when parameter logging is on.
 * execute loads the resource, requires it to be an ApplicationURL, optionally logs its name, and
 * returns the URL's web server.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetWebServerForApplicationURLClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetWebServerForApplicationURLCmd extends
	GetWebServerForApplicationURLClientCmd implements IAPICommandRead {

	/**
	 * Decoded resource identifier shared from initialize to execute.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
	    AdministrativeActivityEvent event = clientProxy
                .getAdministrativeActivityEvent("READ");
        event.setMessageID(AdministrativeEventIDs.GET_SERVER_FOR_URL);
        id = UniqueIdentifier.fromByteArray(webAppURLPK_);
    	if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("resourceUID", id.toBase64());
    	}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
    throws DAException {
        AdministrativeActivityEvent event =
                clientProxy.getAdministrativeActivityEvent("READ");
        Resource resource = Resource.getByUniqueIdentifier(id,clientUser);
		// The type is checked before the cast; any other resource type yields RC_TRANSPORT_ERROR instead
		// of a ClassCastException.
		if (! (resource instanceof ApplicationURL))
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                "Resource instance is not an application url");
        ApplicationURL url = (ApplicationURL)resource;
        // The resource name is controlled by the per-proxy parameter-logging flag here, not by the
        // static verbose flag used by the other commands.
        if(clientProxy.isParameterLoggingEnabled()) {
            event.addParameter("resource", url.getResourceName());
        }
        // The web server is taken directly from the URL object, with no further lookup by
        // identifier.
        WebServer webServer = url.getWebServer();
        return (webServer);
	}

}
