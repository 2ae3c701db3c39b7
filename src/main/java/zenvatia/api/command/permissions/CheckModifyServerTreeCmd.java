/*
 * Reports whether the calling user may modify a URL entry in a web server's tree. initialize
 * decodes primaryKey_ into id and logs it as resourceUID. execute looks up the OwnedURL by that id
 * for the user and returns its canModify result as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyServerTreeClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyServerTreeCmd extends CheckModifyServerTreeClientCmd implements IAPICommandRead{
	
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_SERVER_TREE);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("resourceUID", id.toBase64());
		}
	}
	
	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		OwnedURL server = OwnedURL.getByUniqueIdentifier(id, user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			WebServer ws = server.getWebServer();
			athObj.addParameter("url", ws.getUrlPrefix() + '/' + server.getURI());
		}
		
		return (server.canModify() ? Boolean.TRUE  : Boolean.FALSE);
	}

}
