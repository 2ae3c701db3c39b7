package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserAdaptor;
import zenvatia.api.client.command.write.SaveUserClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * Saves user attributes specified in the the APIUserService class by updating
 * the user's attributes.
 *
 *  <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getUserPK</b><dd>the id for the user to be modified
 *   <dt><b>getShortName</b><dd>(optional)the short name of the user
 *   <dt><b>getDescription</b><dd>(optional)the description of the user
 *   <dt><b>isCreationAccount</b><dd>(optional)true if the user can create other users
 *   <dt><b>getWorkflowUID</b><dd>(optional)the id for the workflow for the user
 *   <dt><b>isAllowPropertyDefinitions</b><dd>(optional) whether or not to allow this user to define property definitions
 *   <dt><b>isAllowPolicies</b><dd>(optional)whether or not to allow the user to create policies
 *   <dt><b>getDisableReason</b><dd>(optional)the reason the user is disabled, or an emtpsy string to enable the user (<b>Note :</b> if null is passed then setSuspendedDays or setInactiveDays must be passed)
 *   <dt><b>isAllowEJB</b><dd>(optional)whether or not to allow the user to use EJB objects
 *   <dt><b>isAllowIdentity</b><dd>(optional)whether or not to allow the user to have an identity name
 *   <dt><b>isAllowCGI</b><dd> Allow CGI to run
 *   <dt><b>isAllowWebServer</b><dd>(optional)whether or not to allow the user to have a Web server
 *   <dt>setSuspendedDays<dd>(optional)the suspended days must to be in the range 1 to 8999, or if 9000 is passed then the user is disabled permanently, or if 0 is passed no suspension is pending, <b>Note :</b> if null is passed then the reason and the inactive days must be passed.
 *   <dt>setInactiveDays<dd>(optional)the inactive days must be in the range 1 to 999, or if 0 is passed no inactivation is pending, <b>Note :</b> if null is passed then the reason and the suspended days must be passed.
 *   <dt><b>isAuditManagement</b><dd>(optional)whether or not to allow the user to perform audit management tasks
 *   <dt><b>isExternallyAuthenticated</b><dd>(optional)whether or not to allow the user to be authenticated externally
 *   <dt><b>isChargeback</b><dd>(optional)whether or not to allow the user to be use chargeback tasks
 * </dl>
 *
 * <b>Returns:</b><br>
 * void
 */
public class SaveUserCmd
extends SaveUserClientCmd
implements IAPICommandModify
{

    /**
     * Given the client proxy before it reads the request stream in initialize.
     */
    APIUserAdaptor adaptor = new APIUserAdaptor();

    /**
     * Set in initialize from myPrimaryKey and used by execute.
     */
    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
        event.setMessageID(AdministrativeEventIDs.MODIFY_USER);

        adaptor.setClientProxy(clientProxy);
        adaptor.readObject(clientProxy.getInStream());

        id = UniqueIdentifier.fromByteArray(myPrimaryKey);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.addParameter("userUID", id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException
    {

        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");

        // The entity is fetched with the caller's rights and then cast to User below. Any other
        // kind of entity fails with a ClassCastException.
        Entity entity = Entity.getByUniqueIdentifier(id, user);
        // Snapshot taken before the adaptor changes anything. Both hook broadcasts receive the
        // changed entity and this copy, so the clone must stay ahead of fillInUserData.
        Entity originalEntity = (Entity)(entity.clone());

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Set the parameter for the verbose logging.
            event.addParameter("user", entity.getName());
            event.addParameter("user_owner", entity.getAdministrativeGroup().getName());
            // The original user is logged before the adaptor modifies the entity.
            event.setOriginalUser((User)entity);
        }

        adaptor.fillInUserData((User)entity, user);

        // Owner and name are read again after fillInUserData, so a renamed or moved user shows its
        // new values.
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Set the parameter for the verbose logging.
            event.addParameter("upd_user", entity.getName());
            event.addParameter("upd_user_owner", entity.getAdministrativeGroup().
                               getName());
        }

        PrivateHookManager.getInstance();
        try {
            // A true result from the PRE_SAVE broadcast skips the save. The POST_SAVE broadcast
            // below runs either way.
            if (!PrivateHookManager.broadcastEvent(EntityHookEventFactory.getHook(entity, originalEntity, "PRE_SAVE"))) {
                if (APIClientProxy.isVerboseLoggingEnabled()) {
                    // The new user is logged only on the path where the save actually happens.
                    event.setNewUser((User)entity);
                }

                entity.save();
            }
        } catch (HookListenerException ex) {
            // Listener failures reach the caller as DAException carrying only the listener's
            // localized message.
            throw new DAException(ex.getLocalizedMessage());
        }

        try {
            // Receives the same changed and original pair as PRE_SAVE.
            PrivateHookManager.broadcastEvent(EntityHookEventFactory.getHook(entity, originalEntity, "POST_SAVE"));
            return null;
        } catch (HookListenerException ex) {
            throw new DAException(ex.getLocalizedMessage());
        }
    }
}
