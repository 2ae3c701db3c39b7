/*
 * Answers whether the caller may change a given user's password. initialize decodes the request
 * key into the id field and tags the "READ" audit event. execute, run afterwards, loads the
 * entity, optionally logs its name and returns Boolean.TRUE only when User.canModifyPassword
 * allows it.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckChangePasswordClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckChangePasswordCmd  extends CheckChangePasswordClientCmd implements IAPICommandRead {
    /**
     * Null until initialize decodes primaryKey_.
     */
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_CHANGE_PASSWORD);
        this.id = UniqueIdentifier.fromByteArray(this.primaryKey_);
        if(clientProxy.isParameterLoggingEnabled()) {
            logEvent.addParameter("entityUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy
                .getAdministrativeActivityEvent("READ");
        Boolean retval = Boolean.FALSE;
        Entity u = Entity.getByUniqueIdentifier(this.id, user);
        // The name is logged before the permission test, so it is recorded whether the answer is
        // TRUE or FALSE.
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("user_name", u.getName());
        }
        // The entity is cast to User, so the key is expected to name a user.
        if (((User)u).canModifyPassword()) {
            retval = Boolean.TRUE;
        }
        return retval;
    }
}
