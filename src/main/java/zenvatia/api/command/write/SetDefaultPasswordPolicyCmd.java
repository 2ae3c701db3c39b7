package zenvatia.api.command.write;

import zenvatia.api.client.command.write.SetDefaultPasswordPolicyClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Sets the default password policy specified in the the APIPolicyService class
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>policyPK</b><dd>The id for the new default password policy.
 * </dl>
 *
 * <b>Returns:</b><br>
 * void
 */

public class SetDefaultPasswordPolicyCmd
    extends SetDefaultPasswordPolicyClientCmd
    implements IAPICommandModify
{

    /**
     * Set in initialize from passwordPolicyPrimaryKey_ and read in execute.
     */
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("MODIFY");
        event.setMessageID(AdministrativeEventIDs.SET_DEFAULT_PASSWORD_POLICY);

        // This command takes no adaptor. The policy key is the only input decoded.
        id = UniqueIdentifier.fromByteArray(passwordPolicyPrimaryKey_);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.addParameter("policyUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent();

        // The policy is resolved with the caller's rights before it becomes the default.
        PasswordPolicy policy = PasswordPolicy.getByUniqueIdentifier(id, user);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            event.addParameter("policy", policy.getName());
        }

        // No save() follows here. The change is made entirely through this static call, which also
        // receives the caller.
        PasswordPolicy.setDefaultPasswordPolicy(policy, user);

        return null;
    }

}
