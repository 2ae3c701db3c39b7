/*
 * Deletes the server tree (an OwnedURL) whose key the client sends. initialize reads the request
 * through the adaptor and turns serverTreePrimaryKey_ into an identifier. execute then loads the
 * OwnedURL with that identifier and the caller's user, lets the same adaptor apply the request
 * data, and deletes it. initialize must run first, since id stays null until it does.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteServerTreeClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Deletes an OWNED_URL.
 *
 */
public class DeleteServerTreeCmd extends DeleteServerTreeClientCmd implements IAPICommandDelete
{
    /**
     * Reads the request in initialize and fills the loaded object in execute, so it carries state
     * between the two calls.
     */
    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;



    /**
     * Reads the primary key of the server tree (an OWNED_URL object) to delete.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser user) throws DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
        ale.setMessageID(AdministrativeEventIDs.DELETE_SERVER_TREE);
	adaptor.readObject(clientProxy.getInStream());
	// The conversion follows the read because it uses the key that the read has just taken in.
	id = UniqueIdentifier.fromByteArray(serverTreePrimaryKey_);
        // The key goes into the log in Base64 form, and only when parameter logging is on.
        if(clientProxy.isParameterLoggingEnabled())
            ale.setUID(id.toBase64());
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
        throws zenvatia.da.exception.DAException
    {
        AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
        OwnedURL ownedURL = OwnedURL.getByUniqueIdentifier(id, user);
        // In verbose mode the logged URL is the server's prefix, a slash and the URI, so prefix
        // "P" and URI "u" give "P/u".
        if(clientProxy.isVerboseLoggingEnabled())
        {
            WebServer webServer = ownedURL.getWebServer();
            ale.setURL(webServer.getUrlPrefix() + '/' + ownedURL.getURI());
        }
        // The adaptor's data is applied before delete, so delete acts on the object as the client
        // sent it.
        adaptor.fillInPersistent(ownedURL);
        ownedURL.delete();
        return null;

    }
}
