package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIGroupAdaptor;
import zenvatia.api.client.APIException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.command.write.BulkModifyGroupsClientCmd;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.client.impl.GroupChangeImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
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
 * This class implements the API call to bulk modify data for a set of
 * groups. Each group is resolved, modified and stored back in turn. A
 * BulkHookEvent is fired before and after this operation.
 */
public class BulkModifyGroupsCmd extends BulkModifyGroupsClientCmd
    implements IAPICommandModify
{
    /**
     * Prepare the logging event for this operation, recording the number of
     * groups that will be tried as part of this operation.
     */
    public void initialize(
        APIClientProxy clientProxy,
        ClientUser clientUser)
        throws DAException
    {
        AdministrativeActivityEvent event = clientProxy.
            getAdministrativeActivityEvent("MODIFY");

        event.setMessageID(AdministrativeEventIDs.BULK_MODIFY_GROUPS_START);

        // The count is the number of IDs passed in, including any that later fail or are never
        // reached.
        if(clientProxy.isParameterLoggingEnabled())
        {
            event.addParameter("count", new Integer(myGroupIDs.length));
        }
    }

    /**
     * Perform the API Call. A bulk hook event is fired before and after the
     * operation, and a logging event is fired for each group.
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
            clientProxy.getAdministrativeActivityEvent("MODIFY");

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
        eventTemplate.setMessageID(AdministrativeEventIDs.BULK_MODIFY_GROUPS_END);

        // stays null if a pre hook vetoes the bulk operation
        IBulkResult bresult = null;

        // A true return from the pre hook broadcast vetoes the modify and leaves the result null.
        // The post hooks fire either way. Only HookListenerException is converted; DAExceptions
        // from the loop pass through unchanged.
        try
        {
            // fire any PRE_MODIFY_GROUPS hooks
            if(!PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myGroupIDs,
                    myGroupChange,
                    "PRE_MODIFY_GROUPS")))
            {
                // do the individual modify operation for each group uid
                bresult = doBulkModify(clientProxy, clientUser);
            }

            // fire any POST_MODIFY_GROUPS hooks
            PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myGroupIDs,
                    myGroupChange,
                    "POST_MODIFY_GROUPS"));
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
     * through each group UID and modifying that group's data.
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
            clientProxy.getAdministrativeActivityEvent();
        BulkResultImpl bresult =
            new BulkResultImpl(false);

        // Each group's end time becomes the next group's start time, so consecutive durations
        // leave no gaps.
        long thisGroupStartTime = System.currentTimeMillis();

        // An empty ID array fires no group events and returns a result with nothing added to it.
        for(int i = 0; i < myGroupIDs.length; i++)
        {
            // create the group event
            AdministrativeActivityEvent groupEvent =
                AdministrativeActivityEventFactory.getEvent(eventTemplate);
            groupEvent.setMessageID(AdministrativeEventIDs.MODIFY_GROUP);

            try
            {
                // convert the client uid
                UniqueIdentifier groupID =
                    UniqueIdentifier.fromClientUID(myGroupIDs[i]);

                if(clientProxy.isParameterLoggingEnabled())
                {
                    groupEvent.addParameter("groupUID", groupID.toBase64());
                    groupEvent.addParameter("bulk_index", new Integer(i));
                }

                // modify this group
                groupEvent.setResultCode(APICommandException.RC_OK);
                boolean aborted =
                    doSingleModify(
                        clientProxy,
                        clientUser,
                        groupID,
                        i,
                        bresult,
                        groupEvent);

                // break out of the for loop if the operation was aborted
                // Permission failures are recorded per group rather than aborting, so
                // doSingleModify returns false. Only a thrown DAException ends the loop early.
                if(aborted)
                    break;
            }
            catch(DAException e)
            {
                // A non-zero code set by doSingleModify is kept. Otherwise the group is marked 5
                // before the exception ends the whole call.
                if(groupEvent.getResultCode() == APICommandException.RC_OK)
                    groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
                groupEvent.setException(e);
                throw e;
            }
            finally
            {
                // This fires exactly one event for every group attempted, including the one that
                // threw.
                long thisGroupEndTime = System.currentTimeMillis();
                groupEvent.setOperationDuration(
                    thisGroupEndTime - thisGroupStartTime);
                groupEvent.setCommandCompleted(true);
                groupEvent.fire();
                thisGroupStartTime = thisGroupEndTime;
            }
        }
        return bresult;
    }

    /**
     * Modify a single group and save it.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @param groupID the unique identifier of the group to modify
     * @param groupNumber the zero-based index of this group within the bulk
     * operation
     * @param bresult the in-progress IBulkResult object
     * @param groupEvent the AdministrativeActivityEvent that we should set the
     * parameters of
     * @return true if the bulk operation should be aborted
     */
    private boolean doSingleModify(
        APIClientProxy clientProxy,
        ClientUser clientUser,
        UniqueIdentifier groupID,
        int groupNumber,
        BulkResultImpl bresult,
        AdministrativeActivityEvent groupEvent)
        throws DAException
    {
        boolean aborted = false;
        Entity loadedGroup = null;
        Entity originalGroup = null;

        try
        {
            // check group for existence and validity
            loadedGroup =
                Entity.getByUniqueIdentifier(
                    groupID,
                    clientUser);
            // The copy is taken before modifyEntityData so the save hooks see the group before and
            // after the change.
            originalGroup = (Entity)loadedGroup.clone();

            // Name and owner are recorded before the change, and again under upd_ names after it,
            // so the event shows both.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                groupEvent.addParameter("group_name", loadedGroup.getName());
                groupEvent.addParameter("group_owner",
                    loadedGroup.getAdministrativeGroup().getName());
            }

            APIGroupAdaptor adaptor = new APIGroupAdaptor();
            // myGroupChange must be a GroupChangeImpl. A ClassCastException is not caught by any
            // handler here.
            adaptor.modifyEntityData(
                loadedGroup,
                (GroupChangeImpl)myGroupChange,
                clientUser);

            if(!PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    loadedGroup,
                    originalGroup,
                    "PRE_SAVE")))
            {
                // A PRE_SAVE veto skips only the save. The group is still counted as a success,
                // and POST_SAVE still fires.
                loadedGroup.save();
            }

            // record the success
            bresult.addSuccess();

            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                groupEvent.addParameter("upd_group_name",
                    loadedGroup.getName());
                groupEvent.addParameter("upd_group_owner",
                    loadedGroup.getAdministrativeGroup().getName());
            }

            // The success is already counted, so a POST_SAVE hook failure leaves it counted and
            // still ends the whole call.
            PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    loadedGroup,
                    originalGroup,
                    "POST_SAVE"));
        }
        catch (HookListenerException e)
        {
            // Hook failures are not per-group failures. The code is set to 5 and the exception
            // ends the bulk call.
            groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            throw new DAException(e.getLocalizedMessage());
        }
        catch(NoSuchEntryException nsee)
        {
            groupEvent.setResultCode(APICommandException.RC_OBJ_NOT_FOUND);
            bresult.addFailure(new ObjectNotFoundException(nsee.getMessage()));
        }
        catch(DataStoreException dse)
        {
            groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            groupEvent.setException(dse);
            bresult.addFailure(new APIException(dse.getMessage()));
        }
        catch(PermissionDeniedException pde)
        {
            // Unlike BulkGroupCmdRunner, a denied group is only a failure, and the remaining
            // groups are still tried.
            groupEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
            bresult.addFailure(new APIException(pde.getMessage()));
        }
        catch(InvalidTypeException ite)
        {
            groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            groupEvent.setException(ite);
            bresult.addFailure(new
                zenvatia.api.client.InvalidTypeException(ite.getMessage()));
        }

        return aborted;
    }
}
