package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserAdaptor;
import zenvatia.api.client.APIException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.command.write.BulkCreateUsersClientCmd;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.client.impl.UserData;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.BulkHookEvent;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class implements the server-side logic to execute the
 * BulkCreateUsersCmd.
 */
public class BulkCreateUsersCmd extends BulkCreateUsersClientCmd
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
      
      // Only the user count is logged on this start event. Names, owners and indexes go into each
      // per-user event in doBulkCreate.
      event.setMessageID(AdministrativeEventIDs.BULK_CREATE_USERS_START);

      if (clientProxy.isParameterLoggingEnabled())
      {
         event.setCount(new Integer(myUsers.length));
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
      eventTemplate.setMessageID(AdministrativeEventIDs.BULK_CREATE_USERS_END);
      
      IBulkResult bresult = null;

      // If a PRE_CREATE_USERS listener vetoes, no user is created and execute returns null, but
      // POST_CREATE_USERS is still broadcast. A HookListenerException from either broadcast ends
      // the command, and only its localized message is carried into the DAException.
      try
      {
          // Broadcast the pre-hook event.
          if (!PrivateHookManager.getInstance().broadcastEvent(
              new BulkHookEvent(myUsers, "PRE_CREATE_USERS")))
          {
              // None of the listeners aborted the operation so proceed with
              // the bulk creation.
              bresult = doBulkCreate(clientProxy, clientUser);
          }
          PrivateHookManager.getInstance().broadcastEvent(
              new BulkHookEvent(myUsers, "POST_CREATE_USERS"));
      }
      catch (HookListenerException hle)
      {
          throw new DAException(hle.getLocalizedMessage());
      }
               
      return bresult;
   }

   /**
    * Create all the users.  This is pulled out of execute so we can generate
    * a user-level hook event before and after each object creation.
    */
   private IBulkResult doBulkCreate(APIClientProxy clientProxy,
                                    ClientUser clientUser)
      throws DAException
   {
      BulkResultImpl bresult = new BulkResultImpl(true);
      long thisUserStartTime, thisUserEndTime;

      // Timing is chained: each user's end time becomes the next user's start. For example, with a
      // start of 2000 and users ending at 2030 and 2075, the events record 30 and 45 ms.
      thisUserStartTime = System.currentTimeMillis();
      AdministrativeActivityEvent eventTemplate =
          clientProxy.getAdministrativeActivityEvent();
      for (int i = 0; i < myUsers.length; i++)
      {
         UserData user = myUsers[i];
         AdministrativeActivityEvent userEvent =
            AdministrativeActivityEventFactory.getEvent(eventTemplate);
         userEvent.setMessageID(AdministrativeEventIDs.CREATE_USER);

         try
         {
            // Store parameters in the local activity event if we're
            // configured to do so.
            if (clientProxy.isParameterLoggingEnabled())
            {
               // Parameter logging sits inside the try, so anything thrown here still reaches the
               // finally and this user's event is fired.
               userEvent.setUserName(user.getName());
               // The owner is the name of the administrative group of
               // the user running the command.
               userEvent.setUserOwner(
                  clientUser.getAdministrativeGroup().getName());
               userEvent.setBulkIndex(new Integer(i));
            }

            userEvent.setResultCode(APICommandException.RC_OK);
            boolean aborted = doSingleCreate(clientProxy, clientUser, user,
                                             i, bresult, userEvent);
            if (aborted)
            {
               return bresult;
            }
         }
         catch (DAException e)
         {
            // A code already set by doSingleCreate is kept, and only an unset code becomes 5. The
            // exception is then rethrown, which ends the whole bulk.
            if (userEvent.getResultCode() == APICommandException.RC_OK)
            {
               userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            }
            userEvent.setException(e);
            throw e;
         }
         finally
         {
            thisUserEndTime = System.currentTimeMillis();
            // Record the operation duration in the verbose event.
            userEvent.setOperationDuration(thisUserEndTime -
                                            thisUserStartTime);
            userEvent.setCommandCompleted(true);
            // Exactly one event is fired for each user attempted, including the user whose
            // exception stops the bulk.
            userEvent.fire();

            thisUserStartTime = thisUserEndTime;
         }
      }
      return bresult;
   }

   /**
    * Creates one member of the bulk user creation.
    *
    * @param clientProxy the client proxy that invoked this command.
    * @param clientUser the person who is running the command.
    * @param user the data for the user to create.
    * @param userNumber the bulk operation index number, starting from
    * zero, of this user to create.
    * @param bresult the bulk result where create success or failure
    * will be noted.
    * @param userEvent the activity event for the current user creation.
    * @return true if the bulk operation should be stopped at this point.
    * In such a case, the caller should immediately return.  Note that in
    * some cases (like when the user is a duplicate) false will be returned
    * if processing should continue.
    * @exception DAException if something went wrong with the entire bulk
    * operation.
    */
   private boolean doSingleCreate(APIClientProxy clientProxy,
                                  ClientUser clientUser,
                                  UserData user,
                                  int userNumber,
                                  BulkResultImpl bresult,
                                  AdministrativeActivityEvent userEvent)
      throws DAException
   {
      boolean aborted = false;
      Entity loadedUser = null;

      // Only HookListenerException and the five DAException types caught below are handled here.
      // Any other DAException reaches doBulkCreate and stops the bulk.
      try
      {
         // Create the user in the DAL.
         AdministrativeGroup adminGroup =
            clientUser.getAdministrativeGroup();
         // The user is created under the caller's administrative group and filled in before
         // PRE_CREATE, so listeners see the supplied properties. Nothing is stored until save.
         User createdUser = User.create(adminGroup, user.getName(),
                                        clientUser);

         // Fill in the user properties we were provided.
         APIUserAdaptor adaptor = new APIUserAdaptor();
         adaptor.fillInUserData(user, createdUser, clientUser);
         
         // Checks for forced (immediate) expiration.
         if(createdUser.getAdministrativeGroup().isForcedPasswordExpiry())
         {
             // Expiry is forced according to the new user's administrative group before PRE_CREATE
             // and save, so listeners see it and it is stored with the user.
             createdUser.forcePasswordExpiration(true);
         }            

         // Broadcast the pre-hook event on the new user.
         if (!PrivateHookManager.getInstance().broadcastEvent(
            EntityHookEventFactory.getHook(createdUser,
                                           "PRE_CREATE")))
         {
            // Save runs only when no PRE_CREATE listener vetoes, and the new UID is logged only
            // after it.
            createdUser.save();

            // Record the newly generated object id in verbose mode.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
               userEvent.setUserUID(
                  createdUser.getUniqueIdentifier().toBase64());
            }
         }
         // Broadcast the post-hook event.
         PrivateHookManager.getInstance().broadcastEvent(
            EntityHookEventFactory.getHook(createdUser,
                                           "POST_CREATE"));

         // Add the user id of the user that was just created to our
         // list of successes.
         bresult.addSuccess(
            createdUser.getUniqueIdentifier().toByteArray());
      }
      catch (HookListenerException e)
      {
          // A failure inside a hook listener fails the whole bulk
          // operation, so pass it up to the bulk handler.
          userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
          throw new DAException(e.getLocalizedMessage());
      }
      // The remaining exceptions only fail this one user: note the
      // failure in the bulk result and move on.
      catch (DuplicateEntryException dee)
      {
         userEvent.setResultCode(APICommandException.RC_DUPLICATE_OBJ);
         bresult.addFailure(new DuplicateObjectException(dee.getMessage()));
      }
      catch (DataStoreException dse)
      {
         userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
         // Set the general API exception so it will be logged.
         userEvent.setException(dse);
         // Data-store and permission failures reach the client as a plain APIException carrying
         // only the message.
         bresult.addFailure(new APIException(dse.getMessage()));
      }
      catch (PermissionDeniedException pde)
      {
         userEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
         bresult.addFailure(new APIException(pde.getMessage()));
      }
      catch (IllegalPasswordException ipe)
      {
         userEvent.setResultCode(APICommandException.RC_ILLEGAL_PASSWORD);
         // Password rejections reach the client as their own exception type rather than a general
         // APIException.
         bresult.addFailure(
            new zenvatia.api.client.IllegalPasswordException(ipe.getMessage()));
      }
      catch (InvalidTypeException ite)
      {
         userEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
         // Set the general API exception so it will be logged.
         userEvent.setException(ite);
         bresult.addFailure(
            new zenvatia.api.client.InvalidTypeException(ite.getMessage()));
      }
      
      return aborted;
   }
}
