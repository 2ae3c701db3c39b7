/*
 * Answers whether the caller may create an administrative role inside a named administrative
 * group. initialize decodes adminGroupPK_ into id, tags the "READ" audit event with the same
 * message ID as the caller's-own-group check, and optionally logs the key. execute, run after it,
 * loads the group by that id, optionally logs its name and asks AdministrativeRole.canCreate.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckCreateAdministrativeRoleInAdministrativeGroupCmd extends
        CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd implements IAPICommandRead {
    /**
     * Null until initialize runs; execute passes it straight to the lookup.
     */
    UniqueIdentifier   id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
         logEvent.setMessageID(AdministrativeEventIDs.CHECK_CREATE_ADMINISTRATIVE_ROLE);
         this.id = UniqueIdentifier.fromByteArray(this.adminGroupPK_);
         if(clientProxy.isParameterLoggingEnabled()) {
             logEvent.addParameter("groupUID",id.toBase64());
         }
    }

    /**
     * Check if we can create a role in this admin group
     */
    public Object execute(APIClientProxy clientProxy, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
        Boolean retval;
        // There is no catch here, so a failing lookup ends execute with an exception rather than a
        // FALSE answer.
        AdministrativeGroup ag = AdministrativeGroup.getByUniqueIdentifier(this.id, user);
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("group_name",ag.getName());
        }
        // This is the same canCreate used for the caller's own group, here given the looked-up
        // group instead.
        retval = AdministrativeRole.canCreate(user, ag)?Boolean.TRUE:Boolean.FALSE;
        return retval;
    }

}
