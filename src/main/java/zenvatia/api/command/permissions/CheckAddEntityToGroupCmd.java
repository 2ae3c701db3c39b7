/*
 * Answers, without changing anything, whether the calling user may add a given entity to a given
 * group. initialize turns the request's two byte-array keys into identifiers held in fields, sets
 * the message ID on the "READ" audit event and, when parameter logging is on, records both keys in
 * Base64. execute relies on those fields, so it must run after initialize, and it returns
 * Boolean.TRUE or Boolean.FALSE.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckAddEntityToGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckAddEntityToGroupCmd extends CheckAddEntityToGroupClientCmd implements IAPICommandRead {
    /**
     * Both stay null until initialize fills them.
     */
    UniqueIdentifier parentID = null, id = null;

    public void initialize(APIClientProxy client, ClientUser user) throws DAException {
        AdministrativeActivityEvent logEvent = client.getAdministrativeActivityEvent("READ");
        logEvent.setMessageID(AdministrativeEventIDs.CHECK_ADD_MEMBER_TO_GROUP);
        this.parentID = UniqueIdentifier.fromByteArray(this.parentGroupPrimaryKey_);
        this.id = UniqueIdentifier.fromByteArray(this.entityPrimaryKey_);
        if(client.isParameterLoggingEnabled()) {
            logEvent.addParameter("groupUID", parentID.toBase64());
            logEvent.addParameter("entityUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy client, ClientUser user) throws DAException {
        Boolean retval = Boolean.FALSE;
        AdministrativeActivityEvent logEvent = client.getAdministrativeActivityEvent("READ");
        // This lookup sits outside the try, so a missing group is not turned into FALSE.
        Entity parent = Entity.getByUniqueIdentifier(this.parentID, user);
        Entity e = null;
        try {
            // The member is looked up so that a missing one yields FALSE through the empty catch,
            // and so that its type and name can be logged. The answer itself depends only on the
            // group.
            e = Entity.getByUniqueIdentifier(this.id, user);
            if (((Group)parent).canModify()) {
                retval = Boolean.TRUE;
            }
        } catch (NoSuchEntryException e1) {
        }
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEvent.addParameter("group", parent.getName());
            // e is null when the member lookup failed, so only the group name is logged then.
            if (e != null) {
                logEvent.addParameter("member_type", e.getType());
                logEvent.addParameter("member_name", e.getName());
            }
        }
        return retval;
    }
}
