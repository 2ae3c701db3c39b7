/*
 * Deletes a password policy. initialize reads the request from the client stream and decodes the
 * inherited policy key into id. execute loads the policy by that id and deletes it. With verbose
 * logging on, the policy name is logged, and the event is attached to the policy with auto logging
 * for the duration of the delete.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeletePasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeletePasswordPolicyCmd extends DeletePasswordPolicyClientCmd implements IAPICommandDelete {

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_PASSWORD_POLICY);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.passwordPolicyPrimaryKey_);

        if (client.isParameterLoggingEnabled()) {
            log.setPolicyUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        PasswordPolicy passwordPolicy = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        passwordPolicy = PasswordPolicy.getByUniqueIdentifier(this.id, admin);

        if (client.isVerboseLoggingEnabled()) {
            log.setPolicy(passwordPolicy.getName());
            passwordPolicy.setAdminLogEvent(log);
            passwordPolicy.setAutoLoggingMode(true);
        }

        adaptor.fillInPersistent(passwordPolicy);

        // The cleanup sits in finally so the attached event and auto logging mode are cleared even
        // when delete throws. It repeats the verbose check, so it only undoes what the block above
        // set.
        try {
            passwordPolicy.delete();
        } finally {
            if (client.isVerboseLoggingEnabled()) {
                passwordPolicy.setAutoLoggingMode(false);
                passwordPolicy.setAdminLogEvent(null);
            }
        }

        return null;
    }
}
