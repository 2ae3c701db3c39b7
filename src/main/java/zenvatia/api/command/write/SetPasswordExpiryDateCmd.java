package zenvatia.api.command.write;

import zenvatia.api.client.command.write.SetPasswordExpiryDateClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * sets a users password expiry date.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <p>
 * <b>Parameters:</b>
 *
 * <dl>
 *
 * <dt><b>getName</b></dt>
 * <dd>
 *    The user name.
 * </dd>
 * <dt><b>getExpiryDate</b></dt>
 * <dd>
 *    The new password expiration date
 * </dd>
 *
 * </dl>
 */

public class SetPasswordExpiryDateCmd
    extends SetPasswordExpiryDateClientCmd
    implements IAPICommandModify
{

    /**
     * The user is identified by name, not by identifier, so nothing is decoded here.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("MODIFY");
        event.setMessageID(AdministrativeEventIDs.SET_PASSWORD_EXPIRY);

        if (clientProxy.isParameterLoggingEnabled()) {
            event.addParameter("user", myName);
            // The expiry date is logged exactly as received, and only when parameter logging is
            // on.
            event.addParameter("expiry", myPWExpiryDate);
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        // Looked up by name with the caller's rights.
        User thisuser = User.getByName(myName, user);
        thisuser.setPasswordExpirationDate(myPWExpiryDate);
        // The new expiration date is persisted only by this save.
        thisuser.save();

        return null;
    }

}
