/*
 * Answers whether the caller may create a user. initialize only tags the "READ" audit event, and
 * execute checks User.canCreate against the caller's own administrative group, returning
 * Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateUserClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateUserCmd  extends CheckCreateUserClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_USER);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The group is taken from the caller, so the request carries no group key for this check.
        AdministrativeGroup ag = user.getAdministrativeGroup();
        return (User.canCreate(user,ag)?Boolean.TRUE:Boolean.FALSE);
    }
}
