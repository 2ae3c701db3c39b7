package zenvatia.api.command.read.generic.sparse.objects;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.objects.GetRangeOfObjsClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Returns a slice of the sorted list of visible objects of objType_. The slice starts at
 * startRange_ and stops before endRange_.
 */
public class GetRangeOfObjsCmd 
extends GetRangeOfObjsClientCmd 
implements IAPICommandRead
{//begin class GetRangeOfObjsCmd

	/**
	 * Initializes this command for logging purposes
	 * @param aClient   the client object
	 * @param aClientUser  the client's User object
	 */
	public void initialize(APIClientProxy aClient, ClientUser aClientUser)
		throws DAException
	{//begin initialize
		AdministrativeActivityEvent	activity = aClient.getAdministrativeActivityEvent("READ");
		activity.setMessageID(getEventID(objType_));
		if(aClient.isParameterLoggingEnabled() == true)
		{
			activity.addParameter("start", new Integer(startRange_) );
			activity.addParameter("end", new Integer(endRange_) );
		}
	}//end initialize

	/**
	 * Do it.  The client may throw an exception to indicate failure.
	 *
	 * @param aProxy  the API proxy object
	 * @param aClientUser  the client's User object
	 */
	public Object execute(APIClientProxy aProxy, ClientUser aClientUser) 
	throws DAException
	{//begin execute
		int		maxRange;
		List itemList=null;
		
		// start equal to end passes this check and yields an empty list.
		if( (startRange_ < 0) || 
			(endRange_ < 0) ||
			(endRange_ < startRange_))
		{
			throw new APICommandException(APICommandException.RC_BAD_ARGS, "Invalid range specified");
		}
		
		// The sort order must be set before the fetch, because the range refers to positions in
		// that order.
		aClientUser.setSortControl(SortControl.makeFromOptionsMap(getCommandOptions()));

		try
		{//begin try
			itemList = ObjectListFactory.getAllObjects(objType_, aClientUser);

			// Okay, let's see the highest range the client should have...  
			maxRange = aProxy.getMaximumSearchRange();
			
			if(maxRange > 0)
			{
				// We have a limit...  see if the user is trying to go past it.
				endRange_ = Math.min( endRange_, startRange_ + maxRange );
			}
			
			// The initial capacity is capped at 1000, so a wide range does not preallocate a huge
			// list.
			List returnVector = new ArrayList(Math.min(endRange_ - startRange_, 999) + 1);
			try {
				// The bound is exclusive, so the entry at endRange_ is not included.
				for (int i = startRange_; i < endRange_; i++) {
					returnVector.add(itemList.get(i));
				}
			} catch (IndexOutOfBoundsException ioob) {
				/* ignore - range simply out of bounds */
			}
			return returnVector;
		}//end try
		catch (NoSuchEntryException nse)
		{//begin catch NoSuchEntryException
			// No matching entries gives an empty list, not an error.
			return new ArrayList(0);
		}//end catch NoSuchEntryException
		finally
		{
			DisposeUtils.disposeObject(itemList);
		}
	}//end execute
	

	/**
	 * Helper function to fetch the event ID for this command.
	 * @param aType   the type of object to fetch
	 * @return the ID
	 */
	private int getEventID(String aType)
	{//begin getEventID
	    if(aType.equals("AdministrativeGroup") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUPS_BY_RANGE;
	    } else if(aType.equals("WebApplication") == true) {
	    	return AdministrativeEventIDs.GET_APPLICATIONS_BY_RANGE;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
			return AdministrativeEventIDs.GET_GROUPS_BY_RANGE;
	    } else if(aType.equals("PasswordPolicy") == true) {
	    	return AdministrativeEventIDs.GET_PASSWORD_POLICIES_BY_RANGE;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_BY_RANGE;
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_EXPORTABLE_PROPERTY_DEFINITIONS_BY_RANGE;
	    } else if(aType.equals("User") == true) {
	    	return AdministrativeEventIDs.GET_USERS_BY_RANGE;
	    } else if(aType.equals("AdministrativeUser") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_USERS_BY_RANGE;
	    } else if(aType.equals("WebServer") == true) {
	    	return AdministrativeEventIDs.GET_WEB_SERVERS_BY_RANGE;
	    } else {
	    	return AdministrativeEventIDs.GET_OBJECTS_BY_RANGE;
	    }
	}//end getEventID
	
}//end class GetRangeOfObjsCmd
