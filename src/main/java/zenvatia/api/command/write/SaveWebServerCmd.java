package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIWebServerAdaptor;
import zenvatia.api.client.command.write.SaveWebServerClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Saves web server attributes specified in the the APIWebServerService class
 * by updating the web server's attributes.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getWebServerPK</b><dd>the id for the server to be modified.
 *   <dt><b>getUrlPrefix</b><dd>(optional) the new url-prefix for the server.
 *   <dt><b>isSSLEnabled</b><dd>(optional) whether or not SSL protocol should be used for this web server.
 *   <dt><b>getDescription</b><dd>(optional) the new description for the server.
 *   <dt><b>getServerUID</b><dd>(optional) the new UID for the server to be modified.
 *   <dt><b>getDNSName</b><dd>(optional) the new DNS Name for the server to be modified.
 *   <dt><b>getLDAPDirectoryPK</b><dd>(optional) the new LDAP Directory for the server to be modified.
 *   <dt><b>isEmbedHostName</b><dd>(optional) whether or not to embed Host Name for the server to be modified.
 * </dl>
 *
 * <b>Returns:</b><br>
 * WebServer
 */
public class SaveWebServerCmd
extends SaveWebServerClientCmd
implements IAPICommandModify
{
    /**
     * Filled from the request stream in initialize. fillInWebServer applies it in execute.
     */
    APIWebServerAdaptor  adaptor = new APIWebServerAdaptor();

    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
         event.setMessageID(AdministrativeEventIDs.MODIFY_SERVER);

        adaptor.readObject(clientProxy.getInStream());

        // Kept for execute, which looks up the server by this identifier.
        id = UniqueIdentifier.fromByteArray(webServerPrimaryKey_);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.setServerUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");

        // The server is fetched with the caller's rights.
        WebServer webServer = WebServer.getByUniqueIdentifier(id, user);

        // The original is logged before the adaptor changes the server.
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            event.setOriginalWebServer(webServer);
        }
        adaptor.fillInWebServer(webServer, user);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Logged after fillInWebServer, so this shows the changed server.
            event.setNewWebServer(webServer);
        }
        // The changes are persisted only here.
        webServer.save();

        // Returns the saved server itself rather than null.
        return webServer;
   }
}
