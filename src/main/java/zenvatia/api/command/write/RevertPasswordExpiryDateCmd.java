/*
 * initialize records the event type and, with parameter logging, the user name; execute does the
 * lookup with the caller's user and saves after the revert.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.RevertPasswordExpiryDateClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Takes in a User name, calls the user getByName method.
 * The user's revertPasswordExpirationDate method is then called to revert the PasswordDate
 *
 * @see User
 * @see AdministrativeUser
 *
 */
public class RevertPasswordExpiryDateCmd extends RevertPasswordExpiryDateClientCmd 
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
		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		User user = User.getByName(myName, clientUser);
		// Logging happens only for an AdministrativeUser in verbose mode; other users skip the
		// before entry.
		if( (user instanceof AdministrativeUser) && (clientProxy.isVerboseLoggingEnabled()))
		{
    			ale.setOriginalAdminUser(((AdministrativeUser) user));
		}	
		user.revertPasswordExpirationDate();
		// This checks the same conditions again, so a user that had a before entry also gets an
		// after entry.
		if( (user instanceof AdministrativeUser) && (clientProxy.isVerboseLoggingEnabled()))
		{
			ale.setNewAdminUser(((AdministrativeUser) user));
		}		
		// Without this save the reverted date would not be kept.
		user.save();
		return null;
	}
}
