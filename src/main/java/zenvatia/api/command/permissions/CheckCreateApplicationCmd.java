/*
 * Answers whether the caller may create an application. initialize tags the "READ" audit event
 * with the message ID, and execute asks Application.canCreate with the caller and the caller's own
 * administrative group, returning Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateApplicationClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateApplicationCmd  extends  CheckCreateApplicationClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_APPLICATION);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // No request fields are read, so every answer concerns the caller's own group only.
        return (Application.canCreate(user,user.getAdministrativeGroup())?Boolean.TRUE:Boolean.FALSE);
    }

}
