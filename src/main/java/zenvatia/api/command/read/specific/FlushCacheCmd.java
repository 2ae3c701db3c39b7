/*
 * Server-side handling of a request that clears the authentication server caches through the
 * runtime facade and answers null. It implements the general command interface rather than the
 * read interface the other commands here use, and it takes its audit event from the proxy without
 * a category argument.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.FlushCacheClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommand;
import zenvatia.api.server.APIClientProxy;
import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This command is used to flush the internal caches of
 * the authentication server.
 * <p>
 * The command returns null on success.
 */
public class FlushCacheCmd
    extends FlushCacheClientCmd
    implements IAPICommand
{
    public void initialize(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        // The audit event is fetched without the READ category the query commands pass, and no
        // parameters are attached because the command carries none.
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent(); 
        aae.setMessageID(AdministrativeEventIDs.FLUSH_CACHE);
    }

    public Object execute(APIClientProxy cp, ClientUser cu) 
    throws DAException 
    {
        RuntimeFacade rf = null;

        try {
            //Get the facade
            rf = RuntimeFacade.getInstance();

            //Flush the server caches
            rf.clearAuthServerCaches();
        } catch (NoAuthorizersAvailableException naae) {
            // When no authorization servers are available the flush fails with the no-auth-servers
            // return code instead of returning null, so a null result means the facade call
            // finished.
            throw new APICommandException(APICommandException.RC_NO_AUTH_SERVERS, naae.getMessage());
        }

        return null;
    }
}
