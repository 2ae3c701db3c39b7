package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIGroupAdaptor;
import zenvatia.api.client.APIException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.command.write.BulkCreateGroupsClientCmd;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.client.impl.GroupData;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.BulkHookEvent;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class implements the server-side logic to execute the
 * BulkCreateGroupsCmd.
 */
public class BulkCreateGroupsCmd extends BulkCreateGroupsClientCmd
   implements IAPICommandCreate
{
   /**
    * Creates the administrative activity event associated with this
    * command.
    * @param clientProxy the connection to the API client.
    * @param clientUser the user who is executing this command.
    * @exception DAException if the start event could not be created.
    */
   public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
      throws DAException
   {
      AdministrativeActivityEvent event =
         clientProxy.getAdministrativeActivityEvent("CREATE");
      
      // Only the group count is logged on this start event. Names and indexes go into each
      // per-group event in doBulkCreate.
      event.setMessageID(AdministrativeEventIDs.BULK_CREATE_GROUPS_START);

      if (clientProxy.isParameterLoggingEnabled())
      {
         event.setCount(new Integer(myGroups.length));
      }
   }

   /**
    * Execute the command that was sent to us from the client.
    *
    * @param clientProxy the client proxy that invoked this command.
    * @param clientUser the person who is running the command.
    */
   public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
      throws DAException
   {
      // Get the admin log event so we can log the bulk create event.
      // Note that this method throws exceptions.
      AdministrativeActivityEvent eventTemplate =
          clientProxy.getAdministrativeActivityEvent();

      // Generate the bulk start event.
      if (!clientProxy.isTwoPhaseLoggingEnabled())
      {
          // The copy is taken before the message ID is changed below, so the start event keeps
          // whatever ID the template already held. When two-phase logging is on, no start event is
          // fired here.
          AdministrativeActivityEvent bulkStartEvent =
              AdministrativeActivityEventFactory.getEvent(eventTemplate);
          bulkStartEvent.fire();
          // Parameters are cleared after the start event fires, so the template no longer carries
          // them.
          eventTemplate.clearParameters();
      }
      eventTemplate.setMessageID(AdministrativeEventIDs.BULK_CREATE_GROUPS_END);
      
      IBulkResult bresult = null;

      // If a PRE_CREATE_GROUPS listener vetoes, no group is created and execute returns null, but
      // POST_CREATE_GROUPS is still broadcast. A HookListenerException from either broadcast ends
      // the command, and only its localized message is carried into the DAException.
      try
      {
         // Broadcast the pre-hook event.
         if (!PrivateHookManager.getInstance().broadcastEvent(
            new BulkHookEvent(myGroups, "PRE_CREATE_GROUPS")))
         {
            // None of the listeners aborted the operation so proceed with
            // the bulk creation.
            bresult = doBulkCreate(clientProxy, clientUser);
         }
         PrivateHookManager.getInstance().broadcastEvent(
            new BulkHookEvent(myGroups, "POST_CREATE_GROUPS"));
      }
      catch (HookListenerException hle)
      {
         throw new DAException(hle.getLocalizedMessage());
      }
      
      return bresult;
   }

   /**
    * Create all the groups.  This is pulled out of execute so we can wrap
    * it in pre/post hook events.
    */
   private IBulkResult doBulkCreate(APIClientProxy clientProxy,
                                    ClientUser clientUser)
      throws DAException
   {
      BulkResultImpl bresult = new BulkResultImpl(true);
      long thisGroupStartTime, thisGroupEndTime;

      // The clock starts once before the loop, and each group's end time becomes the next group's
      // start, so durations run back to back. For example, with a start of 1000 and groups ending
      // at 1040 and 1100, the events record 40 and 60 ms. Setting up each event counts toward its
      // own group.
      thisGroupStartTime = System.currentTimeMillis();
      AdministrativeActivityEvent eventTemplate =
         clientProxy.getAdministrativeActivityEvent();
      for (int i = 0; i < myGroups.length; i++)
      {
         AdministrativeActivityEvent groupEvent =
            AdministrativeActivityEventFactory.getEvent(eventTemplate);
         groupEvent.setMessageID(AdministrativeEventIDs.CREATE_GROUP);
         
         // Store parameters in the local activity event if we're
         // configured to do so.
         if (clientProxy.isParameterLoggingEnabled())
         {
            // This block sits outside the try. Anything thrown here leaves the loop without firing
            // this group's event.
            groupEvent.addParameter("group_name",
                                    myGroups[i].getName());
            groupEvent.addParameter("bulk_index",
                                    new Integer(i));
            // The owner parameter holds the name of the administrative
            // group of the user running the command.
            groupEvent.addParameter("group_owner",
               clientUser.getAdministrativeGroup().getName());
         }

         try
         {
            groupEvent.setResultCode(APICommandException.RC_OK);
            boolean aborted = doSingleCreate(clientProxy, clientUser,
                                             myGroups[i],
                                             i, bresult, groupEvent);
            if (aborted)
            {
               return bresult;
            }
         }
         catch (DAException e)
         {
            // A code already set by doSingleCreate is kept, and only an unset code becomes 5. The
            // exception is then rethrown, which ends the whole bulk.
            if (groupEvent.getResultCode() == APICommandException.RC_OK)
            {
               groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            }
            groupEvent.setException(e);
            throw e;
         }
         finally
         {
            // Exactly one event is fired for each group attempted, including the group whose
            // exception stops the bulk.
            thisGroupEndTime = System.currentTimeMillis();
            // Record the operation duration in the verbose event.
            groupEvent.setOperationDuration(thisGroupEndTime -
                                            thisGroupStartTime);
            groupEvent.setCommandCompleted(true);
            groupEvent.fire();

            thisGroupStartTime = thisGroupEndTime;
         }
      }
      return bresult;
   }

   /**
    * Creates one member of the bulk group creation.
    *
    * @param clientProxy the client proxy that invoked this command.
    * @param clientUser the person who is running the command.
    * @param group the data for the group to create.
    * @param groupNumber the bulk operation index number, starting from
    * zero, of this group to create.
    * @param bresult the bulk result where create success or failure
    * will be noted.
    * @param groupEvent the activity event for the current group creation.
    * @return true if the bulk operation should be stopped at this point.
    * In such a case, the caller should immediately return.  Note that in
    * some cases (like when the group is a duplicate) false will be returned
    * if processing should continue.
    * @exception DAException if something went wrong with the entire bulk
    * operation.
    */
   private boolean doSingleCreate(APIClientProxy clientProxy,
                                  ClientUser clientUser,
                                  GroupData group,
                                  int groupNumber,
                                  BulkResultImpl bresult,
                                  AdministrativeActivityEvent groupEvent)
      throws DAException
   {
      boolean aborted = false;
      Entity loadedGroup = null;

      // Only HookListenerException and the four DAException types caught below are handled here.
      // Any other DAException reaches doBulkCreate and stops the bulk.
      try
      {
         // Create the group in the DAL.
         AdministrativeGroup adminGroup =
                clientUser.getAdministrativeGroup();
         // The group is created under the caller's administrative group and filled in before
         // PRE_CREATE, so listeners see the supplied properties. Nothing is stored until save.
         Group createdGroup = Group.create(adminGroup, group.getName(),
                                           clientUser);

         // Fill in the group properties we were provided.
         APIGroupAdaptor adaptor = new APIGroupAdaptor();
         adaptor.fillInGroupData(group, createdGroup, clientUser);

         // Broadcast the pre-hook event.  If no listener has aborted the
         // operation then perform the actual creation.
         if (!PrivateHookManager.getInstance().broadcastEvent(
            EntityHookEventFactory.getHook(createdGroup,
                                           "PRE_CREATE")))
         {
            // Save runs only when no PRE_CREATE listener vetoes, and the new UID is logged only
            // after it.
            createdGroup.save();

            // Record the newly generated object id in verbose mode.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
               groupEvent.setGroupUID(
                  createdGroup.getUniqueIdentifier().toBase64());
            }
         }
         // Broadcast the post-hook event.
         PrivateHookManager.broadcastEvent(
            EntityHookEventFactory.getHook(createdGroup,
                                           "POST_CREATE"));
         // Add the group id of the group that was just created to our
         // list of successes.
         bresult.addSuccess(
            createdGroup.getUniqueIdentifier().toByteArray());
      }
      catch (HookListenerException e)
      {
          // A failure inside a hook listener fails the whole bulk
          // operation, so pass it up to the bulk handler.
          groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
          throw new DAException(e.getLocalizedMessage());
      }
      // The remaining exceptions only fail this one group: note the
      // failure in the bulk result and move on.
      catch (DuplicateEntryException dee)
      {
         groupEvent.setResultCode(APICommandException.RC_DUPLICATE_OBJ);
         bresult.addFailure(new DuplicateObjectException(dee.getMessage()));
      }
      catch (DataStoreException dse)
      {
         // The stack trace is printed only while debugging is active. The failure is recorded in
         // the event and bulk result either way.
         if (Debug.isActive())
         {
            dse.printStackTrace();
         }
         groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
         // Set the general API exception so it will be logged.
         groupEvent.setException(dse);
         // Data-store and permission failures reach the client as a plain APIException carrying
         // only the message.
         bresult.addFailure(new APIException(dse.getMessage()));
      }
      catch (PermissionDeniedException pde)
      {
         groupEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
         bresult.addFailure(new APIException(pde.getMessage()));
      }
      catch (InvalidTypeException ite)
      {
         groupEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
         // Set the general API exception so it will be logged.
         groupEvent.setException(ite);
         bresult.addFailure(
            new zenvatia.api.client.InvalidTypeException(ite.getMessage()));
      }

      return aborted;
   }
}
