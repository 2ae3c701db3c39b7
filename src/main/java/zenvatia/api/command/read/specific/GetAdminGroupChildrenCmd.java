/*
 * Server-side read that returns the child groups of an administrative group identified by its
 * unique identifier bytes. initialize only tags the audit event and logs no parameters. execute
 * converts the bytes, loads the parent group in the caller's context and returns its children.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetAdminGroupChildrenClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetAdminGroupChildrenCmd 
    extends GetAdminGroupChildrenClientCmd
    implements IAPICommandRead
{

    public void initialize(APIClientProxy cp, ClientUser cu)
    throws DAException
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_CHILDREN);
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu)
    throws DAException 
    {
        // The identifier is decoded here in execute rather than in initialize, so it never reaches
        // the audit event.
        UniqueIdentifier uid = UniqueIdentifier.fromByteArray(parentUID);
        AdministrativeGroup parent = AdministrativeGroup.getByUniqueIdentifier(uid, cu);
        // Relies on the parent lookup yielding a group; the result is whatever that group's
        // children call returns.
        return parent.getChildren();
    }
}
