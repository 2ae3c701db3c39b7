/*
 * Sends bulk user and group operations to the server through an APIServerProxy and returns the
 * server's IBulkResult. Each public operation first validates its arguments against the limits in
 * the current BulkOptions, so bad input fails with IllegalArgumentException before anything is
 * sent. It then locks the proxy's socket while executing the command and reading the bulk result,
 * so the reply read belongs to the command just sent. An APIException that is not a
 * TransportException is rethrown wrapped in a TransportException. The two create operations also
 * copy the returned primary keys into the caller's objects and then drop the stored results.
 */
package zenvatia.api.client.impl;

import java.io.IOException;

import zenvatia.api.client.APIException;
import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IBulkAPI;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.IGroupChange;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserChange;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.BulkAddToGroupClientCmd;
import zenvatia.api.client.command.write.BulkCreateGroupsClientCmd;
import zenvatia.api.client.command.write.BulkCreateUsersClientCmd;
import zenvatia.api.client.command.write.BulkDeleteClientCmd;
import zenvatia.api.client.command.write.BulkModifyGroupsClientCmd;
import zenvatia.api.client.command.write.BulkModifyUsersByIDClientCmd;
import zenvatia.api.client.command.write.BulkRemoveFromGroupClientCmd;

/**
 * This class implements the client-side aspect of methods in the API.
 *
 */
public class BulkAPIImpl implements IBulkAPI
{
	/**
	 * Both references are kept as given; the options are consulted on every call for both the size
	 * limits and the command, so replacing them via setBulkOptions affects only later calls.
	 */
	public BulkAPIImpl(BulkOptions options, APIServerProxy serverProxy)
	{
		myOptions = options;
		myServerProxy = serverProxy;
	}

	public IBulkResult createUsers(IUser[] users) throws IOException, TransportException
	{
		// Validation runs outside the lock and before any I/O; for example with a limit of 100, an
		// array of 101 users, an empty array, or one null element each throws
		// IllegalArgumentException and nothing reaches the server.
		validateUserArray(users, myOptions.getMaxCreateUsers());
		// Locking on the socket object keeps this thread's execute and result read together, so
		// another caller sharing the proxy cannot send its command in between.
		synchronized (myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkCreateUsersClientCmd(users, myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			// Keys must be copied before clearResults: once the result list is dropped, getResult
			// answers null for every index, so callers of this method read success and failure
			// from the counts and getException, not from getResult.
			updateCreatedObjects(users, bresult);
			((BulkResultImpl)bresult).clearResults();
			return bresult;
		}
	}

	public IBulkResult modifyUsers(IUniqueIdentifier[] userIDs, IUserChange mods) throws IOException, TransportException
	{
		validateIDArray(userIDs, myOptions.getMaxModifyUsers());
		// A null change set is rejected here, after the ID array check, so an invalid ID array is
		// reported first when both are wrong.
		validateUserChange(mods);
		synchronized(myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkModifyUsersByIDClientCmd(userIDs, mods, myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			// Returned without the key write-back or clearResults step used by the create methods.
			return bresult;
		}
	}
	
	
	public IUserChange makeUserChange()
	{
		return new UserChangeImpl();
	}
	
	
	public IBulkResult createGroups(IGroup[] groups) throws IOException, TransportException
	{
		validateGroupArray(groups, myOptions.getMaxCreateGroups());
		synchronized (myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkCreateGroupsClientCmd(groups, myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			// Same order as createUsers: keys are copied into the groups before the returned
			// values are discarded.
			updateCreatedObjects(groups, bresult);
			((BulkResultImpl)bresult).clearResults();
			return bresult;
		}
	}


	public IBulkResult modifyGroups(IUniqueIdentifier[] groupIDs, IGroupChange mods) throws IOException, TransportException
	{
		validateIDArray(groupIDs, myOptions.getMaxModifyGroups());
		validateGroupChange(mods);
		synchronized(myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkModifyGroupsClientCmd(groupIDs, mods, myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			return bresult;
		}
	}
	
	
	public IGroupChange makeGroupChange()
	{
		return new GroupChangeImpl();
	}
	
	
	public IBulkResult addToGroup(IUniqueIdentifier[] newMembers, IGroup parentGroup)
	    	throws IOException, TransportException
	{
		validateIDArray(newMembers, myOptions.getMaxModifyGroupMembership());
		// The parent group must already carry a unique identifier, because only that identifier,
		// not the group object, is sent with the command.
		validateGroup(parentGroup);
		synchronized(myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkAddToGroupClientCmd(newMembers,
					parentGroup.getUniqueIdentifier(), myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			return bresult;
		}
	}



	public IBulkResult removeFromGroup(IUniqueIdentifier[] members, IGroup parentGroup)
			throws IOException, TransportException
	{
		// Removal shares the group-membership limit with addToGroup.
		validateIDArray(members, myOptions.getMaxModifyGroupMembership());
		validateGroup(parentGroup);
		synchronized(myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkRemoveFromGroupClientCmd(members, 
						parentGroup.getUniqueIdentifier(), myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			return bresult;
		}
	}



	public IBulkResult deleteObjects(IUniqueIdentifier[] objects)
				throws IOException, TransportException
	{
		// Deletion takes only identifiers, so no object is validated or updated; the count is
		// capped by the delete limit.
		validateIDArray(objects, myOptions.getMaxDeleteObjects());
		synchronized(myServerProxy.getAndCheckSocket())
		{
			IBulkResult bresult = null;
			try
			{
				IAPIClientCommand command = new BulkDeleteClientCmd(objects, myOptions);
				myServerProxy.execute(command, "IBulkResult");
				
				bresult = APIServerComm.getReturnedBulkResult(myServerProxy.getAndCheckSocket());
			}
			catch (TransportException e)
				{ throw e; }
			catch (APIException e)
				{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
			return bresult;
		}

	}

	public void setBulkOptions(BulkOptions options)
	{
		myOptions = options;
	}

	
	/**
	 * Walks the caller's array by position, relying on the bulk result keeping one entry per
	 * requested item, with null entries for failures. For example, three users where the second
	 * fails give failure index 1: users 0 and 2 receive their returned byte[] keys and are marked
	 * created, while user 1 is left unchanged.
	 */
	private void updateCreatedObjects(IAPIObject[] objects, IBulkResult bresult)
	{
		for (int i = 0; i < objects.length; ++i)
		{
			if (bresult.getException(i) == null)
			{
				APIObjectImpl object = (APIObjectImpl)objects[i];
				byte[] idBytes = (byte[])bresult.getResult(i);
				object.setPrimaryKey(idBytes);
				object.hasBeenCreated();
			}
		}
	}
	
	/**
	 * Checks run in order: null array, empty array, over the limit, then each element; the first
	 * failing check throws, so a null array never reaches the length test.
	 */
	private void validateUserArray(IUser[] users, int maxUserCount)
	{
		if (users == null)
			throw new IllegalArgumentException("user array cannot be null");
		if (users.length < 1)
			throw new IllegalArgumentException("user array must contain at least 1 user");
		if (users.length > maxUserCount)
			throw new IllegalArgumentException(
					"user array may contain at most " + maxUserCount + " users");
		for (int i = 0; i < users.length; ++i)
		{
			if (users[i] == null)
				throw new IllegalArgumentException("ID cannot be null");
		}
	}
	
	private void validateGroupArray(IGroup[] groups, int maxGroupCount)
	{
		if (groups == null)
			throw new IllegalArgumentException("group array cannot be null");
		if (groups.length < 1)
			throw new IllegalArgumentException("group array must contain at least 1 group");
		if (groups.length > maxGroupCount)
			throw new IllegalArgumentException(
					"group array may contain at most " + maxGroupCount + " groups");
		for (int i = 0; i < groups.length; ++i)
		{
			if (groups[i] == null)
				throw new IllegalArgumentException("ID cannot be null");
		}
	}
	
	
	/**
	 * Shared by the modify, membership and delete operations, each passing its own limit from the
	 * current options.
	 */
	private void validateIDArray(IUniqueIdentifier[] uids, int maxUIDCount)
	{
		if (uids == null)
			throw new IllegalArgumentException("ID array cannot be null");
		if (uids.length < 1)
			throw new IllegalArgumentException("ID array must contain at least 1 ID");
		if (uids.length > maxUIDCount)
			throw new IllegalArgumentException(
				"ID array may contain at most " + maxUIDCount + " IDs");
		for (int i = 0; i < uids.length; ++i)
		{
			if (uids[i] == null)
				throw new IllegalArgumentException("ID cannot be null");
		}
	}
	
	
	private void validateUserChange(IUserChange mods)
	{
		if (mods == null)
			throw new IllegalArgumentException("user change object cannot be null");
	}
	
	
	private void validateGroupChange(IGroupChange mods)
	{
		if (mods == null)
			throw new IllegalArgumentException("group change object cannot be null");
	}
	
	/**
	 * A group without a unique identifier has not been saved, so there is nothing to name as the
	 * parent on the server.
	 */
	private void validateGroup(IGroup group)
	{
		if (group == null)
			throw new IllegalArgumentException("group cannot be null");
		if (group.getUniqueIdentifier() == null)
			throw new IllegalArgumentException("group must have been saved previously");
	}
	
	private BulkOptions myOptions;
	private APIServerProxy myServerProxy;
}
