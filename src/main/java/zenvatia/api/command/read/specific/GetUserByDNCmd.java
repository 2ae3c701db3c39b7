/*
 * Server-side read command that finds a user by the certificate distinguished name held in the
 * inherited objectName_. initialize sets the GET_USER_BY_DN message ID on the "READ" event and
 * records the DN when parameter logging is on. execute performs the lookup as the calling
 * ClientUser.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetUserByDNClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetUserByDNCmd extends GetUserByDNClientCmd
		implements IAPICommandRead {

	public GetUserByDNCmd() {
		super();
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_USER_BY_DN);
	    if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("dn", objectName_); 			
	    }
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
        // The lookup is by certificate DN, not by user name, even though it reads the same
        // objectName_ field as the by-name command.
        return (User.getByCertDN(objectName_, clientUser));
	}

}
