/*
 * Server-side read command that finds the server-tree entry of one web server for a single URI.
 * initialize decodes the inherited _webServerPK into id and logs the UID and URI when parameter
 * logging is on. execute loads the web server, optionally logs its name, and looks up the OwnedURL
 * entry for _URI on that server.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetServerTreeForWebServerByURIClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetServerTreeForWebServerByURICmd extends
	GetServerTreeForWebServerByURIClientCmd implements IAPICommandRead {


	/**
	 * Decoded web-server identifier, set by initialize and read by execute.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
	    AdministrativeActivityEvent event = clientProxy
		    	.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_SERVER_TREE_FOR_SERVER_BY_NAME);
		// The key is decoded before the logging check, so execute always has an id.
		id = UniqueIdentifier.fromByteArray(_webServerPK);
    	if(clientProxy.isParameterLoggingEnabled()) {
		   event.addParameter("serverUID", id.toBase64());
        	event.addParameter("uri",_URI);
    	}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
                .getAdministrativeActivityEvent("READ");
		WebServer webServer = WebServer.getByUniqueIdentifier(id,clientUser);
     	if(APIClientProxy.isVerboseLoggingEnabled()) {
    	 	event.addParameter("server", webServer.getName());
        }	
		// The lookup is scoped to the loaded web server, so the same URI on another server is not
		// matched.
		return (OwnedURL.getByURI(webServer,_URI,clientUser));
	}

}
