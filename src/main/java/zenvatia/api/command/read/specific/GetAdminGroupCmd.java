/*
 * Server-side read that loads one administrative group by its unique identifier bytes. initialize
 * decodes the bytes into a field and logs the base64 form when parameter logging is on. execute
 * looks the group up with that field in the caller's context.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetAdminGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetAdminGroupCmd 
    extends GetAdminGroupClientCmd 
    implements IAPICommandRead
{
    /**
     * Set by initialize and read by execute, so initialize must run first or the lookup receives
     * null.
     */
    UniqueIdentifier id = null;
    
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_BY_UID);
        // Decoding happens before the logging check because execute needs the identifier whether
        // or not parameters are logged; the base64 form is only for the audit record.
        id = UniqueIdentifier.fromByteArray(adminGroupPrimaryKey_);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("uid", id.toBase64());
        }
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        return AdministrativeGroup.getByUniqueIdentifier(id, cu);
    }
}
