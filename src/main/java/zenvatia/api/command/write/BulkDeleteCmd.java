package zenvatia.api.command.write;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.command.write.BulkDeleteClientCmd;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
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
 * This class implements the server-side logic for performing a
 * bulk delete operation.
 */
public class BulkDeleteCmd extends BulkDeleteClientCmd
   implements IAPICommandDelete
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
         clientProxy.getAdministrativeActivityEvent("DELETE");
      
      event.setMessageID(AdministrativeEventIDs.BULK_DELETE_START);

      if (clientProxy.isParameterLoggingEnabled())
      {
         event.setCount(new Integer(myObjectIDs.length));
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
      // Get an event we can use as a template from the client
      // proxy.
      AdministrativeActivityEvent eventTemplate =
         clientProxy.getAdministrativeActivityEvent("DELETE");
      
      // Generate the bulk start event.
      if (!clientProxy.isTwoPhaseLoggingEnabled())
      {
          // The copy is taken before the message ID is changed below, so the start event keeps
          // whatever ID the template already held. When two-phase logging is on, no start event is
          // fired here.
          AdministrativeActivityEvent bulkStartEvent =
              AdministrativeActivityEventFactory.getEvent(eventTemplate);
          bulkStartEvent.fire();
          eventTemplate.clearParameters();
      }
      eventTemplate.setMessageID(AdministrativeEventIDs.BULK_DELETE_END);

      IBulkResult bresult = null;

      // If a PRE_DELETE_OBJECTS listener vetoes, nothing is deleted and execute returns null, but
      // POST_DELETE_OBJECTS is still broadcast. A HookListenerException from either broadcast ends
      // the command, and only its localized message is carried into the DAException.
      try
      {
          // Broadcast the pre-hook event.
          if (!PrivateHookManager.getInstance().broadcastEvent(
              new BulkHookEvent(myObjectIDs, "PRE_DELETE_OBJECTS")))
          {
              // None of the listeners aborted the operation so proceed with
              // the bulk delete.
              bresult = doBulkOperation(clientProxy, clientUser);
          }
          PrivateHookManager.getInstance().broadcastEvent(
              new BulkHookEvent(myObjectIDs, "POST_DELETE_OBJECTS"));
      }
      catch (HookListenerException hle)
      {
          throw new DAException(hle.getLocalizedMessage());
      }

      return bresult;
   }

   /**
    * Performs all the bulk deletes.  This is pulled out of execute so that
    * we can generate a hook event before and after each delete.
    */
   private IBulkResult doBulkOperation(APIClientProxy clientProxy,
                                       ClientUser clientUser)
      throws DAException
   {
      AdministrativeActivityEvent eventTemplate =
         clientProxy.getAdministrativeActivityEvent();
      BulkResultImpl bresult = new BulkResultImpl(false);
      long thisObjectStartTime, thisObjectEndTime;

      // Timing is chained: each object's end time becomes the next object's start. For example,
      // with a start of 500 and objects ending at 520 and 575, the events record 20 and 55 ms.
      thisObjectStartTime = System.currentTimeMillis();
      for (int i = 0; i < myObjectIDs.length; i++)
      {
         AdministrativeActivityEvent deleteEvent =
            AdministrativeActivityEventFactory.getEvent(eventTemplate);
         // 2100 is set first so the event carries an ID even if converting the client UID fails.
         // It is replaced once the object class is known.
         deleteEvent.setMessageID(AdministrativeEventIDs.DELETE_OBJECT);

         try
         {
            // The conversion runs outside doSingleOperation's handlers. A failure here therefore
            // ends the whole bulk rather than counting as one failed delete.
            UniqueIdentifier objectID =
               UniqueIdentifier.fromClientUID(myObjectIDs[i]);
            // The ID is chosen from the class identifier alone, before any lookup. An unsupported
            // class gets 2100 here, then fails the lookup with a DataStoreException that is
            // recorded as one failure.
            deleteEvent.setMessageID(getMessageID(objectID));

            // Store parameters in the local activity event if we're
            // configured to do so.
            if (clientProxy.isParameterLoggingEnabled())
            {
               deleteEvent.setObjectUID(objectID.toBase64());
               // The bulk index starts at zero.
               deleteEvent.setBulkIndex(new Integer(i));
            }
            deleteEvent.setResultCode(APICommandException.RC_OK);
            boolean aborted = doSingleOperation(clientProxy, clientUser,
                                                objectID, i, bresult,
                                                deleteEvent);
            if (aborted)
            {
               // Leaving the loop returns the results gathered so far, and the finally still fires
               // this object's event.
               break;
            }
         }
         catch (DAException e)
         {
            // A code already set by doSingleOperation is kept, and only an unset code becomes 5.
            // The exception is then rethrown, which ends the whole bulk.
            if (deleteEvent.getResultCode() == APICommandException.RC_OK)
            {
               deleteEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
            }
            deleteEvent.setException(e);
            throw e;
         }
         finally
         {
            thisObjectEndTime = System.currentTimeMillis();
            // Record the operation duration in the verbose event.
            deleteEvent.setOperationDuration(thisObjectEndTime -
                                             thisObjectStartTime);
            deleteEvent.setCommandCompleted(true);
            // Exactly one event is fired for each object attempted, including the object whose
            // exception stops the bulk.
            deleteEvent.fire();

            thisObjectStartTime = thisObjectEndTime;
         }
      }
      
      return bresult;
   }

   /**
    * Deletes one object of the bulk delete and notes the success or
    * failure in the bulk result.
    */
   private boolean doSingleOperation(APIClientProxy clientProxy,
                                     ClientUser clientUser,
                                     UniqueIdentifier objectID,
                                     int operationNumber,
                                     BulkResultImpl bresult,
                                     AdministrativeActivityEvent deleteEvent)
      throws DAException
   {
      boolean aborted = false;
      PersistentObject object = null;
      
      try
      {
         // Unknown class identifiers and missing objects raise exceptions that are caught below
         // and recorded as per-object failures, so the loop goes on.
         object = getObjectByUniqueIdentifier(objectID);
         
         object.setClientUser(clientUser);

         boolean doDelete = true;

         // If the object is one of the entity types, broadcast the
         // PRE_DELETE hook event.  If a listener aborts the deletion,
         // the object is not deleted.
         if (object instanceof Entity)
         {
             // Only Entity instances get PRE_DELETE and POST_DELETE hooks. Objects of other
             // classes are deleted without any hook.
             if (PrivateHookManager.getInstance().broadcastEvent(
                 EntityHookEventFactory.getHook(((Entity) object),
                                                "PRE_DELETE")))
             {
                 // At least one listener aborted the operation.
                 doDelete = false;
             }
         }

         if (doDelete)
         {
             // Set up the delete event with the unique identifier of
             // the object being deleted.
             if (APIClientProxy.isVerboseLoggingEnabled())
             {
                 // Set things up for the verbose logging.
                 object.setAdminLogEvent(deleteEvent);
                 object.setAdminLogEvent(deleteEvent);
                 // In verbose mode, auto-logging lets the object log its own delete into
                 // deleteEvent.
                 object.setAutoLoggingMode(true);
             }
             try
             {
                 // Log the name here since the object does not log it
                 // when it is deleted.
                 deleteEvent.setName(object.getName());
                 
                 object.delete();
             }
             finally
             {
                 // Auto-logging is switched off and the event detached even when delete throws, so
                 // the object keeps no reference to this event. This runs whether or not verbose
                 // mode set them.
                 object.setAutoLoggingMode(false);
                 object.setAdminLogEvent(null);
             }
         }
         // Update the number of successful deletes.
         bresult.addSuccess();

         // If the object is one of the entity types, broadcast the
         // POST_DELETE hook event.
         if (object instanceof Entity)
         {
             // POST_DELETE goes out only after the delete and the success count.
             PrivateHookManager.getInstance().broadcastEvent(
                 EntityHookEventFactory.getHook(((Entity) object),
                                                "POST_DELETE"));
         }
      }
      catch (HookListenerException e)
      {
          // A failure inside a hook listener fails the whole bulk
          // operation, so pass it up to the bulk handler.
          deleteEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
          throw new DAException(e.getLocalizedMessage());
      }
      // The remaining exceptions only fail this one delete: note the
      // failure in the bulk result and move on.
      catch (NoSuchEntryException nsee)
      {
         // A missing object is reported as ObjectNotFoundException, so the client can tell it
         // apart from other failures.
         deleteEvent.setResultCode(APICommandException.RC_OBJ_NOT_FOUND);
         bresult.addFailure(new ObjectNotFoundException(nsee.getMessage()));
      }
      catch (DataStoreException dse)
      {
         deleteEvent.setResultCode(APICommandException.RC_TRANSPORT_ERROR);
         // Set the general API exception so it will be logged.
         deleteEvent.setException(dse);
         bresult.addFailure(new APIException(dse.getMessage()));
      }
      catch (PermissionDeniedException pde)
      {
         deleteEvent.setResultCode(APICommandException.RC_NOT_AUTHORIZED);
         bresult.addFailure(new APIException(pde.getMessage()));
      }

      return aborted;
   }

   /**
    * Find the object in the DAL that corresponds to this client unique
    * identifier.  Returns the Persistent Object if found, throws a DAL
    * exception if not found.
    */
   private PersistentObject getObjectByUniqueIdentifier(
      UniqueIdentifier objectID)
      throws DataStoreException, NoSuchEntryException
   {
      PersistentObject object = null;
      // Each object class identifier maps to a DAL factory, and several identifiers share the
      // entity and resource factories. 14 and any unlisted value raise a DataStoreException, which
      // the caller records as a failed delete. Keep this switch in step with getMessageID.
      AdminDA dal = AdminDA.getInstance();

      // Based on the object class identifier, grab the correct type object
      // from the DAL.
      switch (objectID.getObjectClassIdentifier())
      {
         case UniqueIdentifier.ADMINISTRATIVE_GROUP:
            object = dal.getAdministrativeGroupFactory().
               getAdministrativeGroupByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.ADMINISTRATIVE_ROLE:
            object = dal.getAdministrativeRoleFactory().
               getAdministrativeRoleByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.ADMINISTRATIVE_USER:
         case UniqueIdentifier.ENTITY:
         case UniqueIdentifier.GROUP:
         case UniqueIdentifier.USER:
            object = dal.getEntityFactory().
               getEntityByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.APPLICATION:
         case UniqueIdentifier.APPLICATION_FUNCTION:
         case UniqueIdentifier.APPLICATION_URL:
         case UniqueIdentifier.RESOURCE:
            object = dal.getResourceFactory().
               getResourceByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.ENTITLEMENT:
            object = dal.getEntitlementFactory().
               getEntitlementByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.OWNED_URL:
            object = dal.getOwnedURLFactory().
               getOwnedURLByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.PASSWORD_POLICY:
            object = dal.getPasswordPolicyFactory().
               getPasswordPolicyByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.PROPERTY_DEFINITION:
            object = dal.getPropertyDefinitionFactory().
               getPropertyDefinitionByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.SMART_RULE:
            object = dal.getSmartRuleFactory().
               getSmartRuleByUniqueIdentifier(objectID);
            break;
         case UniqueIdentifier.WEBSERVER:
            object = dal.getWebServerFactory().
               getWebServerByUniqueIdentifier(objectID);
            break;
         // Any other object class is not supported
         default:
            throw new DataStoreException("Unknown object class identifier " +
                                         objectID.getObjectClassIdentifier());
      }
      return object;
   }

   /**
    * Returns the event ID of the event to be generated for an object
    * of this type when it is deleted.
    */
   private int getMessageID(UniqueIdentifier objectID)
   {
      // Identifiers that share a factory in getObjectByUniqueIdentifier still get separate event
      // IDs here. Unlisted identifiers fall back to 2100, the same ID set before the lookup.
      switch (objectID.getObjectClassIdentifier())
      {
         case UniqueIdentifier.ADMINISTRATIVE_GROUP:
            return AdministrativeEventIDs.DELETE_ADMIN_GROUP;
         case UniqueIdentifier.ADMINISTRATIVE_ROLE:
            return AdministrativeEventIDs.DELETE_ADMIN_ROLE;
         case UniqueIdentifier.ADMINISTRATIVE_USER:
            return AdministrativeEventIDs.DELETE_ADMIN_USER;
         case UniqueIdentifier.APPLICATION:
            return AdministrativeEventIDs.DELETE_APPLICATION;
         case UniqueIdentifier.APPLICATION_FUNCTION:
            return AdministrativeEventIDs.DELETE_APPLICATION_FUNCTION;
         case UniqueIdentifier.APPLICATION_URL:
            return AdministrativeEventIDs.DELETE_APPLICATION_URL;
         case UniqueIdentifier.ENTITLEMENT:
            return AdministrativeEventIDs.DELETE_ENTITLEMENT;
         case UniqueIdentifier.ENTITY:
            return AdministrativeEventIDs.DELETE_ENTITY;
         case UniqueIdentifier.GROUP:
            return AdministrativeEventIDs.DELETE_GROUP;
         case UniqueIdentifier.OWNED_URL:
            return AdministrativeEventIDs.DELETE_SERVER_TREE;
         case UniqueIdentifier.PASSWORD_POLICY:
            return AdministrativeEventIDs.DELETE_PASSWORD_POLICY;
         case UniqueIdentifier.PROPERTY_DEFINITION:
            return AdministrativeEventIDs.DELETE_PROPERTY_DEFINITION;
         case UniqueIdentifier.RESOURCE:
            return AdministrativeEventIDs.DELETE_RESOURCE;
         case UniqueIdentifier.SMART_RULE:
            return AdministrativeEventIDs.DELETE_SMART_RULE;
         case UniqueIdentifier.USER:
            return AdministrativeEventIDs.DELETE_USER;
         case UniqueIdentifier.WEBSERVER:
            return AdministrativeEventIDs.DELETE_SERVER;
         default:
         // In this case return the base admin event.
         return AdministrativeEventIDs.DELETE_OBJECT;
      }
   }
}
