/*
 * Server-side read command that reports whether the password expiration date of the user named by
 * the inherited myName is overridden rather than set by policy. initialize sets the
 * CHECK_PASSWORD_EXPIRATION_OVERRIDE message ID and logs the name when parameter logging is on.
 * execute loads the user as the caller and returns the flag as a Boolean.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.IsPasswordExpirationDateOverriddenClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class IsPasswordExpirationDateOverriddenCmd extends
		IsPasswordExpirationDateOverriddenClientCmd implements IAPICommandRead {

	public IsPasswordExpirationDateOverriddenCmd() {
		super();
	}

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		AdministrativeActivityEvent event = clientProxy
				.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_PASSWORD_EXPIRATION_OVERRIDE);
	    if(clientProxy.isParameterLoggingEnabled()) {
		    event.addParameter("user", myName); 			
	    }
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException {
		User user = User.getByName(myName, clientUser);
        // The primitive result is mapped to the Boolean.TRUE or Boolean.FALSE constants, because
        // execute returns an Object.
        if (user.isPasswordPolicyExpirationDateOverridden()) {
        	return Boolean.TRUE;
        } else {
        	return Boolean.FALSE;
        }
	}
}
