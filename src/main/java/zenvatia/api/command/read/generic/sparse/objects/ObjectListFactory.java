/*
 * Maps an object type name to the data-access call that returns every object of that type visible
 * to the given client user. GetNumOfObjsCmd counts the list, while GetObjByIndexCmd and
 * GetRangeOfObjsCmd first set the user's sort control from the command options and then pick
 * entries by position. Each of these commands disposes the list afterwards, and
 * NoSuchEntryException passes through to the caller.
 */
package zenvatia.api.command.read.generic.sparse.objects;

import java.util.List;

import zenvatia.api.command.APICommandException;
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
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

class ObjectListFactory
{
	public static List getAllObjects(String aType, ClientUser aClientUser)
	throws DataStoreException, NoSuchEntryException
	{
		// Fetch the correct type of object...
	    if(aType.equals("AdministrativeGroup") == true) {
		    return (AdministrativeGroup.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("WebApplication") == true) {
		    return (Application.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("Group") == true) {
		    // Only the exact name Group matches here; Realm, which the event-ID helpers pair with
		    // Group, falls through to the error branch.
		    return (Group.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("PasswordPolicy") == true) {
		    return (PasswordPolicy.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("UserPropertyDefinition") == true) {
		    // Property definitions are looked up by entity class, with USER fixed, instead of by
		    // visibility to the user.
		    return (PropertyDefinition.getForEntity(EntityClass.USER, aClientUser));
	    } else if(aType.equals("ExportableUserPropertyDefinition") == true) {
		    return (PropertyDefinition.getExportableForEntity(EntityClass.USER, aClientUser));
	    } else if(aType.equals("User") == true) {
		    return (User.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("AdministrativeUser") == true) {
		    return (AdministrativeUser.getAllVisibleBy(aClientUser));
	    } else if(aType.equals("WebServer") == true) {
		    return (WebServer.getAllVisibleBy(aClientUser));
	    } else {
	    	// Any type name not listed above gets RC_BAD_ARGS, the same code the commands use for
	    	// unsupported types.
	    	throw new APICommandException(APICommandException.RC_BAD_ARGS, "Invalid fetch all for type :" + aType);
	    }	
	}
	
}
