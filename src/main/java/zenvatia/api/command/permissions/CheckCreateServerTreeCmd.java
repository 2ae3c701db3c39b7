/*
 * Answers whether the caller may create a server tree. initialize only tags the "READ" audit
 * event, and execute returns the result of OwnedURL.canCreate(user) as Boolean.TRUE or
 * Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateServerTreeClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateServerTreeCmd  extends CheckCreateServerTreeClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_SERVER_TREE);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The check behind this command is OwnedURL's, given nothing but the caller.
        return (OwnedURL.canCreate(user)?Boolean.TRUE:Boolean.FALSE);
    }

}
