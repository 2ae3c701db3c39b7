package zenvatia.api.command.read.generic.sparse.objects;

import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.objects.GetObjByIndexClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.exception.DAException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Returns the single object at position index_ in the sorted list of visible objects of objType_.
 */
public class GetObjByIndexCmd 
extends GetObjByIndexClientCmd 
implements IAPICommandRead
{//begin class GetObjByIndexCmd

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
			activity.addParameter("index", new Integer(index_) );			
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
		List itemList = null;
			
		// Negative indexes are rejected with RC_BAD_ARGS before any data is loaded.
		if(index_ < 0)
		{
			throw new APICommandException(APICommandException.RC_BAD_ARGS, "Invalid index argument: " + index_);
		}

		// The sort order comes from the command options and must be set before the fetch, because
		// index_ refers to positions in that order.
		aClientUser.setSortControl(SortControl.makeFromOptionsMap(getCommandOptions()));

		try
		{
			itemList = ObjectListFactory.getAllObjects(objType_, aClientUser);
			
			// The element is read before the finally block disposes the list.
			return itemList.get(index_);
		}
		catch (IndexOutOfBoundsException ioob)
		{
			// An index past the end gets RC_OBJ_NOT_FOUND, the same code used for "not found".
			throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, "Index out of bounds: " + index_);
		}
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
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_BY_INDEX;
	    } else if(aType.equals("WebApplication") == true) {
	    	return AdministrativeEventIDs.GET_APPLICATION_BY_INDEX;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
			return AdministrativeEventIDs.GET_GROUP_BY_INDEX;
	    } else if(aType.equals("PasswordPolicy") == true) {
	    	return AdministrativeEventIDs.GET_PASSWORD_POLICY_BY_INDEX;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_PROPERTY_DEFINITION_BY_INDEX;
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_EXPORTABLE_PROPERTY_DEFINITION_BY_INDEX;
	    } else if(aType.equals("User") == true) {
	    	return AdministrativeEventIDs.GET_USER_BY_INDEX;
	    } else if(aType.equals("AdministrativeUser") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_BY_INDEX;
	    } else if(aType.equals("WebServer") == true) {
	    	return AdministrativeEventIDs.GET_WEB_SERVER_BY_INDEX;
	    } else {
	    	return AdministrativeEventIDs.GET_OBJECT_BY_INDEX;
	    }
	}//end getEventID

}//end class GetObjByIndexCmd
