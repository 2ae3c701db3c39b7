package zenvatia.api.command.read.generic.objects;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.generic.objects.GetObjectsByNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Fetches several objects of one type by name. Missing names are skipped, but any other failure
 * aborts the whole request.
 */
public class GetObjectsByNameCmd 
extends GetObjectsByNameClientCmd 
implements IAPICommandRead
{//begin class GetObjectsByNameCmd

	/**
	 * Initializes this command for logging purposes
	 * @param aClient   the client object
	 * @param aClientUser  the client's User object
	 */
	public void initialize(APIClientProxy aClient, ClientUser aClientUser)
	throws DAException
	{//begin initialize
		AdministrativeActivityEvent	activity = aClient.getAdministrativeActivityEvent("READ");
		activity.setMessageID(getEventID(type_));
		if(aClient.isParameterLoggingEnabled() == true)
		{
			// The cast passes the array as a single parameter value.
			activity.addParameter("names", (Object[]) names_ );			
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
		GetObjectByNameCmd		getOneObjectByName;
		Object					tempObject=null;
		int						i, howMany, maxRange;
		List objectVector;
		
		// A null name list returns an empty list, while an empty array ends in the "No objects
		// found" error below.
		if (names_ == null)
		{
			return new ArrayList(0);
		}
			
		// Let's see how many objects this security profile will allow...
		// The maximum number of entries may be either 0 (meaning "all"), or
		// some positive number.
		howMany = names_.length;
		// If maxRange is positive, only that many names from the front of the list are processed.
		// For example, 50 names with maxRange 20 look up names 0 to 19, and the rest are ignored.
		maxRange = aProxy.getMaximumSearchRange();
		if (maxRange > 0)
		{
			howMany = Math.min(howMany, maxRange);
		}
		
		// The initial capacity is capped at 1000, so a large request does not preallocate a huge
		// list.
		objectVector = new ArrayList(Math.min(howMany, 1000));
		
		// Format a GetObjectByName command...
		getOneObjectByName = new GetObjectByNameCmd();
		// One command instance is reused, and only its name changes on each pass. Its initialize
		// is never called, so the lookups add no extra log events.
		getOneObjectByName.setType(type_);

		for (i=0; i<howMany; i++)
		{//begin for all objects requested
			// Take the entry 'i'
			getOneObjectByName.setName(names_[i]);

			// Now get it...
			try
			{
				tempObject = getOneObjectByName.execute(aProxy, aClientUser);
				objectVector.add(tempObject);
			}
			catch (APICommandException ce)
			{
				if (ce.getReturnCode() == APICommandException.RC_OBJ_NOT_FOUND)
				{
					// The object was not found.  Since we're looking for
					// multiple objects, we can ignore this.  If we find *no*
					// matches, we report that below.
					//
					// *Any* error code that we pass up at this point should
					// stop the execution of this loop!
				}
				else
				{
					throw ce;
				}
			}
		}//end for all objects requested
		
		// Reached when every name was missing, or when the names array was empty.
		if (objectVector.size() == 0)
		{
			//
			// No entries?  Then we didn't find any.  Report this as an
			// object-not-found error.
			//
			throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, "No objects found"); 
		}
		
		// If we ever get here, we have a vector full of goodies...
		return objectVector;
	}//end execute


	/**
	 * Helper function to fetch the event ID for this command.
	 * @param aType   the type of object to fetch
	 * @return the ID
	 */
	private int getEventID(String aType)
	{//begin getEventID
	    if(aType.equals("AdministrativeGroup") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUPS_BY_NAME;
	    } else if(aType.equals("WebApplication") == true) {
	    	return AdministrativeEventIDs.GET_APPLICATIONS_BY_NAME;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
			return AdministrativeEventIDs.GET_GROUPS_BY_NAME;
	    } else if(aType.equals("PasswordPolicy") == true) {
	    	return AdministrativeEventIDs.GET_PASSWORD_POLICIES_BY_NAME;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_BY_NAME;
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_EXPORTABLE_PROPERTY_DEFINITIONS_BY_NAME;
	    } else if(aType.equals("User") == true) {
	    	return AdministrativeEventIDs.GET_USERS_BY_NAME;
	    } else if(aType.equals("AdministrativeUser") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_USERS_BY_NAME;
	    } else if(aType.equals("WebServer") == true) {
	    	return AdministrativeEventIDs.GET_WEB_SERVERS_BY_NAME;
	    } else {
	    	return AdministrativeEventIDs.GET_OBJECTS_BY_NAME;
	    }
	}//end getEventID
	
	
}//end class GetObjectsByNameCmd
