package zenvatia.api.command.write;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.write.BulkAddToGroupClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This class implements the server-side logic to execute the
 * BulkAddToGroupCmd.
 */
public class BulkAddToGroupCmd extends BulkAddToGroupClientCmd
   implements IAPICommandCreate, BulkGroupOperation
{
   /**
    * Each command builds its own runner around itself, and execute hands the whole bulk operation
    * to it.
    */
   private final BulkGroupCmdRunner myCmdRunner;
   
   public BulkAddToGroupCmd()
   {
      super();
      // The runner is built after the superclass constructor has run. The parent group and member
      // fields read by the getters below come from the client-side superclass.
      myCmdRunner = new BulkGroupCmdRunner(this);
   }
   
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
      
      // The start event takes its ID from getBulkOperationStartEventID, so the two cannot drift
      // apart.
      event.setMessageID(getBulkOperationStartEventID());

      if (clientProxy.isParameterLoggingEnabled())
      {
         // The count and group UID are logged only when parameter logging is on. The parent group
         // ID is converted from its client form and stored as Base64.
         event.setCount(new Integer(getMemberIDs().length));
         event.setGroupUID(UniqueIdentifier.fromClientUID(getParentGroupID()).toBase64());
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
      // All per-member work is left to the runner built in the constructor.
      return myCmdRunner.run(clientProxy, clientUser);
   }

   /**
    * Returns the event id for the start of this bulk operation.
    */
   public int getBulkOperationStartEventID()
   {
      return AdministrativeEventIDs.BULK_ADD_MEMBER_TO_GROUP_START;
   }

   /**
    * Returns the event id for the end of this bulk operation.
    */
   public int getBulkOperationEndEventID()
   {
      return AdministrativeEventIDs.BULK_ADD_MEMBER_TO_GROUP_END;
   }

   /**
    * Returns the event id for each action of this bulk operation.
    */
   public int getSingleOperationID()
   {
      return AdministrativeEventIDs.ADD_MEMBER_TO_GROUP;
   }

   /**
    * Adds one member to the parent group.
    *
    * @param parentGroup The parent group to add the new members to
    * @param member The member to add to the group
    * @throws DAException if the member could not be added to the group
    */
   public void doSingleOperation(Group parentGroup,
                                 Entity member)
      throws DAException
   {
      parentGroup.addMember(member);
   }

   /**
    * Returns the pre-hook event type.
    */
   public String getPreHookEventType()
   {
      return "PRE_ADD_TO_GROUP";
   }

   /**
    * Returns the post-hook event type.
    */
   public String getPostHookEventType()
   {
      return "POST_ADD_TO_GROUP";
   }

   /**
    * Returns the unique identifier of the group.
    */
   public IUniqueIdentifier getParentGroupID()
   {
      return myParentGroupID;
   }

   /**
    * Returns the member ids.
    */
   public IUniqueIdentifier[] getMemberIDs()
   {
      return myNewMembers;
   }
}
