/*
 * Server-side read command that fetches a user by the name in the inherited objectName_.
 * initialize sets the GET_USER_BY_NAME message ID and logs the name when parameter logging is on.
 * execute looks the user up as the calling ClientUser.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetUserClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetUserCmd extends GetUserClientCmd implements IAPICommandRead {
	public GetUserCmd() {
		super();
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_USER_BY_NAME);
	    if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("user", objectName_); 			
	    }
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
        // Returns the user object as found; a DAException from the lookup leaves execute
        // unchanged.
        return (User.getByName(objectName_, clientUser));
	}

}
