/*
 * Server-side lookup of an administrative group by the name carried in the client command.
 * initialize tags a READ audit event and logs the name only when parameter logging is on. execute
 * passes that name and the calling client user to the group lookup.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetAdminGroupByNameClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetAdminGroupByNameCmd 
    extends GetAdminGroupByNameClientCmd 
    implements IAPICommandRead
{
    
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_BY_NAME);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("name", adminGroupName_);
        }
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        // The client user is handed to the lookup so it runs in the caller's context; what happens
        // for an unknown name is decided by the group lookup.
        return AdministrativeGroup.getByName(adminGroupName_, cu);
    }
}
