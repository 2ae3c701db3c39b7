/*
 * Removes a batch of members from one group as an audited bulk command. initialize records the
 * bulk-start event ID and, when parameter logging is on, the member count and the parent group's
 * UID in Base64. execute hands all the work to a BulkGroupCmdRunner. Because the command is a
 * BulkGroupOperation, it supplies the runner with its start, end and per-member event IDs, its
 * pre- and post-hook event types, and the per-member step, parentGroup.removeMember. The group ID
 * and member IDs come from the inherited fields myParentGroupID and myOldMembers.
 */
package zenvatia.api.command.write;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.write.BulkRemoveFromGroupClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class BulkRemoveFromGroupCmd
	extends BulkRemoveFromGroupClientCmd
	implements IAPICommandModify, BulkGroupOperation
{
	/**
	 * The runner holds this instance so it can call back into the BulkGroupOperation methods
	 * below.
	 */
	private final BulkGroupCmdRunner myCmdRunner =
		new BulkGroupCmdRunner(this);

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent();
		
		event.setMessageID(getBulkOperationStartEventID());
		
		if (clientProxy.isParameterLoggingEnabled())
		{
			// The count is the length of the member ID array, so three IDs log count 3.
			event.addParameter("count", new Integer(getMemberIDs().length));
			
			event.addParameter(
				"groupUID", 
				UniqueIdentifier.fromClientUID(getParentGroupID()).toBase64());
		}

	}
	
	/**
  * @return java.lang.Object
  * @param clientProxy APIClientProxy
  * @param clientUser ClientUser
	*/
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		return myCmdRunner.run(clientProxy, clientUser);
	}
	
  public int getBulkOperationStartEventID()
  {
    return AdministrativeEventIDs.BULK_REMOVE_MEMBER_FROM_GROUP_START;
  }

	public int getBulkOperationEndEventID()
	{
		return AdministrativeEventIDs.BULK_REMOVE_MEMBER_FROM_GROUP_END;
		
	}

	public int getSingleOperationID()
	{
		return AdministrativeEventIDs.REMOVE_MEMBER_FROM_GROUP;
		
	}

  public void doSingleOperation(Group parentGroup, Entity member)
  	throws DAException
  {
  	parentGroup.removeMember(member);
  }

	public String getPreHookEventType()
	{
		return "PRE_REMOVE_FROM_GROUP";
		
	}

	public String getPostHookEventType()
	{
		return "POST_REMOVE_FROM_GROUP";
		
	}

  public IUniqueIdentifier getParentGroupID()
  {
    return myParentGroupID;
    
  }

  public IUniqueIdentifier[] getMemberIDs()
  {
    return myOldMembers;
  }

}
