/*
 * Reports whether the web server named by the command's primary key can be deleted. initialize
 * tags the READ event, decodes the inherited primaryKey_ into id, and logs it in Base64 when
 * parameter logging is on. execute loads the server for the calling user, logs its name under
 * verbose logging, and returns canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeleteWebServerClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeleteWebServerCmd extends CheckDeleteWebServerClientCmd
	implements IAPICommandRead {

	/**
	 * Null until initialize runs, so execute must come after it.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_SERVER);

		id = UniqueIdentifier.fromByteArray(primaryKey_);
		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("serverUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		WebServer webServer = WebServer.getByUniqueIdentifier(id,user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("server_name",webServer.getName());
		}


		if(webServer.canDelete()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}


}
