/*
 * Updates an administrative group chosen by the key the client sends. initialize reads the request
 * through the group adaptor and converts adminGroupPrimaryKey_ to an identifier. execute loads the
 * group with the caller's user and, in verbose mode, logs a text snapshot of its fields. It then
 * applies the client's values, logs a second snapshot with the policy name and identifier, and
 * saves. The order matters: the first snapshot must come before the fill and the second after it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdministrativeGroupAdaptor;
import zenvatia.api.client.command.write.SaveAdminGroupClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class SaveAdminGroupCmd extends SaveAdminGroupClientCmd implements IAPICommandModify
{
    /**
     * Reads the request in initialize and copies its values into the loaded group in execute.
     */
    APIAdministrativeGroupAdaptor adminGroupAdaptor = new APIAdministrativeGroupAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
        ale.setMessageID(AdministrativeEventIDs.MODIFY_ADMIN_GROUP);

	adminGroupAdaptor.readObject(clientProxy.getInStream());
	// This identifier names the group that execute loads.
	id = UniqueIdentifier.fromByteArray(adminGroupPrimaryKey_);
        if(clientProxy.isParameterLoggingEnabled())
            ale.setAdminGroupUID(id.toBase64());
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {

        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("MODIFY");
	AdministrativeGroup adminGroup = AdministrativeGroup.getByUniqueIdentifier(id, user);
        if(clientProxy.isVerboseLoggingEnabled())
        {
        // Given name g, policy p, policy UID U, forced expiry true and private default false, the
        // string is "[name:[g] passwordpolicy:[p]
        // passwordpolicyUID:[Uisforced_password_expiry:[true] is_new_objects_private_default:
        // false]]".
        ale.setOriginalAdminGroup("[name:[" + adminGroup.getQualifiedName() + "] "
                + "passwordpolicy:[" + adminGroup.getPasswordPolicy().getName() + "] "
                + "passwordpolicyUID:[" + adminGroup.getPasswordPolicy().getUniqueIdentifier().toBase64() +
                "isforced_password_expiry:[" + adminGroup.isForcedPasswordExpiry() + "] " +
                "is_new_objects_private_default: " + adminGroup.isDefaultPrivate() + "]]");
        }
	// The client's values are applied here, between the two snapshots, so the first shows the
	// stored group and the second the changed one.
	adminGroupAdaptor.fillInAdministrativeGroup(adminGroup);
	if(clientProxy.isVerboseLoggingEnabled())
	{
        // The event takes the plain name here, while the snapshots use the qualified name.
        ale.setAdminGroup(adminGroup.getName());
        ale.setPasswordPolicyName(adminGroup.getPasswordPolicy().getName());
        ale.setPasswordPolicyUID(adminGroup.getPasswordPolicyUniqueIdentifier().toBase64());
        ale.setNewAdminGroup("[name:[" + adminGroup.getQualifiedName() + "] "
                + "passwordpolicy:[" + adminGroup.getPasswordPolicy().getName() + "] "
                + "passwordpolicyUID:[" + adminGroup.getPasswordPolicy().getUniqueIdentifier().toBase64() +
                "isforced_password_expiry:[" + adminGroup.isForcedPasswordExpiry() + "] " +
                "is_new_objects_private_default: " + adminGroup.isDefaultPrivate() + "]]");
	}
	// The changes are stored only here.
	adminGroup.save();
        
        return null;
    }
}
