package zenvatia.api.command.read.generic.sparse.objects;

import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.objects.GetNumOfObjsClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Counts the objects of objType_ that aClientUser can see, by loading the full list and taking its
 * size.
 */
public class GetNumOfObjsCmd 
extends GetNumOfObjsClientCmd 
implements IAPICommandRead
{//begin class GetNumOfObjsCmd

	/**
	 * Initializes this command for logging purposes
	 * @param aClient   the client object
	 * @param aClientUser  the client's User object
	 */
	public void initialize(APIClientProxy aClient, ClientUser aClientUser)
		throws DAException
	{//begin initialize
		AdministrativeActivityEvent	activity = aClient.getAdministrativeActivityEvent("READ");
		// Only the event ID is recorded. This command logs no parameters.
		activity.setMessageID(getEventID(objType_));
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
		
		try
		{
			// The whole visible list is loaded just to read its size.
			itemList = ObjectListFactory.getAllObjects(objType_, aClientUser);
			
			return new Integer(itemList.size());
		}
		catch (NoSuchEntryException nse)
		{
			// No matching entries is reported as a count of 0, not as an error.
			return new Integer(0);
		}
		finally
		{
			// This runs after the return value has been computed. When the fetch threw, itemList
			// is still null here.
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
	    	return AdministrativeEventIDs.GET_NUMBER_OF_ADMINISTRATIVE_GROUPS;
	    } else if(aType.equals("WebApplication") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_APPLICATIONS;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
			return AdministrativeEventIDs.GET_NUMBER_OF_GROUPS;
	    } else if(aType.equals("PasswordPolicy") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_PASSWORD_POLICIES;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_PROPERTY_DEFINITIONS;
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_EXPORTABLE_PROPERTY_DEFINITIONS;
	    } else if(aType.equals("User") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_USERS;
	    } else if(aType.equals("AdministrativeUser") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_ADMINISTRATIVE_USERS;
	    } else if(aType.equals("WebServer") == true) {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_WEB_SERVERS;
	    } else {
	    	return AdministrativeEventIDs.GET_NUMBER_OF_OBJECTS;
	    }
	}//end getEventID

}//end class GetNumOfObjsCmd
