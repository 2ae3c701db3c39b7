/*
 * Reports whether the calling user may remove a member from a group. initialize decodes both the
 * group key and the member key into parentID and id, and logs them. execute bases the answer on
 * the group's canModify alone and looks up the member only to name it in verbose logs. A member
 * that no longer exists is tolerated, so removing a stale membership can still be approved.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckRemoveEntityFromGroupClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckRemoveEntityFromGroupCmd extends CheckRemoveEntityFromGroupClientCmd implements IAPICommandRead{
	
	UniqueIdentifier parentID = null;
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_REMOVE_MEMBER_FROM_GROUP);

		parentID = UniqueIdentifier.fromByteArray(parentGroupPrimaryKey_);
		id = UniqueIdentifier.fromByteArray(entityPrimaryKey_);
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("groupUID",parentID.toBase64());
			athObj.addParameter("memberUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		// Starts FALSE. The group check runs before the member lookup, so a missing member does not
		// change the answer.
		Boolean modifyable = Boolean.FALSE;
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		// This lookup sits outside the try, so a missing group throws NoSuchEntryException to the
		// caller and is not absorbed. If the entity is not a Group, the cast below throws
		// ClassCastException.
		Entity parentEntity = Entity.getByUniqueIdentifier(parentID, user);

		Entity childEntity = null;

		try {
			if(((Group) parentEntity).canModify()){
				modifyable = Boolean.TRUE;
			}
			childEntity = Entity.getByUniqueIdentifier(id, user);
		} catch (NoSuchEntryException e) {
			//it's okay if the child doesn't exist, since we are trying to remove 
			//a potentially nonexisting member from a group
		}
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			athObj.addParameter("group", parentEntity.getName());
			// childEntity stays null when the member lookup threw NoSuchEntryException, and in
			// that case only the group name is logged.
			if (childEntity != null)
			{
				athObj.addParameter("member_type", childEntity.getType());
				athObj.addParameter("member_name", childEntity.getName());
			}
		}
		return (modifyable);
	}

}
