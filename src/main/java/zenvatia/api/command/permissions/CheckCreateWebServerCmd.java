/*
 * Answers whether the calling administrator may create a web server, as a read-only API command.
 * initialize only tags the READ activity event with the create-server check. execute asks
 * WebServer.canCreate with the user and the user's own administrative group, and returns the
 * answer as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateWebServerClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateWebServerCmd extends CheckCreateWebServerClientCmd
	implements IAPICommandRead {
	
	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_CREATE_SERVER);
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		// The check is made against the caller's administrative group as returned by the user, not
		// against a group named by the request.
		if(WebServer.canCreate(user,user.getAdministrativeGroup())){
			// Boxed constants are returned because execute is declared to return Object.
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}


}
