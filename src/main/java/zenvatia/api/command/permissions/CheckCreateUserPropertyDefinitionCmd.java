/*
 * Answers whether the caller may create a user property definition. initialize only sets the
 * message ID on the "READ" audit event, and execute asks PropertyDefinition.canCreate with the
 * caller and the caller's own administrative group, returning Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateUserPropertyDefinitionCmd  extends CheckCreateUserPropertyDefinitionClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_PROPERTY_DEFINITION);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The group is the caller's, not one named in the request; no key is decoded in
        // initialize.
        AdministrativeGroup ag = user.getAdministrativeGroup();
        return (PropertyDefinition.canCreate(user, ag)?Boolean.TRUE:Boolean.FALSE);
    }

}
