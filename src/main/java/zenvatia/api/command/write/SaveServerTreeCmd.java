package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIServerTreeAdaptor;
import zenvatia.api.client.command.write.SaveServerTreeClientCmd;
import zenvatia.api.command.IAPICommandModify;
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
 * Saves server tree attributes specified in the the APIServerTreeService class
 * by updating the server tree's attributes.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getServerTreePK</b><dd>the id for the server tree entry to be modified
 *   <dt><b>getFlushMode</b><dd>(optional) the Flush mode for the object and all subordinate objects
 *   <dt><b>getURI</b><dd>(optional) the path of the object in the Web tree
 *   <dt><b>getDescription</b><dd>(optional) the description of the object
 *   <dt><b>isPublic</b><dd>(optional) whether or not the object is public
 * </dl>
 *
 * <b>Returns:</b><br>
 * void
 */
public class SaveServerTreeCmd
extends SaveServerTreeClientCmd
implements IAPICommandModify
{
    /**
     * Holds the optional attributes read from the request stream in initialize. execute copies
     * them onto the stored entry.
     */
    APIServerTreeAdaptor  adaptor = new APIServerTreeAdaptor();

    /**
     * Set in initialize and read in execute, so initialize must run first.
     */
    UniqueIdentifier id = null;

    /**
     * Reads the request and records the activity event's message ID. The entry itself is not
     * loaded until execute.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
        event.setMessageID(AdministrativeEventIDs.MODIFY_SERVER_TREE);

        // The adaptor is read here because execute only calls its getters and never touches the
        // stream.
        adaptor.readObject(clientProxy.getInStream());

        id = UniqueIdentifier.fromByteArray(serverTreePK_);
        if (clientProxy.isParameterLoggingEnabled()) {
            // The identifier goes into the event only when parameter logging is on.
            event.setURLUID(id.toBase64());
        }
    }

    /**
     * Loads the entry with the caller's rights, applies the changes and then saves. Nothing is
     * persisted before the final save.
     */
    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
              "MODIFY");

        OwnedURL ownedURL = OwnedURL.getByUniqueIdentifier(id, user);

        // The original resource is captured before any setter runs, so it reflects the stored
        // state.
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            event.setOriginalResource(
                new StringBuffer().append("[AdminGroup:[").append(
                    ownedURL.getAdministrativeGroup().getQualifiedName()).append(
                    "] ").append("ResourceType:[").append(
                    OwnedURL.getNameString()).append(
                    "] ").append("ResourceName:[").append(ownedURL.getName())
                                   .append("] ").append("Server:[").append(
                    ownedURL.getWebServer().getName()).append("]]").toString());
        }

        // Flush mode, URI, description and public flag are always overwritten with whatever the
        // adaptor holds. Only the administrative group has a keep-as-is case.
        ownedURL.setFlushMode(adaptor.getFlushMode());

        // When the group bytes are null, the current administrative group is left unchanged.
        if (adaptor.getAdminGroupUniqueIdentifierBytes() != null) {
            UniqueIdentifier admuid = UniqueIdentifier.fromByteArray(adaptor.
                    getAdminGroupUniqueIdentifierBytes());

            AdministrativeGroup adminGroup =
                    AdministrativeGroup.getByUniqueIdentifier(admuid, user);
            ownedURL.setAdministrativeGroup(adminGroup);

        }

        ownedURL.setURI(adaptor.getURI());
        ownedURL.setDescription(adaptor.getDescription());
        ownedURL.setPublic(adaptor.isPublic());

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            WebServer server = ownedURL.getWebServer();
            event.setURL(new StringBuffer().append(server.getUrlPrefix()).append('/').append(ownedURL.getURI()).toString());
            event.setNewResource(
                new StringBuffer().append("[AdminGroup:[").append(
                    ownedURL.getAdministrativeGroup().getQualifiedName()).append(
                    "] ").append("ResourceType:[").append(
                    OwnedURL.getNameString()).append(
                    "] ").append("ResourceName:[").append(ownedURL.getName()).
                                   append(
                    "] ").append("Server:[").append(server.getName()).append(
                    "]]").toString());
        }

        // The setters above only change the in-memory object. This save persists them.
        ownedURL.save();

        return null;
    }
}
