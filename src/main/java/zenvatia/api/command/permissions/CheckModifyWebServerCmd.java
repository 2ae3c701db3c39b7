/*
 * Reports whether the calling user may modify a web server. initialize stores the decoded
 * primaryKey_ in id and logs it as serverUID when parameter logging is on. execute then loads the
 * WebServer by that id for the user, logs its name under verbose logging, and returns canModify as
 * a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyWebServerClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyWebServerCmd extends CheckModifyWebServerClientCmd implements IAPICommandRead{
	
	/**
	 * Decoded server key, written by initialize and read by execute, so the two calls must happen
	 * in that order on the same instance.
	 */
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_SERVER);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("serverUID", id.toBase64());
		}
	}
	
	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		WebServer server = WebServer.getByUniqueIdentifier(id, user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			athObj.addParameter("server", server.getName());
		}
		return (server.canModify() ? Boolean.TRUE  : Boolean.FALSE);
	}

}
