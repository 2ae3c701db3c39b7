/*
 * Answers whether the caller may create a group. initialize only tags the "READ" audit event, and
 * execute checks Group.canCreate against the caller's own administrative group, returning
 * Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateGroupCmd  extends CheckCreateGroupClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_GROUP);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The group is taken from the caller, not the request, so no keys need decoding.
        AdministrativeGroup ag = user.getAdministrativeGroup();
        return (Group.canCreate(user, ag)?Boolean.TRUE:Boolean.FALSE);
    }
}
