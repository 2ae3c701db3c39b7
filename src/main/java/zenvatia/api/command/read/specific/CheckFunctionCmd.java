/*
 * Server-side handling of a read request asking whether a named user may use a named function of a
 * named application. initialize records a READ audit event, carrying the user, application and
 * function names only when parameter logging is on. execute sends the question to the runtime
 * facade. Without a password it asks for an access check by name only; with a password it calls
 * the facade's check that also receives the password.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.CheckFunctionClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckFunctionCmd
    extends CheckFunctionClientCmd
    implements IAPICommandRead
{
    
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ"); 
        aae.setMessageID(AdministrativeEventIDs.CHECK_FUNCTION_ACCESS);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("user", myUserName);
            aae.addParameter("application", myAppName);
            aae.addParameter("function", myFuncName);
        }
    }
    
    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        RuntimeFacade rf = null;
        
        try 
        {
            rf = RuntimeFacade.getInstance();
            // Only null selects the name-only check; any non-null password, even an empty one,
            // goes to the variant that takes the password.
            if (myPW == null)
            {
                return rf.checkFunctionAccess(myAppName, myFuncName, myUserName);
            }
            else
            {
                return rf.checkFunction(myAppName, myFuncName, myUserName, myPW);
            }
        }
        catch (NoAuthorizersAvailableException e)
        {
            // Missing authorization servers become a command error with the dedicated return code.
            throw new APICommandException(APICommandException.RC_NO_AUTH_SERVERS, e.getMessage());
        }
    }
}
