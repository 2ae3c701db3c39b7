/*
 * Forces password expiration for the user named by myName. initialize only records the event type
 * and, with parameter logging, the name. execute looks the user up with the caller's user and
 * calls forcePasswordExpiration(false) before saving. In verbose mode administrative users are
 * logged before and after the change.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.ForcePasswordExpirationClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class ForcePasswordExpirationCmd extends ForcePasswordExpirationClientCmd implements IAPICommandModify
{
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException
	{
		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		ale.setMessageID(AdministrativeEventIDs.FORCE_PASSWORD_EXPIRATION);
		if(clientProxy.isParameterLoggingEnabled())
		{
			ale.setUser(myName);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException
	{
		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		// The lookup uses the calling user, whereas both password reset commands look up as
		// SYSTEM_USER.
		User user = User.getByName(myName, clientUser);
		// Only an AdministrativeUser is logged; other users go through the change with no before
		// or after entry.
		if( (user instanceof AdministrativeUser) && (clientProxy.isVerboseLoggingEnabled()))
    		{
			ale.setOriginalAdminUser(((AdministrativeUser) user));
		}
		user.forcePasswordExpiration(false);
		if( (user instanceof AdministrativeUser) && (clientProxy.isVerboseLoggingEnabled()))
		{
			ale.setNewAdminUser(((AdministrativeUser) user));
		}
		// The change is kept only once save runs.
		user.save();
		return null;
	}
}
