package zenvatia.api.command.read.generic.objects;

import zenvatia.api.client.command.read.generic.objects.GetObjectByNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Server side of the fetch-one-by-name command. It serves fewer types than the primary-key fetch.
 * GetObjectsByNameCmd reuses it and relies on RC_OBJ_NOT_FOUND meaning "not found".
 */
public class GetObjectByNameCmd 
extends GetObjectByNameClientCmd 
implements IAPICommandRead
{//begin class GetObjectByNameCmd

	/**
	 * Initializes this AdminCommand for logging purposes.
	 * @param aClient  the client object
	 * @param aClientUser  the client's User object
	 */
	public void initialize(APIClientProxy aClient, ClientUser aClientUser)
	throws DAException
	{//begin initialize
		AdministrativeActivityEvent	activity = aClient.getAdministrativeActivityEvent("READ");
		// type_ must be non-null. An unknown type gets the default event ID and is rejected later
		// by execute.
		activity.setMessageID(getEventID(type_));
		if(aClient.isParameterLoggingEnabled() == true)
		{
			// The name is logged as the client sent it.
			activity.addParameter("name", objectName_ );			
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
		try
		{//begin try
            // fetch the object from the database
            if(type_.equals("AdministrativeUser") == true)
            {
            	return AdministrativeUser.getByName(objectName_, aClientUser);
            }
            else if(type_.equals("AdministrativeGroup") == true)
            {
            	return AdministrativeGroup.getByName(objectName_, aClientUser);
            }
            else if(type_.equals("PasswordPolicy") == true)
            {
            	return PasswordPolicy.getByName(objectName_, aClientUser);
            }
            else if((type_.equals("Group") == true) || 
            		(type_.equals("Realm") == true) )
            {
            	return Group.getByName(objectName_, aClientUser);
            }
            else if(type_.equals("WebApplication") == true)
            {
            	return Application.getByName(objectName_, aClientUser);
            }
            else if(type_.equals("WebServer") == true)
            {//begin web server
            	return WebServer.getByName(objectName_, aClientUser);
            }//end web server
            else if(type_.equals("User") == true)
            {
            	return User.getByName(objectName_, aClientUser);
            }
            else if(type_.equals("UserPropertyDefinition") == true)
            {//begin user property definition
                // Property definitions are looked up only among those for EntityClass.USER.
                return(PropertyDefinition.getByName(EntityClass.USER, objectName_, aClientUser)); 
            }//end user property definition
            else if(type_.equals("ExportableUserPropertyDefinition") == true)
            {//begin exportable user property definition
                // The definition is fetched first and then checked. A definition that exists but
                // is not exportable gives RC_INVALID_TYPE, not RC_OBJ_NOT_FOUND.
                PropertyDefinition user = PropertyDefinition.getByName(EntityClass.USER, objectName_, aClientUser);
                
                if (user.isExportable() == false)
                {
                    throw new APICommandException(APICommandException.RC_INVALID_TYPE, "Object is not exportable");
                }
                return(user); 
            }//end exportable user property definition
            else
            {//begin error
            	// if none of the supported objects matched...
            	throw new APICommandException(APICommandException.RC_BAD_ARGS, "Cannot fetch object of that type by name");
            }//end error
            
		}//end try
		catch(DataStoreException dse)
		{//begin catch DataStoreException
		    // A data-store failure becomes RC_TRANSPORT_ERROR. The message names the type and the requested
		    // name.
		    throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, "Could not fetch " + type_ + " \"" + objectName_ + "\": " + dse.getMessage());
		}//end catch DataStoreException
		catch(NoSuchEntryException nse)
		{//begin catch NoSuchEntryException
		    // A missing entry becomes RC_OBJ_NOT_FOUND. GetObjectsByNameCmd skips this code, so keep it
		    // distinct from the others.
		    throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, "Could not fetch " + type_ + " \"" + objectName_ + "\": " + nse.getMessage());
		}//end catch NoSuchEntryException
	}//end execute
	

	/**
	 * Helper function to fetch the event ID for this command.
	 * @param aType   the type of object to fetch
	 * @return the ID
	 */
	private int getEventID(String aType)
	{//begin getEventID
	    if(aType.equals("AdministrativeGroup") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_BY_NAME;
	    } else if(aType.equals("WebApplication") == true) {
	    	return AdministrativeEventIDs.GET_APPLICATION_BY_NAME;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
			return AdministrativeEventIDs.GET_GROUP_BY_NAME;
	    } else if(aType.equals("PasswordPolicy") == true) {
	    	return AdministrativeEventIDs.GET_PASSWORD_POLICY_BY_NAME;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_PROPERTY_DEFINITION_BY_NAME;
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
	    	return AdministrativeEventIDs.GET_EXPORTABLE_PROPERTY_DEFINITION_BY_NAME;
	    } else if(aType.equals("User") == true) {
	    	return AdministrativeEventIDs.GET_USER_BY_NAME;
	    } else if(aType.equals("AdministrativeUser") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_BY_NAME;
	    } else if(aType.equals("WebServer") == true) {
	    	return AdministrativeEventIDs.GET_WEB_SERVER_BY_NAME;
	    } else {
	    	return AdministrativeEventIDs.GET_OBJECT_BY_NAME;
	    }
	}//end getEventID

}//end class GetObjectByNameCmd
