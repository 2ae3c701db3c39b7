package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetDefaultAccountLifetimeClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.date.TimeInterval;

/**
 * Gets the system default account lifetime TimeInterval (in STRING 
 * format). Internally, the lifetime in milliseconds is converted to
 * seconds and wrapped in a zenvatia.util.date.TimeInterval, whose string
 * form is returned to the client.
 */
public class GetDefaultAccountLifetimeCmd
	extends GetDefaultAccountLifetimeClientCmd
	implements IAPICommandRead
{
    
       
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        //command has no parameters
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.GET_DEFAULT_ACCOUNT_LIFETIME);
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        // Converts milliseconds to seconds, e.g. 86,400,000 ms becomes 86,400 s; integer division
        // drops any sub-second remainder.
        return new TimeInterval(User.getDefaultAccountLifetime() / 1000L).toString();
    }
}
