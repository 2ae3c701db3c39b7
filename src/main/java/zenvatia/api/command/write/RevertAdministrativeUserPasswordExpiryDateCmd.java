/*
 * Reverts the password expiration date of the administrative user named by myName. initialize
 * records the event type and, with parameter logging, the name. execute looks the user up with the
 * caller's user, reverts the date and saves, logging the user before and after in verbose mode.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.RevertAdministrativeUserPasswordExpiryDateClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class RevertAdministrativeUserPasswordExpiryDateCmd extends RevertAdministrativeUserPasswordExpiryDateClientCmd
        implements IAPICommandModify
{
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException
	{

		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		ale.setMessageID(AdministrativeEventIDs.RESET_PASSWORD_EXPIRY);
		if(clientProxy.isParameterLoggingEnabled())
		{
			ale.setUser(myName);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		// The result is cast to AdministrativeUser; a user of another type makes the cast throw
		// ClassCastException.
		AdministrativeUser user = (AdministrativeUser) AdministrativeUser.getByName(myName, clientUser);
		AdministrativeUser old = (AdministrativeUser) user.clone();
		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		// The before entry is written ahead of the revert, and the after entry follows it.
		if( clientProxy.isVerboseLoggingEnabled())
		ale.setOriginalAdminUser(user);
		user.revertPasswordExpirationDate();
		if( clientProxy.isVerboseLoggingEnabled())
		ale.setNewAdminUser(user);
		// Nothing is stored until save.
		user.save();
		return null;
	}

}
