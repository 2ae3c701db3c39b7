package zenvatia.api.command.read.generic.objects;

import zenvatia.api.client.command.read.generic.objects.GetObjByPKClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Server side of the fetch-by-primary-key command. The key bytes are turned into a
 * UniqueIdentifier, and type_ picks which data-access class is asked for the object. Type names
 * are matched exactly and are case-sensitive.
 */
public class GetObjByPKCmd 
extends GetObjByPKClientCmd 
implements IAPICommandRead
{//begin class GetObjByPKCmd
	/**
	 * Set by initialize so the logged uid and the fetched key come from the same conversion. It
	 * stays null if execute runs without initialize.
	 */
	UniqueIdentifier uniqueIdentifier = null;
	/**
	 * Initializes this activity for logging purposes
	 * @param aClient  the client object
	 * @param aClientUser  the client's User object
	 */
	public void initialize(APIClientProxy aClient, ClientUser aClientUser)
	throws DAException
	{//begin initialize
		// type_ must be non-null here, because getEventID calls equals on it. An unknown type
		// still gets a fallback event ID, so logging succeeds and execute rejects the type
		// afterwards.
		AdministrativeActivityEvent	activity = aClient.getAdministrativeActivityEvent("READ");
		activity.setMessageID(getEventID(type_));
		uniqueIdentifier = UniqueIdentifier.fromByteArray(primaryKey_);
		
		if(aClient.isParameterLoggingEnabled() == true)
		{
			// The key is logged in Base64 form, not as the raw primary key bytes.
			activity.addParameter("uid", uniqueIdentifier.toBase64());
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
			
			String			realType = type_;
			
			
			if(uniqueIdentifier == null) {
				// Covers callers that run execute without calling initialize first.
				uniqueIdentifier = UniqueIdentifier.fromByteArray(primaryKey_);	
			}

			// Formulate the return object...
			if(realType.equals("AdministrativeGroup") == true)
			{//begin administrative group
				return(AdministrativeGroup.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end administrative group
			else if(realType.equals("AdministrativeUser") == true)
			{//begin administrative user
				return(AdministrativeUser.getByUniqueIdentifier(uniqueIdentifier,aClientUser));
			}//end administrative user
			else if(realType.equals("Administrator") == true)
			{//begin administrator
				// The type name "Administrator" maps to AdministrativeRole, not
				// AdministrativeUser.
				return(AdministrativeRole.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end administrator
			else if(realType.equals("ExplicitEntitlement") == true)
			{//begin explicit entitlement
				return(Entitlement.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end explicit entitlement
			else if((realType.equals("Group") == true) ||
					(realType.equals("Realm") == true))
			{//begin group
				// "Group" and "Realm" are both served by Group. getEventID gives them the same ID
				// as well.
				return(Group.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end group	
			else if(realType.equals("PasswordPolicy") == true)
			{//begin password policy
				return(PasswordPolicy.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end password policy
			else if(realType.equals("ServerTree") == true)
			{//begin ownedURL (ServerTree)
				// The type name "ServerTree" maps to OwnedURL.
				return(OwnedURL.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end ownedURL (ServerTree)
			else if(realType.equals("SmartRule") == true)
			{//begin smart rule
			    return(SmartRule.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end smart rule
			else if(realType.equals("User") == true)
			{//begin user
				return(User.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end user
			else if(realType.equals("UserPropertyDefinition") == true)
			{//begin user property definition
				return(PropertyDefinition.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end user property definition
			else if(realType.equals("ApplicationFunction") == true)
			{//begin web application function
				return(ApplicationFunction.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end web application function
			else if(realType.equals("WebApplication") == true)
			{//begin web application
				return(Application.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end web application 
			else if(realType.equals("WebApplicationURL") == true)
			{//begin web application URL
				return(ApplicationURL.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end web application URL
			else if(realType.equals("WebServer") == true)
			{//begin web server
				return(WebServer.getByUniqueIdentifier(uniqueIdentifier,aClientUser)) ;
			}//end web server
			else
			{//begin error
				// Code 13 marks an unsupported type name. This command accepts ServerTree,
				// SmartRule, Administrator and the application types, which the by-name commands
				// do not.
				throw new APICommandException(APICommandException.RC_BAD_ARGS, "Cannot fetch object of that type by primary key") ;
			}//end error

	}//end execute



	/**
	 * Helper function to fetch the event ID for this command.
	 * @param aType   the type of object to fetch
	 * @return the ID
	 */
	private int getEventID(String aType)
	{//begin getEventID
	    // IDs are per type and per command. Any type not listed falls through to the command's
	    // default ID. Keep this list in step with the branches in execute.
	    if(aType.equals("AdministrativeGroup") == true) {
	    	return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_BY_UID;
	    } else if(aType.equals("WebApplication") == true) {
		    return AdministrativeEventIDs.GET_APPLICATION_BY_UID;
	    } else if((aType.equals("Group") == true) || (aType.equals("Realm") == true)) {
	    	return AdministrativeEventIDs.GET_GROUP_BY_UID;
	    } else if(aType.equals("PasswordPolicy") == true) {
		    return AdministrativeEventIDs.GET_PASSWORD_POLICY_BY_UID;
	    } else if(aType.equals("UserPropertyDefinition") == true) {
		    return AdministrativeEventIDs.GET_PROPERTY_DEFINITION_BY_UID;
	    } else if(aType.equals("User") == true) {
		    return AdministrativeEventIDs.GET_USER_BY_UID;
	    } else if(aType.equals("AdministrativeUser") == true) {
		    return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_BY_UID;
	    } else if(aType.equals("WebServer") == true) {
		    return AdministrativeEventIDs.GET_WEB_SERVER_BY_UID;
	    } else if(aType.equals("ServerTree") == true) { 
		    return AdministrativeEventIDs.GET_SERVER_TREE_BY_UID;
	    } else if(aType.equals("SmartRule") == true) {
		    return AdministrativeEventIDs.GET_SMART_RULE_BY_UID;
	    } else if(aType.equals("ExplicitEntitlement") == true) {
				return AdministrativeEventIDs.GET_ENTITLEMENT_BY_UID;
	    } else if(aType.equals("ApplicationFunction") == true) {
		    return AdministrativeEventIDs.GET_APPLICATION_FUNCTION_BY_UID;
	    } else if(aType.equals("WebApplicationURL") == true) {
		    return AdministrativeEventIDs.GET_URL_BY_UID;
	    } else if(aType.equals("Administrator") == true) {
		    return AdministrativeEventIDs.GET_ADMINISTRATIVE_ROLE_BY_UID;
	    } else {
	    	return AdministrativeEventIDs.GET_OBJECT_BY_UID;
	    }
	}//end getEventID

}//end class GetObjByPKCmd
