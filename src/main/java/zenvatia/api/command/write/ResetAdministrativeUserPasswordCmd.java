/*
 * Changes an administrative user's password only when the old password checks out. execute loads
 * the user as SYSTEM_USER and sets SYSTEM_USER as its client user. It then validates
 * myOldPassword, sets myNewPassword and saves, logging the user before and after in verbose mode.
 * A PermissionDeniedException from this sequence is rethrown as an APICommandException with
 * RC_TRANSPORT_ERROR and the same message.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.command.write.ResetAdministrativeUserPasswordClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class ResetAdministrativeUserPasswordCmd extends ResetAdministrativeUserPasswordClientCmd implements IAPICommandModify
{
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
		ale.setMessageID(AdministrativeEventIDs.RESET_PASSWORD);
        	if(clientProxy.isParameterLoggingEnabled())
		{
			ale.setUser(myUserName);
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		try
		{
			// If getByName returns a user that is not an AdministrativeUser, this cast throws
			// ClassCastException, which the catch below does not handle.
			AdministrativeUser user = (AdministrativeUser) AdministrativeUser.getByName(myUserName, ClientUser.SYSTEM_USER);
			AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
			if( clientProxy.isVerboseLoggingEnabled())
			ale.setOriginalAdminUser(user);

			// The client user is set before validation, password change and save, so all three run
			// as SYSTEM_USER.
			user.setClientUser(ClientUser.SYSTEM_USER);
			// validate the old password
			user.validatePassword(myOldPassword);

			// set the new password
			user.setPassword(myNewPassword);
			// The new state is logged after setPassword but before save.
			if( clientProxy.isVerboseLoggingEnabled())
			ale.setNewAdminUser(user);

			// Save comes last, so a failed validation leaves nothing saved.
			user.save();
			return null;
		}
			// turn the caught PermissionDeniedException into an APICommandException
			// so that the caller can intercept the security exception (wrong password)
			catch(PermissionDeniedException pde)
			{
				throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,pde.getMessage());
			}

	}

}
