/*
 * Answers whether the caller may create a password policy. initialize only tags the "READ" audit
 * event with the message ID, and execute returns PasswordPolicy.canCreate(user) as Boolean.TRUE or
 * Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreatePasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreatePasswordPolicyCmd  extends CheckCreatePasswordPolicyClientCmd implements IAPICommandRead {
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_PASSWORD_POLICY);
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        // Only the caller is passed; no administrative group or request key takes part.
        return (PasswordPolicy.canCreate(user)?Boolean.TRUE:Boolean.FALSE);
    }
}
