/*
 * Reports whether the owned URL named by the command's primary key can be deleted. initialize tags
 * the READ event with the server-tree check, decodes the inherited primaryKey_ into id, and logs
 * it in Base64 when parameter logging is on. execute loads the URL for the calling user and
 * returns canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeleteServerTreeClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeleteServerTreeCmd extends CheckDeleteServerTreeClientCmd 
	implements IAPICommandRead {

	/**
	 * Null until initialize runs, so execute must come after it.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_SERVER_TREE);

		id = UniqueIdentifier.fromByteArray(primaryKey_);


		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("resourceUID",id.toBase64());
		}

	}

	public Object execute(APIClientProxy clientProxy,ClientUser user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		OwnedURL url = OwnedURL.getByUniqueIdentifier(id,user);
               
                // Under verbose logging, the URL's web server is also loaded so that the log shows
                // a full address: a prefix P and a URI U are joined as "P/U".
                if (APIClientProxy.isVerboseLoggingEnabled()) {
			WebServer server = url.getWebServer();
                        StringBuffer sb = new StringBuffer();
                        sb.append(server.getUrlPrefix());
			sb.append('/');
                        sb.append(url.getURI());
			event.addParameter("url",sb.toString());
		}


		if(url.canDelete()){
			return Boolean.TRUE;
		}

		else{
			return Boolean.FALSE;
		}

	}


}
