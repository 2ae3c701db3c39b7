/*
 * Server-side read command that reports whether the inherited userName belongs to an
 * administrative user. initialize tags the "READ" event and logs the name when parameter logging
 * is on. execute tries the administrative-user lookup first and falls back to the ordinary user
 * lookup to tell a plain user from an unknown name.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.IsAdministrativeUserClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class IsAdministrativeUserCmd extends IsAdministrativeUserClientCmd
		implements IAPICommandRead {

	public IsAdministrativeUserCmd() {
		super();
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
        event.setMessageID(AdministrativeEventIDs.CHECK_URL_ACCESS);
        if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("user", userName); 			
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {

        // TRUE is the starting value and changes only when the administrative lookup throws
        // NoSuchEntryException and the plain lookup then succeeds. An administrator gives TRUE and
        // an ordinary user gives FALSE. If the plain lookup also throws, that exception leaves
        // execute and no Boolean is returned.
        Boolean rc = Boolean.TRUE;
        try {
            AdministrativeUser.getByName(userName, clientUser);
        } catch (NoSuchEntryException nseex) { 
            //
            // since the user is not an administrative user, lets
            // verify that they exist as a user.
            //
            User.getByName(userName, clientUser);
            rc = Boolean.FALSE;
        }
        return (rc);
	}
}
