package zenvatia.api.command.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.AdminRoleId;
import zenvatia.api.client.command.server.GetAdminRoleIdsForUserClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Retrieve the list of administrative role ids (group and role names)
 * available to a user, after checking the user's password.
 */
public class GetAdminRoleIdsForUserCmd extends GetAdminRoleIdsForUserClientCmd
	implements IAPICommandRead
{
	/**
     * String representing the currently placed error string for getAdminRolesForUser.
	*/
	protected final String ERROR_STRING = "Error Retrieving AdminRoles";

	/**
     * Sets up the log event.
	 * @param clientProxy <CODE>zenvatia.api.server.APIClientProxy</CODE> that will route 
	 *							all user level server calls to the 
	 *							appropriate server.
	 * @param clientUser <CODE>ClientUser</CODE> representing the administrative
	 *							role, privileges and tenant for which authorization is 
	 *							performed.
     * @return void
     * @exception DAException If initialization fails.
	 */
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		// Only the user name is logged, and only when parameter logging is enabled; the password
		// is never added.
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.GET_ROLE_IDS_FOR_USER);
		if (clientProxy.isParameterLoggingEnabled())
			event.addParameter("user", this.userName_);
	}

	/**
     * Executes the command.  If we fail to retrieve or validate
	 * the user, an exception is thrown indicating error login.  If the user has
	 * no roles, or permission is denied, an exception is thrown.
	 * Otherwise we collect the group names and the role names
	 * encapsulated in AdminRoleId objects.
     *
	 * @param clientProxy <CODE>APIClientProxy</CODE> All user level server calls 
	 *				are routed to the appropriate server by this proxy.
	 * @param clientUser <CODE>ClientUser</CODE> representing the administrative 
	 *				role, privilege and tenant for who the authorization is 
	 *				performed.
     * @return <CODE>List</CODE> of the role ids.
	 *
	 * @exception DAException	Indicates that retrieving the roles failed.
	*/
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
    {
        // A PermissionDeniedException anywhere in this block becomes RC_TRANSPORT_ERROR. ERROR_STRING is
        // joined to the exception text with no separator.
        try {
			// The checks and error codes are the same as at login, but the proxy is neither logged
			// off nor given a client user.
			AdministrativeUser user = APISetClientsUserCmd.getUserAndCheckPW( this.userName_, this.userPassword_ ) ;  // can throw APICommandException
			// Roles are read as SYSTEM_USER, not as the caller's clientUser.
			user.setClientUser( zenvatia.da.admin.ClientUser.SYSTEM_USER );
			try
			{
				// A NoSuchEntryException here means the user has no roles and becomes RC_ADMINISTRATOR_NOT_FOUND. An
				// empty list is simply returned empty.
				List administrativeRoles = user.getAdministrativeRoles();
				List administrativeRoleIDs = new ArrayList();
				Iterator it = administrativeRoles.iterator();
				while(it.hasNext())
				{
					AdministrativeRole role = (AdministrativeRole) it.next();
					// This uses the qualified group name, the same form login compares a requested
					// group name against.
					String adminGroupName = role.getAdministrativeGroup().getQualifiedName();
					String adminRoleName = role.getName();
					//add the new adminRoleId
					administrativeRoleIDs.add(new AdminRoleId(adminGroupName, adminRoleName));
				}
				// There is one AdminRoleId per role, in the order getAdministrativeRoles returned
				// them.
				return administrativeRoleIDs;
			} catch(NoSuchEntryException onf)
			{
				//the user is valid but they don't have any administrative roles
				throw new APICommandException(APICommandException.RC_ADMINISTRATOR_NOT_FOUND,
					"User does not have any administrative roles");			
			}
        }catch (PermissionDeniedException pde)
           { throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, 
						ERROR_STRING +  pde.toString()); }
	} // execute
}

///// EOF: GetAdminRoleIdsForUserCmd.java /////////////////////////////
