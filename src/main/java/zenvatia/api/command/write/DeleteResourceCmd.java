/*
 * Deletes a resource such as an application, application function or application URL. initialize
 * reads the request from the client stream, decodes the inherited key into id and refines the
 * message ID by the id's object class. execute loads the resource by that id, optionally attaches
 * the log event, and deletes it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteResourceClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeleteResourceCmd extends DeleteResourceClientCmd implements IAPICommandDelete {

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_RESOURCE);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.resourcePrimaryKey_);

        // Pick a more specific message ID from the object class of the resource
        switch(id.getObjectClassIdentifier()) {
            case UniqueIdentifier.APPLICATION:
                log.setMessageID(AdministrativeEventIDs.DELETE_APPLICATION);
                break;
            case UniqueIdentifier.APPLICATION_FUNCTION:
                log.setMessageID(AdministrativeEventIDs.DELETE_APPLICATION_FUNCTION);
                break;
            case UniqueIdentifier.APPLICATION_URL:
                log.setMessageID(AdministrativeEventIDs.DELETE_APPLICATION_URL);
                break;

        }
        if (client.isParameterLoggingEnabled()) {
            log.setResourceUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        Resource resource = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        resource = Resource.getByUniqueIdentifier(this.id, admin);

        if (client.isVerboseLoggingEnabled()) {
            // This resource UID is read from the loaded object. It is set again even if parameter
            // logging already set one from the request id.
            log.setResourceUID(resource.getUniqueIdentifier().toBase64());
            log.setResource(resource.getResourceName());
            resource.setAdminLogEvent(log);
            resource.setAutoLoggingMode(true);
        }

        adaptor.fillInPersistent(resource);

        try {
            resource.delete();
        } finally {
            // This cleanup runs whatever the verbose setting and even if delete throws. After the
            // call, auto logging is off and no event is attached.
            resource.setAutoLoggingMode(false);
            resource.setAdminLogEvent(null);
        }

        return null;
    }
}
