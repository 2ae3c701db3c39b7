/*
 * Deletes a web server chosen by the key the client sends. initialize reads the request and
 * converts webServerPrimaryKey_ to an identifier. execute loads the server with the caller's user
 * and, in verbose mode, copies its name, hostname and administrative group into the event before
 * the delete. It then attaches the event, turns on auto-logging, applies the adaptor's data and
 * deletes the server, and a finally block undoes the logging setup.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteWebServerClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Deletes a server.
 *
 */
public class DeleteWebServerCmd extends DeleteWebServerClientCmd implements IAPICommandDelete
{
    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
        ale.setMessageID(AdministrativeEventIDs.DELETE_SERVER);

	adaptor.readObject(clientProxy.getInStream());
	// The key read just above becomes the identifier that execute looks up.
	id = UniqueIdentifier.fromByteArray(webServerPrimaryKey_);
        if(clientProxy.isParameterLoggingEnabled())
            ale.setServerUID(id.toBase64());


    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws DAException
    {

        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
	WebServer webServer = WebServer.getByUniqueIdentifier(id, user);
        // These details are read before the delete, while the server object is still complete; the
        // group is logged both by qualified name and by identifier.
        if(clientProxy.isVerboseLoggingEnabled())
        {
		ale.setServer(webServer.getName());
		ale.setHostname(webServer.getHostname());
		ale.setAdminGroup(webServer.getAdministrativeGroup().getQualifiedName());
		ale.setAdminGroupUID(webServer.getAdministrativeGroupUniqueIdentifier().toBase64());
		webServer.setAdminLogEvent(ale);
		webServer.setAutoLoggingMode(true);
        }
	adaptor.fillInPersistent(webServer);
	// The finally block undoes the logging setup even when delete throws.
	try
	{
		webServer.delete();
	}
	finally
	{
		// This tests the same verbose flag as the setup, so the reset matches it.
		if(clientProxy.isVerboseLoggingEnabled())
		{
			webServer.setAutoLoggingMode(false);
			webServer.setAdminLogEvent(null);
		}

	}
        return null;
    }
}
