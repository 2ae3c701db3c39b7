/*
 * Server-side read command that resolves several URIs against one web server in a single call.
 * initialize decodes the inherited _webServerPK into id and always records the UID and the URI
 * array on the "READ" event. execute loads the server, records its name, looks up each URI in
 * turn, and returns the entries that were found. It fails only when no URI matches.
 */
package zenvatia.api.command.read.specific;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.specific.GetServerTreesForWebServerByURIsClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetServerTreesForWebServerByURIsCmd extends
		GetServerTreesForWebServerByURIsClientCmd implements IAPICommandRead {

	/**
	 * Decoded web-server identifier, shared from initialize to execute.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
	    AdministrativeActivityEvent event = clientProxy
                .getAdministrativeActivityEvent("READ");
        event.setMessageID(AdministrativeEventIDs.GET_SERVER_TREES_FOR_SERVER_BY_NAME);
        id = UniqueIdentifier.fromByteArray(_webServerPK);
        // Unlike the single-URI command, the UID and URIs are recorded without checking parameter
        // logging.
        event.addParameter("serverUID", id.toBase64());
		event.addParameter("uris", _URIs);
    }

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
	    // The list is sized to the number of URIs, the most entries it can ever hold.
	    List result = new ArrayList(_URIs.length);
        WebServer webServer = WebServer.getByUniqueIdentifier(id,clientUser);
		event.addParameter("server", webServer.getName());
        // Each URI is looked up on its own; a URI with no entry is skipped and the next one is
        // looked up.
		for (int i=0; i < _URIs.length; i++) {
			try {
				// Only NoSuchEntryException is swallowed, and any other DAException still aborts
				// the whole call; for example, with three URIs where the second is unknown, the
				// result holds the first and third entries in that order.
				result.add(OwnedURL.getByURI(webServer,_URIs[i],clientUser));
			} catch (NoSuchEntryException ex) { /* do nothing */ }
		}
        // RC_OBJ_NOT_FOUND is raised only when nothing matched, which includes an empty _URIs.
        if (result.size() == 0)
            throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND,
            	"No entries found for uris");

	    // Found entries appear in the same relative order as in _URIs.
	    return (result);
	}
}
