/*
 * Deletes a policy such as an entitlement or smart rule. initialize reads the request from the
 * client stream, decodes the inherited key into id and picks a message ID from the id's object
 * class. execute loads the policy, logs details that depend on its concrete type, and deletes it.
 * execute relies on the id set by initialize.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeletePolicyClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Policy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeletePolicyCmd extends DeletePolicyClientCmd implements IAPICommandDelete {


    /**
     * Filled from the request stream in initialize. execute passes the loaded policy to it before
     * the delete.
     */
    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;

    /**
     * First method called when this object is put into the command queue.
     * @param client
     * @throws DAException
     */
    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_POLICY);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.explicitEntitlementPrimaryKey_);

        // Pick a more specific message ID from the object class of the policy
        switch(id.getObjectClassIdentifier()) {
            case UniqueIdentifier.ENTITLEMENT:
                log.setMessageID(AdministrativeEventIDs.DELETE_ENTITLEMENT);
                break;
            case UniqueIdentifier.SMART_RULE:
                log.setMessageID(AdministrativeEventIDs.DELETE_SMART_RULE);
                break;
        }
        if (client.isParameterLoggingEnabled()) {
            log.setPolicyUID(id.toBase64());
        }
    }

    /**
     * Second method called when this object is put into the command queue.
     * @param client the APIClientProxy through which the application will communicate with the server.
     * @return null
     * @throws DAException
     */
    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        Policy explicitEntitlement = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        explicitEntitlement = Policy.getByUniqueIdentifier(this.id, admin);

        // Resource type and name are logged for every policy. Entity details are added only for an
        // Entitlement, and the property name only for a SmartRule. Any other Policy subtype logs
        // just its resource.
        if (client.isVerboseLoggingEnabled()) {
            Resource resource = explicitEntitlement.getResource();
            log.setResourceType(resource.getResourceType());
            log.setResourceName(resource.getResourceName());
            if (explicitEntitlement instanceof Entitlement) {
                Entity entity = ((Entitlement)explicitEntitlement).getEntity();
                log.setEntityUID(entity.getUniqueIdentifier().toBase64());
                log.setEntityType(entity.getType());
                log.setEntityName(entity.getName());
            } else if (explicitEntitlement instanceof SmartRule) {
                PropertyDefinition property = ((SmartRule)explicitEntitlement).getPropertyDefinition();
                log.setProperty(property.getName());
           }
        }
        // The log event is not attached to the policy here, so the delete itself runs without auto
        // logging.
        adaptor.fillInPersistent(explicitEntitlement);
        explicitEntitlement.delete();

        return null;
    }
}
