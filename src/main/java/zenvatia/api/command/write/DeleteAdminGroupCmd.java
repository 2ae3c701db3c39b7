/*
 * Deletes an administrative group in two queued steps. initialize consumes the request from the
 * client stream and turns the inherited key bytes into the id field. execute then loads the group
 * by that id and deletes it, so execute depends on initialize having run. With verbose logging on,
 * the group's name and password policy are logged, and the event is attached to the group for the
 * delete.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteAdminGroupClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeleteAdminGroupCmd extends DeleteAdminGroupClientCmd implements IAPICommandDelete {

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_ADMIN_GROUP);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.adminGroupPrimaryKey_);

        if (client.isParameterLoggingEnabled()) {
            log.setAdminGroupUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeGroup adminGroup = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        adminGroup = AdministrativeGroup.getByUniqueIdentifier(this.id, admin);

        if (client.isVerboseLoggingEnabled()) {
            log.setAdminGroup(adminGroup.getName());
            log.setPasswordPolicyName(adminGroup.getPasswordPolicy().getName());
            log.setPasswordPolicyUID(adminGroup.getPasswordPolicyUniqueIdentifier().toBase64());
            adminGroup.setAdminLogEvent(log);
            adminGroup.setAutoLoggingMode(true);
        }

        adaptor.fillInPersistent(adminGroup);

        // The finally block detaches the log event and turns auto logging off even when delete
        // throws, so the group does not keep the event after this call. The same verbose check
        // guards both the setup and the cleanup.
        try {
            adminGroup.delete();
        } finally {
            if (client.isVerboseLoggingEnabled()) {
                adminGroup.setAutoLoggingMode(false);
                adminGroup.setAdminLogEvent(null);
            }
        }

        return null;
    }
}
