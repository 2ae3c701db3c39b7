/*
 * Creates a web server as a two-step queued command: initialize reads the request into an
 * APIWebServerAdaptor from the client's input stream and records the target admin group, then
 * execute builds and saves the server. Apart from the adaptor, the admin group identifier is the
 * only state passed between the two steps, so initialize must run before execute. Parameter
 * logging records the requested name when the request is read. Verbose logging records the created
 * server's details and its group.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIWebServerAdaptor;
import zenvatia.api.client.command.write.CreateWebServerClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateWebServerCmd extends CreateWebServerClientCmd implements IAPICommandCreate {

    /**
     * Holds the server fields decoded from the request stream. initialize fills it, and execute
     * uses it again for create and for fillInWebServer.
     */
    APIWebServerAdaptor adaptor = new APIWebServerAdaptor();
    UniqueIdentifier adminGroupID = null;

    /**
     * First method called when this object is put into the command queue.
     *
     * @param client
     * @param admin
     * @throws DAException
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("CREATE");
        log.setMessageID(AdministrativeEventIDs.CREATE_SERVER);
        adaptor.readObject(client.getInStream());
        // The group bytes are optional. When they are absent, adminGroupID stays null and execute
        // falls back to the calling administrator's own group.
        if (adaptor.getAdminGroupUniqueIdentifierBytes() != null) {
            adminGroupID = UniqueIdentifier.fromByteArray(adaptor.getAdminGroupUniqueIdentifierBytes());
        }

        if (client.isParameterLoggingEnabled()) {
            log.setServer(adaptor.getName());
        }

    }

    /**
     * Second method called when this object is put into the command queue.
     *
     * @param client the APIClientProxy through which the application will
     * communicate with the server.
     * @param admin
     * @return the created web server
     * @throws DAException
     */
    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        WebServer aserver = null;
        AdministrativeGroup adminGroup = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("CREATE");

        if (this.adminGroupID != null) {
            adminGroup = AdministrativeGroup.getByUniqueIdentifier(adminGroupID, admin);
        } else {
            adminGroup = admin.getAdministrativeGroup();
        }

        aserver = WebServer.create(adminGroup, adaptor.getName(), adaptor.getHostname(),
            adaptor.getPort(), admin);

        if (client.isVerboseLoggingEnabled()) {
            log.setHostname(aserver.getHostname());
            log.setAdminGroup(adminGroup.getName());
            log.setAdminGroupUID(adminGroup.getUniqueIdentifier().toBase64());
            log.setResourceName(aserver.getName());
            log.setResourceUID(aserver.getUniqueIdentifier().toBase64());
        }

        // The verbose logging above reads the server before fillInWebServer runs. save is called
        // only after the adaptor has filled in the remaining fields.
        this.adaptor.fillInWebServer(aserver, admin);
        aserver.save();

        return aserver;
    }

}
