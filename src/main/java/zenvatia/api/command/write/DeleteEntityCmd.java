/*
 * Deletes a user, group or other entity and wraps the delete in hook notifications. initialize
 * reads the request, decodes the inherited key into id and refines the log message from the id's
 * object class. execute loads the entity and broadcasts a PRE_DELETE hook event. It deletes the
 * entity unless that broadcast returns true, then broadcasts POST_DELETE. A hook listener failure
 * at either stage is rethrown as a DAException carrying the listener's localized message.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteEntityClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

public class DeleteEntityCmd extends DeleteEntityClientCmd implements IAPICommandDelete {

    APIAdaptor adaptor = new APIAdaptor();
    UniqueIdentifier id = null;


    public void initialize(APIClientProxy client, ClientUser admin) throws DAException {
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        log.setMessageID(AdministrativeEventIDs.DELETE_ENTITY);
        adaptor.readObject(client.getInStream());

        this.id = UniqueIdentifier.fromByteArray(this.userPrimaryKey_);

        // Pick a more specific message ID from the object class of the entity
        switch (id.getObjectClassIdentifier()) {
            case UniqueIdentifier.ADMINISTRATIVE_USER:
                log.setMessageID(AdministrativeEventIDs.DELETE_ADMIN_USER);
                break;
            case UniqueIdentifier.GROUP:
                log.setMessageID(AdministrativeEventIDs.DELETE_GROUP);
                break;
            case UniqueIdentifier.USER:
                log.setMessageID(AdministrativeEventIDs.DELETE_USER);
                break;
        }

        if (client.isParameterLoggingEnabled()) {
            log.setEntityUID(id.toBase64());
        }
    }
    public Object execute(APIClientProxy client, ClientUser admin) throws DAException {
        Entity entity = null;
        AdministrativeActivityEvent log = client.getAdministrativeActivityEvent("DELETE");
        entity = Entity.getByUniqueIdentifier(this.id, admin);

        if (client.isVerboseLoggingEnabled()) {
            log.setEntity(entity.getName());
        }

        adaptor.fillInPersistent(entity);

        // Pre-hook Notification
        PrivateHookManager manager = PrivateHookManager.getInstance();

        try {
            // A true result from the PRE_DELETE broadcast skips the delete. The command still goes
            // on to the post-hook and returns null without error.
            if (!manager.broadcastEvent(EntityHookEventFactory.getHook( entity, "PRE_DELETE"))) {
                if (client.isVerboseLoggingEnabled()) {
                    entity.setAdminLogEvent(log);
                    entity.setAutoLoggingMode(true);
                }

                try {
                    // The finally block clears auto logging and the attached event even if delete
                    // throws, so the entity does not keep the log event.
                    entity.delete();
                } finally {
                    if (client.isVerboseLoggingEnabled()) {
                        entity.setAutoLoggingMode(false);
                        entity.setAdminLogEvent(null);
                    }
                }
            }
        }
        catch(HookListenerException e) {
            throw new DAException(e.getLocalizedMessage());
        }

        // Post-hook Notification
        try {
            // This runs whether or not the delete above happened.
            manager.broadcastEvent(EntityHookEventFactory.getHook( entity, "POST_DELETE"));
        }
        catch(HookListenerException e) {
            throw new DAException(e.getLocalizedMessage());
        }

        return null;
    }
}
