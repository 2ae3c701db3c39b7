/*
 * Server-side read command that returns the password expiration date of the user named by the
 * inherited myName. initialize tags the proxy's "READ" audit event and adds the user name only
 * when the proxy allows parameter logging. execute looks the user up by that name, acting as the
 * calling ClientUser, and returns the date.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetPasswordExpiryDateClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetPasswordExpiryDateCmd extends GetPasswordExpiryDateClientCmd
        implements IAPICommandRead {

	public GetPasswordExpiryDateCmd()
	{
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = 
			clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_PASSWORD_EXPIRATION_DATE_FOR_USER);
		if(clientProxy.isParameterLoggingEnabled())
		{
		    event.addParameter("user", myName); 			
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		// The lookup runs as the caller's ClientUser, and any DAException it raises is passed out
		// of execute unchanged.
		User user = User.getByName(myName, clientUser);
		return (user.getPasswordExpirationDate());
	}

}
