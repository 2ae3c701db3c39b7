/*
 * Server-side read returning the password lifetime from the calling client user's administrative
 * group, as the string form of a time interval. initialize only tags a READ audit event.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetDefaultPasswordLifetimeClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.date.TimeInterval;

public class GetDefaultPasswordLifetimeCmd
	extends GetDefaultPasswordLifetimeClientCmd
	implements IAPICommandRead
{
    
	public void initialize(APIClientProxy cp, ClientUser cu) throws DAException {
		//parameterless command
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.GET_DEFAULT_PASSWORD_LIFETIME);
	}
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException {
        // Integer division by 1000 drops any remainder, for example 90061500 gives 90061 before
        // wrapping; despite the command's name, the policy comes from the caller's own group.
        return new TimeInterval( 
                    cu.getAdministrativeGroup()
                        .getPasswordPolicy()
                            .getLifetime() / 1000L 
                ).toString();
    }
}
