/*
 * Deletes an administrative role. initialize reads the request from the client stream and decodes
 * the inherited role key into id. execute then looks the role up by that id, logs its details and
 * deletes it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteAdminRoleClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeleteAdminRoleCmd extends DeleteAdminRoleClientCmd implements IAPICommandDelete {

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_ADMIN_ROLE);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.adminRolePrimaryKey_);

        if (client.isParameterLoggingEnabled()) {
            log.setRoleUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeRole adminRole = null;
        AdministrativeGroup adminGroup = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        adminRole = AdministrativeRole.getByUniqueIdentifier(this.id, admin);

        if (client.isVerboseLoggingEnabled()) {
            // The owning group is fetched only to log its name, so adminGroup stays null when
            // verbose logging is off.
            adminGroup = adminRole.getAdministrativeGroup();
            log.setAdminGroup(adminGroup.getName());
            log.setAdminRole(adminRole.getName());
            log.setRoleUID(adminRole.getUniqueIdentifier().toBase64());
        }

        // The fetched role is handed to the adaptor that initialize filled from the stream, and
        // then delete is called. The command returns null in every case.
        adaptor.fillInPersistent(adminRole);
        adminRole.delete();

        return null;
    }
}
