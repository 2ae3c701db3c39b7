/*
 * Creates an owned URL on a web server for an administrative group. initialize reads the URL's
 * properties from the client stream into the adaptor and turns the inherited web server key and
 * the optional admin group key into identifiers. execute needs those fields, so it must run after
 * initialize: it looks up the server and group, creates the URL, copies the description and public
 * flag from the adaptor, and saves it. Both calls log to the same CREATE event.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIServerTreeAdaptor;
import zenvatia.api.client.command.write.CreateServerTreeClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Wrapper class for creating a new OwnedURL and filling in its attributes from the client
 * socket stream.
 */
public class CreateServerTreeCmd extends CreateServerTreeClientCmd implements IAPICommandCreate
{

    APIServerTreeAdaptor adaptor = new APIServerTreeAdaptor();
    /**
     * Web server identifier built in initialize from the inherited webServerPK_; execute looks the
     * server up by it.
     */
    UniqueIdentifier id = null;
    /**
     * Stays null when the client sent no admin group key, and execute then falls back to the
     * caller's own administrative group.
     */
    UniqueIdentifier adminGroupID = null;

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_SERVER_TREE);

        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        adaptor.readObject(clientProxy.getInStream());
        // Unlike the admin group key, the web server key is converted with no null check.
        id = UniqueIdentifier.fromByteArray(this.webServerPK_);
        if (adaptor.getAdminGroupUniqueIdentifierBytes() != null)
        {
            adminGroupID = UniqueIdentifier.fromByteArray(adaptor.getAdminGroupUniqueIdentifierBytes());
        }

        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setURI(adaptor.getURI());
            // Reads the id set just above, so this must stay after that conversion.
            adminEvent.setServerUID(this.id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        WebServer webServer = WebServer.getByUniqueIdentifier(this.id, clientUser);
        AdministrativeGroup adminGroup = null;
        if (adminGroupID != null)
        {
            adminGroup = AdministrativeGroup.getByUniqueIdentifier(adminGroupID, clientUser);
        }
        else
        {
            adminGroup = clientUser.getAdministrativeGroup();
        }

        // The group and the server are resolved first because both are passed to create.
        OwnedURL ownedURL = OwnedURL.create(adminGroup, webServer, adaptor.getURI(), clientUser);

        //log the uniqueIDs
        if (APIClientProxy.isVerboseLoggingEnabled())
        {
            adminEvent.setServer(webServer.getName());
            adminEvent.setAdminGroup(adminGroup.getName());
            adminEvent.setAdminGroupUID(adminGroup.getUniqueIdentifier().toBase64());
            adminEvent.setResourceUID(ownedURL.getUniqueIdentifier().toBase64());
        }
        //Setup the owned url description
        ownedURL.setDescription(adaptor.getDescription());
        ownedURL.setPublic(adaptor.isPublic());
        // The description and public flag are set before this single save, so they are stored with
        // the new URL.
        ownedURL.save();
        return ownedURL;
    }

}
