/*
 * Creates an explicit entitlement between an entity and a URL resource. initialize reads adaptor
 * data only when the adaptor's version check allows it, then converts the inherited entity and URL
 * keys into identifiers. execute looks up both objects, creates the entitlement, sets its allow
 * flag from the inherited isAccessible_, applies the adaptor's data and saves.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.CreateURLExplicitEntitlementsClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateURLExplicitEntitlementsCmd extends CreateURLExplicitEntitlementsClientCmd implements IAPICommandCreate
{

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;
    UniqueIdentifier urlid = null;

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_ENTITLEMENT);

        // The stream is read only when isVersionSafeToFlush returns true. Otherwise the adaptor
        // keeps its initial state, and execute still passes it to fillInPersistent.
        if (adaptor.isVersionSafeToFlush())
        {
            adaptor.readObject(clientProxy.getInStream());
        }
        this.id = UniqueIdentifier.fromByteArray(this.entityPK_);
        this.urlid = UniqueIdentifier.fromByteArray(this.urlPK_);
        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setEntityUID(this.id.toBase64());
            adminEvent.setResourceUID(this.urlid.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        Resource resource = Resource.getByUniqueIdentifier(this.urlid, clientUser);
        Entity entity = Entity.getByUniqueIdentifier(this.id, clientUser);
        if (APIClientProxy.isVerboseLoggingEnabled())
        {
            adminEvent.setResourceType(resource.getResourceType());
            adminEvent.setResourceName(resource.getResourceName());
            adminEvent.setEntityType(entity.getType());
            adminEvent.setEntityName(entity.getName());
        }
        Entitlement entitlement = Entitlement.create(resource, entity, clientUser);
        // The inherited isAccessible_ flag becomes the entitlement's allow setting.
        entitlement.setAllowEntitlement(this.isAccessible_);
        // This runs after the allow flag is set and before save, so anything it writes to the
        // entitlement is stored too.
        adaptor.fillInPersistent(entitlement);
        entitlement.save();
        return entitlement;
    }

}
