/*
 * Answers whether the caller may create an administrative user. initialize only tags the "READ"
 * audit event, and execute checks AdministrativeUser.canCreate against the caller's own
 * administrative group, returning Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateAdministrativeUserClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateAdministrativeUserCmd extends CheckCreateAdministrativeUserClientCmd implements IAPICommandRead {
    // don't do any of the real work in this read-only method
    // just return whether the operation is permitted or not
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_ADMINISTRATIVE_USER);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The target group is never taken from the request, so the answer always concerns the
        // caller's own group.
        return (AdministrativeUser.canCreate(user, user.getAdministrativeGroup())?Boolean.TRUE:Boolean.FALSE);
    }
}
