package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationURLAdaptor;
import zenvatia.api.client.command.write.CreateWebAppURLClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Server side of the create-web-app-URL request. initialize reads the request and derives the
 * application and server IDs, and execute creates and saves the URL.
 */
public class CreateWebAppURLCmd extends CreateWebAppURLClientCmd implements IAPICommandCreate {

    APIApplicationURLAdaptor adaptor = new APIApplicationURLAdaptor();
    UniqueIdentifier appid = null;
    UniqueIdentifier serverid = null;

    /**
     * First method called when this object is put into the command queue.
     *
     * @param client
     * @param admin
     * @throws DAException
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("CREATE");
        log.setMessageID(AdministrativeEventIDs.CREATE_APPLICATION_URL);

        // Consumes the request body here, so execute works only from the adaptor state and the IDs
        // captured in this phase.
        adaptor.readObject(client.getInStream());

        appid = UniqueIdentifier.fromByteArray(this.WebAppPK_);
        serverid = UniqueIdentifier.fromByteArray(this.WebSrvrPK_);

        // Parameter logging records only what the request carried; the names are added later in
        // execute.
        if (client.isParameterLoggingEnabled()) {
            log.setURI(adaptor.getURI());
            log.setApplicationUID(appid.toBase64());
            log.setServerUID(serverid.toBase64());
        }

    }

    /**
     * Second method called when this object is put into the command queue.
     *
     * @param client the APIClientProxy through which the application will
     * communicate with the server.
     * @param admin
     * @return the created application URL
     * @throws DAException
     */
    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {

        ApplicationURL appURL = null;

        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("CREATE");

        // A resource that is not an Application, or a null result, takes the else branch.
        Resource resource = Resource.getByUniqueIdentifier(appid, admin);
        if (resource instanceof Application) {
            Application application = (Application) resource;
            WebServer aserver = WebServer.getByUniqueIdentifier(serverid, admin);

            if (client.isVerboseLoggingEnabled()) {
                log.setApplication(application.getResourceName());
                log.setServer(aserver.getName());
            }

            // Description and policy order are applied before the single save, so all three reach
            // storage together.
            appURL = ApplicationURL.create(application, aserver, adaptor.getURI(), admin);
            appURL.setDescription(adaptor.getDescription());
            appURL.setPolicyAllowBeforeDeny(adaptor.getPolicyAllowBeforeDeny());
            appURL.save();
            // Logged after save, so the values are those of the stored URL.
            if (client.isVerboseLoggingEnabled()) {
                log.setResourceType(appURL.getResourceType());
                log.setResourceName(appURL.getResourceName());
                log.setPolicyResolution(appURL.isPolicyAllowBeforeDeny());
                log.setResourceUID(appURL.getUniqueIdentifier().toBase64());
            }
        } else {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, "Resource group instance is not an application");
        }
        return appURL;
    }
}
