/*
 * Answers whether the caller may create an administrative group. initialize only sets the message
 * ID on the "READ" audit event, and execute returns AdministrativeGroup.canCreate(user) as
 * Boolean.TRUE or Boolean.FALSE, reading no request fields.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateAdministrativeGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateAdministrativeGroupCmd extends CheckCreateAdministrativeGroupClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_ADMINISTRATIVE_GROUP);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The decision depends only on the caller; there is no group or parent to look up.
        return AdministrativeGroup.canCreate(user)?Boolean.TRUE:Boolean.FALSE;
    }

}
