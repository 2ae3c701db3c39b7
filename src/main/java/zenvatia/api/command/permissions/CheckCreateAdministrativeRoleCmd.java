/*
 * Answers whether the caller may create an administrative role. initialize only tags the "READ"
 * audit event, and execute passes the caller and the caller's own administrative group to
 * AdministrativeRole.canCreate, returning Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateAdministrativeRoleClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateAdministrativeRoleCmd extends CheckCreateAdministrativeRoleClientCmd implements IAPICommandRead {
    /**
     * No request keys are decoded here, so nothing is logged beyond the message ID.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_ADMINISTRATIVE_ROLE);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // The group comes from the caller, not the request. The variant that takes a group key
        // shares message ID CHECK_CREATE_ADMINISTRATIVE_ROLE.
        AdministrativeGroup ag = user.getAdministrativeGroup();
        // Unlike the group-key variant, no verbose group name is added to the audit event here.
        return AdministrativeRole.canCreate(user, ag)?Boolean.TRUE:Boolean.FALSE;
    }
}
