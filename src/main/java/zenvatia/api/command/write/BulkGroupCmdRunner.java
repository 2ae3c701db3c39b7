package zenvatia.api.command.write;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.util.hook.BulkHookEvent;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class executes a bulk group command, firing a logging event for each
 * member operated on, PRE_SAVE and POST_SAVE entity hooks for the parent
 * group on each operation, and a BulkHookEvent before and after the whole
 * bulk operation.  The details of the actual task, such as how the operation
 * on each member is done, is encapsulated in the
 * {@link BulkGroupOperation BulkGroupOperation}
 * object that should be passed in to the constructor.
 */
public class BulkGroupCmdRunner
{
    /**
     * Instantiate a new BulkGroupCmdRunner.
     * @param bulkOp the object that encapsulates how the operation for each
     * group is done
     */
    public BulkGroupCmdRunner(BulkGroupOperation bulkOp)
    {
        // The runner keeps this operation and, once run starts, the parent group's server ID, so
        // it carries state between the steps of one run.
        myBulkOperation = bulkOp;
    }

    /**
     * Run a bulk operation.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @return an IBulkResult indicating result of the bulk operation (remember
     * that some or all of the individual operations may fail yet the overall
     * method can succeed)
     * @exception DAException for any severe error that causes the method to
     * fail
     */
    public IBulkResult run(APIClientProxy clientProxy, ClientUser clientUser)
        throws DAException
    {
        // The proxy's event is used as a template. When two-phase logging is off, a copy is fired
        // as the bulk start event. The template is then cleared and given the end event ID, so the
        // start parameters are not repeated on the end event.
        AdministrativeActivityEvent eventTemplate =
            clientProxy.getAdministrativeActivityEvent();

        // write the bulk start event
        if(!clientProxy.isTwoPhaseLoggingEnabled())
        {
            AdministrativeActivityEvent bulkStartEvent =
                AdministrativeActivityEventFactory.getEvent(eventTemplate);
            bulkStartEvent.fire();
            eventTemplate.clearParameters();
        }

        // remember the parent group id
        IUniqueIdentifier parentGroupID =
            myBulkOperation.getParentGroupID();
        Group parentGroup = null;
        // doSingleOperation reloads the parent group from this field for every member, so it must
        // be set before the member loop starts.
        myParentGroupServerID = UniqueIdentifier.fromClientUID(parentGroupID);
        // Resolving the parent here means a missing or non-group parent fails the whole call with
        // a DAException before any hook fires or any member is touched.
        parentGroup = getGroupFromID(myParentGroupServerID, clientUser);

        if (APIClientProxy.isVerboseLoggingEnabled()) 
        {
            // This is added after the start event has fired and the template was cleared, so the
            // start event never carries the group name.
            eventTemplate.addParameter("group", parentGroup.getName());
        }

        // the template now describes the end of the bulk operation
        eventTemplate.setMessageID(myBulkOperation.getBulkOperationEndEventID());

        // stays null if a pre hook vetoes the bulk operation
        IBulkResult bresult = null;

        // A true return from the pre hook broadcast vetoes the bulk operation and leaves the
        // result null. The post hooks fire in either case. Only HookListenerException is converted
        // here; DAExceptions from the member loop pass through unchanged.
        try
        {
            // fire any pre bulk operation hooks
            if(!PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myBulkOperation.getMemberIDs(),
                    myBulkOperation.getParentGroupID(),
                    myBulkOperation.getPreHookEventType())))
            {
                // do the individual add/delete operation for each member uid
                bresult = doBulkOperation(clientProxy, clientUser);
            }

            // fire any post bulk operation hooks
            PrivateHookManager.getInstance().broadcastEvent(
                new BulkHookEvent(
                    myBulkOperation.getMemberIDs(),
                    myBulkOperation.getParentGroupID(),
                    myBulkOperation.getPostHookEventType()));
        }
        catch(HookListenerException hle)
        {
            // Only the localized message is carried over into the DAException.
            throw new DAException(hle.getLocalizedMessage());
        }

        // This is null when a pre hook vetoed the operation. Otherwise individual failures are
        // recorded inside the result.
        return bresult;
    }

    /**
     * Go through the process of doing a bulk add or remove by iterating
     * through each member UID and doing an add or remove.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @return an IBulkResult object that contains an array of IBulkResult-
     * Failures for each failed operation and a count of the number of
     * successes
     * @exception DAException for any serious error that causes the method to
     * fail.
     */
    private IBulkResult doBulkOperation(
        APIClientProxy clientProxy,
        ClientUser clientUser)
        throws DAException
    {
        AdministrativeActivityEvent eventTemplate =
            clientProxy.getAdministrativeActivityEvent();
        BulkResultImpl bresult =
            new BulkResultImpl(false);

        // Each member's end time becomes the next member's start time, so durations cover the loop
        // without gaps. For example, a start at 1000 ms with ends at 1040 and 1100 gives durations
        // of 40 and 60 ms.
        long thisMemberStartTime = System.currentTimeMillis();

        // An empty member array fires no member events and returns a result with nothing added to
        // it.
        for(int i=0; i<myBulkOperation.getMemberIDs().length; i++)
        {
            // create the member event
            AdministrativeActivityEvent groupEvent =
                AdministrativeActivityEventFactory.getEvent(eventTemplate);
            groupEvent.setMessageID(
                myBulkOperation.getSingleOperationID());

            try
            {
                // convert the client uid
                UniqueIdentifier memberID =
                    UniqueIdentifier.fromClientUID(
                        myBulkOperation.getMemberIDs()[i]);

                if(clientProxy.isParameterLoggingEnabled())
                {
                    groupEvent.addParameter("memberUID", memberID.toBase64());
                    groupEvent.addParameter("bulk_index", new Integer(i));
                }

                // do an addGroup/ delete/remove operation
                groupEvent.setResultCode(APICommandException.RC_OK);
                boolean aborted =
                    doSingleOperation(
                        clientProxy,
                        clientUser,
                        memberID,
                        i,
                        bresult,
                        groupEvent);

                // break out of the for loop if the authorization fails
                // Only a PermissionDeniedException sets aborted. Members after this one are not
                // tried and get no event; addFailureAndAbort counts them instead.
                if(aborted)
                    break;
            }
            catch(DAException e)
            {
                // Any non-zero code already set by doSingleOperation, such as 5 from a hook
                // failure, is kept. Otherwise the member is marked 5 before the exception ends the
                // whole bulk call.
                if(groupEvent.getResultCode() == APICommandException.RC_OK)
                    groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
                groupEvent.setException(e);
                throw e;
            }
            finally
            {
                // This runs for every member attempted, including one that threw or aborted, so
                // each attempt fires exactly one event.
                long thisMemberEndTime = System.currentTimeMillis();
                groupEvent.setOperationDuration(
                    thisMemberEndTime - thisMemberStartTime);
                groupEvent.setCommandCompleted(true);
                groupEvent.fire();
                thisMemberStartTime = thisMemberEndTime;
            }
        }
        return bresult;
    }

    /**
     * Perform the actual operation of the bulk operation on a single member.
     * @param clientProxy the API client proxy object
     * @param clientUser the user doing the operation
     * @param memberID the unique identifier of the member to add or remove
     * @param operationNumber the zero-based index of this operation within
     * the bulk operation
     * @param bresult the in-progress IBulkResult object
     * @param groupEvent the AdministrativeActivityEvent that we should set the
     * parameters of
     * @return true if the authorization on the parent group failed and we
     * should abort the bulk operation
     */
    private boolean doSingleOperation(
        APIClientProxy clientProxy,
        ClientUser clientUser,
        UniqueIdentifier memberID,
        int operationNumber,
        BulkResultImpl bresult,
        AdministrativeActivityEvent groupEvent)
        throws DAException
    {
        boolean aborted = false;

        // The parent is reloaded for each member, so each save starts from the group as last
        // stored, including the previous member's change. The clone is taken before the change so
        // the save hooks receive the state before and after.
        try
        {
            // reload the parent group for this operation
            Group parentGroup =
                getGroupFromID(myParentGroupServerID, clientUser);

            // check member for existence and validity
            Group originalGroup = (Group)parentGroup.clone();
            // A member that does not exist is recorded with RC_OBJ_NOT_FOUND and the loop goes on.
            Entity member =
                Entity.getByUniqueIdentifier(
                    memberID,
                    clientUser);

            if (APIClientProxy.isVerboseLoggingEnabled()) 
            {
                groupEvent.addParameter("member_name", member.getName());
                groupEvent.addParameter("member_type", member.getType());
                groupEvent.addParameter("user", member.getName());
                groupEvent.addParameter("user_owner",
                    member.getAdministrativeGroup().getName());
            }

            // DAException subclasses not caught below propagate and end the whole bulk call.
            myBulkOperation.doSingleOperation(parentGroup, member);

            // save the parent group unless a PRE_SAVE hook vetoes it
            if(!PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    parentGroup,
                    originalGroup,
                    "PRE_SAVE")))
            {
                // A PRE_SAVE veto skips only the save. The member is still counted as a success,
                // and POST_SAVE still fires.
                parentGroup.save();
            }

            // record the success
            bresult.addSuccess();

            if (APIClientProxy.isVerboseLoggingEnabled()) 
            {
                groupEvent.addParameter("upd_user", member.getName());
                groupEvent.addParameter("upd_user_owner",
                    member.getAdministrativeGroup().getName());
            }

            // The success is already counted when POST_SAVE fires, so a hook failure here leaves
            // it counted and still ends the whole call.
            PrivateHookManager.getInstance().broadcastEvent(
                EntityHookEventFactory.getHook(
                    parentGroup,
                    originalGroup,
                    "POST_SAVE"));
        }
        catch (HookListenerException e)
        {
            // Hook failures are not per-member failures. The code is set to 5 here and kept by the
            // caller while it rethrows.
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
            // special case: abort the entire operation
            groupEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
            // Any PermissionDeniedException in this member's steps aborts the bulk, not only one
            // raised on the parent. The second argument counts members not yet tried: with 10
            // members and a denial at index 3, that is 10 - 3 - 1 = 6.
            bresult.addFailureAndAbort(
                new UserNotAuthorizedException(pde.getMessage()),
                (myBulkOperation.getMemberIDs().length - operationNumber - 1));
            aborted = true;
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

    /**
     * This resolves an identifier and requires it to name a Group. Lookup exceptions propagate,
     * and any other entity type raises InvalidTypeException.
     */
    private Group getGroupFromID(
        UniqueIdentifier id,
        ClientUser clientUser)
        throws DAException
    {
        Entity parentEntity =
            Entity.getByUniqueIdentifier(id, clientUser);

        // check group is of group type
        if (!(parentEntity instanceof Group))
        {
            throw new InvalidTypeException(
                "given UID does not identify a group");
        }
        else
        {
            return (Group) parentEntity;
        }
    }

    private BulkGroupOperation myBulkOperation = null;
    private UniqueIdentifier myParentGroupServerID = null;
}
