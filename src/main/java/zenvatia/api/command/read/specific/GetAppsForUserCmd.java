/*
 * Server-side read listing the applications on which a named user holds a given function. execute
 * loads every application visible to the calling client user. It then asks the runtime facade,
 * once per application, whether the user has the function, and keeps those that pass. The full
 * application list is handed to the dispose helper in a finally block whether or not the checks
 * succeed.
 */
package zenvatia.api.command.read.specific;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.command.read.specific.GetAppsForUserClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetAppsForUserCmd
    extends GetAppsForUserClientCmd
    implements IAPICommandRead
{
    
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_APPLICATIONS_FOR_USER);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("user", myUserName);
            aae.addParameter("function", myAppFunc);
        }
    }
        
    public Object execute(APIClientProxy cp, ClientUser cu)
    throws DAException 
    {
        Application currApp;
        RuntimeFacade rf = null;
        List applicationList = null;
        
        try
        {
            rf = RuntimeFacade.getInstance();
            // Only the starting capacity is 100; the list grows past it if more applications pass.
            List acceptedApplications = new ArrayList(100);
            
            applicationList = Application.getAllVisibleBy(cu);
            Iterator iterator = applicationList.iterator();
            
            // default to the access function when none is given
            if ((myAppFunc == null) || (myAppFunc.trim().length() == 0))
            {
                // Blank or whitespace-only names count as missing too; the default is written back
                // into the command's field, so it stays set after execute.
                myAppFunc = "ACCESS";
            }
                
            while (iterator.hasNext())
            {
                currApp = (Application)(iterator.next());
                
                // Applications are matched by name with one facade call each, so the cost grows
                // with the number of applications the caller can see.
                if (rf.checkFunctionAccess(currApp.getName(), myAppFunc, myUserName))
                {
                    acceptedApplications.add(currApp);
                }
            }
            
            return acceptedApplications;
        }
        catch (NoAuthorizersAvailableException e)
        {
            // A missing authorization server aborts the whole listing, and no partial list is
            // returned.
            throw new APICommandException(APICommandException.RC_NO_AUTH_SERVERS, e.getMessage());
        }
        finally
        {
            // Runs on success, on the no-auth-servers error and on any other exception; if the
            // application lookup itself threw, the helper is called with null.
            DisposeUtils.disposeObject(applicationList);
        }
    }
}
