package zenvatia.api.command.write;

import zenvatia.api.client.command.write.TransferOwnershipClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Transfers ownership of a administrative group to another administrative group.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getFromAdminGroupPK</b><dd>the id for the administrative group to transfer from
 *   <dt><b>getToAdminGroupPK</b><dd>the id for the administrative group to transfer to
 * </dl>
 *
 * <b>Returns:</b><br>
 * void
 */
public class TransferOwnershipCmd
    extends TransferOwnershipClientCmd
    implements IAPICommandModify
{
    /**
     * Both identifiers are set in initialize and read in execute.
     */
    UniqueIdentifier  fromid = null;
    UniqueIdentifier  toid = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
        event.setMessageID(AdministrativeEventIDs.TRANSFER_OWNERSHIP);

        // Both keys are decoded up front, so a bad key fails before execute runs.
        fromid = UniqueIdentifier.fromByteArray(fromAdminGroupPK);
        toid   = UniqueIdentifier.fromByteArray(toAdminGroupPK);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.setFromUID(fromid.toBase64());
            event.setToUID(toid.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent();

        // Both groups are resolved with the caller's rights before the transfer. A failed lookup
        // stops the command before anything changes.
        AdministrativeGroup fromgroup = AdministrativeGroup.getByUniqueIdentifier(fromid, user);
        AdministrativeGroup togroup = AdministrativeGroup.getByUniqueIdentifier(toid, user);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            event.setFromGroup(fromgroup.getName());
            event.setToGroup(togroup.getName());
        }

        // Ownership moves from the first group to the second. No separate save() follows this
        // call.
        fromgroup.transferOwnership(togroup);

        return null;
    }
}
