package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserAdaptor;
import zenvatia.api.client.APIException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.command.write.BulkModifyUsersByIDClientCmd;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.client.impl.UserChangeImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.BulkHookEvent;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class implements the API call to bulk modify data for a set of users
 * given by ID. Each user is resolved, modified and stored back in turn. A
 * BulkHookEvent is fired before and after this operation.
 */
public class BulkModifyUsersByIDCmd extends BulkModifyUsersByIDClientCmd
    implements IAPICommandModify
{
    /**
     * Prepare the logging event for this operation, recording the number of
     * users that will be tried as part of this operation.
     */
    public void initialize(
        APIClientProxy clientProxy,
        ClientUser clientUser)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.
            getAdministrativeActivityEvent("MODIFY");

        event.setMessageID(AdministrativeEventIDs.BULK_MODIFY_USERS_START);

        if(clientProxy.isParameterLoggingEnabled())
        {
            // The count is the number of IDs passed in, including any that later fail or are never
            // reached.
            event.addParameter("count", new Integer(myUserIDs.length));
        }
    }

    /**
     * Perform the API Call. A bulk hook event is fired before and after the
     * operation, and a logging event is fired for each user.
     * @exception DAException for any serious error that causes the method to
     * fail.
     * @return the IBulkResult of the operation, or null if a pre hook vetoed
     * it
     */
    public Object execute(
        APIClientProxy clientProxy,
        ClientUser clientUser)
        throws DAException
    {
        // get a logging event for this bulk modify operation
        AdministrativeActivityEvent eventTemplate =
            clientProxy.getAdministrativeActivityEvent();

        // write the bulk start event
        if(!clientProxy.isTwoPhaseLoggingEnabled())
        {
            // When two-phase logging is off, a copy of the template is fired as the start event.
            // The template is then cleared so the start parameters do not reach the end event.
            AdministrativeActivityEvent bulkStartEvent =
                AdministrativeActivityEventFactory.getEvent(eventTemplate);
            bulkStartEvent.fire();
            eventTemplate.clearParameters();
        }

        // From here on the template carries the end event ID.
        eventTemplate.setMessageID(AdministrativeEventIDs.BULK_MODIFY_USERS_END);

        // stays null if a pre hook vetoes the bulk operation
        IBulkResult bresult = null;

        // A true return from the pre hook broadcast vetoes the modify and leaves the result null.
        // The post hooks fire either way. Only HookListenerException is converted here.
        try
        {
            // fire any PRE_MODIFY_USERS hooks
            if(!PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myUserIDs,
                    myUserChange,
                    "PRE_MODIFY_USERS")))
            {
                // do the individual modify operation for each user uid
                bresult = doBulkModify(clientProxy, clientUser);
            }

            // fire any POST_MODIFY_USERS hooks
            PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myUserIDs,
                    myUserChange,
                    "POST_MODIFY_USERS"));
        }
        catch(HookListenerException hle)
        {
            // Only the localized message is carried over into the DAException.
            throw new DAException(hle.getLocalizedMessage());
        }

        return bresult;
    }

    /**
     * Go through the process of doing a bulk modify by iterating
     * through each user UID and modifying that user's data.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @return an IBulkResult object that contains an array of IBulkResult-
     * Failures for each failed operation and a count of the number of
     * successes
     * @exception DAException for any serious error that causes the method to
     * fail.
     */
    private IBulkResult doBulkModify(
        APIClientProxy clientProxy,
        ClientUser clientUser)
        throws DAException
    {
        AdministrativeActivityEvent eventTemplate =
            clientProxy.getAdministrativeActivityEvent("MODIFY");
        BulkResultImpl bresult =
            new BulkResultImpl(false);

        // Each user's end time becomes the next user's start time, so consecutive durations leave
        // no gaps.
        long thisUserStartTime = System.currentTimeMillis();

        // An empty ID array fires no user events and returns a result with nothing added to it.
        for(int i = 0; i < myUserIDs.length; i++)
        {
            // create the user event
            AdministrativeActivityEvent userEvent =
                AdministrativeActivityEventFactory.getEvent(eventTemplate);
            userEvent.setMessageID(AdministrativeEventIDs.MODIFY_USER);

            try
            {
                // convert the client uid
                UniqueIdentifier userID =
                    UniqueIdentifier.fromClientUID(myUserIDs[i]);

                // modify this user
                userEvent.setResultCode(APICommandException.RC_OK);
                boolean aborted =
                    doSingleModify(
                        clientProxy,
                        clientUser,
                        userID,
                        i,
                        bresult,
                        userEvent);

                // break out of the for loop if the operation was aborted
                // Permission failures are recorded per user rather than aborting, so
                // doSingleModify returns false. Only a thrown DAException ends the loop early.
                if(aborted)
                    break;
            }
            catch(DAException e)
            {
                // A non-zero code set by doSingleModify is kept. Otherwise the user is marked 5
                // before the exception ends the whole call.
                if(userEvent.getResultCode() == APICommandException.RC_OK)
                    userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
                userEvent.setException(e);
                throw e;
            }
            finally
            {
                // This fires exactly one event for every user attempted, including the one that
                // threw.
                long thisUserEndTime = System.currentTimeMillis();
                userEvent.setOperationDuration(
                    thisUserEndTime - thisUserStartTime);
                userEvent.setCommandCompleted(true);
                userEvent.fire();
                thisUserStartTime = thisUserEndTime;
            }
        }
        return bresult;
    }

    /**
     * Modify a single user and save it.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @param userID the unique identifier of the user to modify
     * @param userNumber the zero-based index of this user within the bulk
     * operation
     * @param bresult the in-progress IBulkResult object
     * @param userEvent the AdministrativeActivityEvent that we should set the
     * parameters of
     * @return true if the bulk operation should be aborted
     */
    private boolean doSingleModify(
        APIClientProxy clientProxy,
        ClientUser clientUser,
        UniqueIdentifier userID,
        int userNumber,
        BulkResultImpl bresult,
        AdministrativeActivityEvent userEvent)
        throws DAException
    {
        boolean aborted = false;
        Entity loadedUser = null;
        Entity originalUser = null;

        try
        {
            // check user for existence and validity
            loadedUser =
                Entity.getByUniqueIdentifier(
                    userID,
                    clientUser);
            // The copy is taken before modifyUserData so the save hooks see the user before and
            // after the change.
            originalUser = (Entity)loadedUser.clone();

            // UID, index and name are logged only under verbose logging and only after the lookup
            // succeeds. A user that is not found or not permitted is logged without them.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                userEvent.addParameter("userUID", userID.toBase64());
                userEvent.addParameter("user_name", loadedUser.getName());
                userEvent.addParameter("bulk_index", new Integer(userNumber));
                userEvent.addParameter("user_owner",
                    loadedUser.getAdministrativeGroup().getName());
            }

            APIUserAdaptor adaptor = new APIUserAdaptor();
            // The ID must resolve to a User, and myUserChange must be a UserChangeImpl. A failed
            // cast throws ClassCastException, which none of the handlers below catch.
            adaptor.modifyUserData(
                (User) loadedUser,
                (UserChangeImpl)myUserChange,
                clientUser);

            // The updated name and owner are recorded before the PRE_SAVE hook, so they appear
            // even when the hook vetoes the save.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                userEvent.addParameter("upd_user", loadedUser.getName());
                userEvent.addParameter("upd_user_owner",
                    loadedUser.getAdministrativeGroup().getName());
            }

            if(!PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    loadedUser,
                    originalUser,
                    "PRE_SAVE")))
            {
                // A PRE_SAVE veto skips only the save. The user is still counted as a success, and
                // POST_SAVE still fires.
                loadedUser.save();
            }

            // record the success
            bresult.addSuccess();

            // The success is already counted, so a POST_SAVE hook failure leaves it counted and
            // still ends the whole call.
            PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    loadedUser,
                    originalUser,
                    "POST_SAVE"));

        }
        catch (HookListenerException e)
        {
            // Hook failures are not per-user failures. The code is set to 5 and the exception ends
            // the bulk call.
            userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            throw new DAException(e.getLocalizedMessage());
        }
        catch(NoSuchEntryException nsee)
        {
            userEvent.setResultCode(APICommandException.RC_OBJ_NOT_FOUND);
            bresult.addFailure(new ObjectNotFoundException(nsee.getMessage()));
        }
        catch(DataStoreException dse)
        {
            userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            userEvent.setException(dse);
            bresult.addFailure(new APIException(dse.getMessage()));
        }
        catch(PermissionDeniedException pde)
        {
            userEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
            bresult.addFailure(new APIException(pde.getMessage()));
        }
        catch(IllegalPasswordException ipe)
        {
            // A password rejected by the data layer fails only this user, with RC_ILLEGAL_PASSWORD, and the
            // loop goes on.
            userEvent.setResultCode(APICommandException.RC_ILLEGAL_PASSWORD);
            bresult.addFailure(
                new zenvatia.api.client.IllegalPasswordException(ipe.getMessage()));
        }
        catch(InvalidTypeException ite)
        {
            userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            userEvent.setException(ite);
            bresult.addFailure(new
                zenvatia.api.client.InvalidTypeException(ite.getMessage()));
        }

        return aborted;
    }
}
