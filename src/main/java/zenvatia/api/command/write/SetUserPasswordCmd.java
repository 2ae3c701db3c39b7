package zenvatia.api.command.write;

import zenvatia.api.client.command.write.SetUserPasswordClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Sets a user password.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getName</b></dt>
 *   <dd>The user.</dd>
 *   <dt><b>getPassword</b></dt>
 *   <dd>The new password.</dd>
 * </dl>
 *
 */

public class SetUserPasswordCmd
extends SetUserPasswordClientCmd
implements IAPICommandModify
{

    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("MODIFY");
        event.setMessageID(AdministrativeEventIDs.SET_PASSWORD);

        // Only the user name is added to the event. The password is never logged here.
        if (clientProxy.isParameterLoggingEnabled()) {
            event.addParameter("user", userName_);
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {

        // Looked up by name with the caller's rights. The new password is persisted only by the
        // save below.
        User theuser = User.getByName(userName_, user);
        theuser.setPassword(password_);

        theuser.save();

        return null;
    }

}
