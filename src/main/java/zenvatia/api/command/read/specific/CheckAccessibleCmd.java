/*
 * Server-side handling of a read request asking whether a named user may reach a URL path on a web
 * server, using the user, server, path and password fields inherited from the client command.
 * initialize records a READ audit event and attaches the user, server and path only when parameter
 * logging is on. execute then asks the runtime facade. It answers true for an unprotected path and
 * false when a supplied password fails validation. Otherwise it returns whatever the facade's URL
 * access check gives.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.CheckAccessibleClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckAccessibleCmd
    extends CheckAccessibleClientCmd
    implements IAPICommandRead
{
    
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.CHECK_URL_ACCESS);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("user", myUserName);
            aae.addParameter("server", myWebServer);
            aae.addParameter("path", myURI);
        }
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        RuntimeFacade rf = null;

        try 
        {
            rf = RuntimeFacade.getInstance();
            // An unprotected path short-circuits to true, so neither the password nor the user
            // name is checked in that case.
            if (! rf.isUrlProtected(myURI, myWebServer))
            {
                return Boolean.TRUE;
            }
            else
            {
                // A null password skips credential validation, so the check rests on the user name
                // alone; a non-null password that fails validation answers false before any access
                // lookup.
                if ((myPW != null) && (! rf.validateUser(myUserName, myPW)))
                {
                    return Boolean.FALSE;
                }
                return rf.checkUrlAccess(myUserName, myURI, myWebServer);
            }
        }
        catch (NoAuthorizersAvailableException e)
        {
            // Having no authorization servers is reported to the client as a command error with
            // its own return code, not as the facade's exception.
            throw new APICommandException(APICommandException.RC_NO_AUTH_SERVERS, e.getMessage());
        }
    }    
}
