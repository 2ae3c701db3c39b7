package zenvatia.api.command.server;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.AmbiguousAdministrativeRoleException;
import zenvatia.api.client.command.server.APISetClientsUserClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.LoginFailureExceededException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ProtocolVersion;

/**
 * Login to the system.
 * 
 * We log in first and then login fails if no roles
 * exist.
 */
public class APISetClientsUserCmd extends APISetClientsUserClientCmd
	implements IAPICommandRead
{
    /**
     * The same text is used for an unknown user, a lockout, a wrong password, a store error, the
     * date window and unreadable roles, so the reply does not tell which check failed.
     */
    private static final String LOGIN_INCORRECT ="Login incorrect";
    private static final String CONTACT_ADMIN = "Please contact your administrator or help desk";

	/**
     * Sets up the log event and fixes the protocol version of older clients.
     *
	 * @param clientProxy <CODE>zenvatia.api.server.APIClientProxy</CODE> 
	 *						that will route all user level server calls to the 
	 *						appropriate server.
	 * @param clientUser <CODE>ClientUser</CODE> representing the administrative
	 *						role, privileges and tenant for which authorization is 
	 *						performed.
     * @return void
     * @exception DAException If initialization fails.
	 */
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.LOGIN);
		// User, role and group are logged only when parameter logging is enabled; the password is
		// never added.
		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("user",userName);
			event.addParameter("role", administrativeRoleName);
			event.addParameter("group", administrativeGroupName);
		}
		//To get around version number checking for users that logged in before
		//this new protocol update.
		//This is not ideal but we can help client 5.5 folks by fixing their
		//version to 5.
		if (compatProtocolVersion == ProtocolVersion.BASE_55)
		{
			// The version is forced to 5 only when the client declared 5 and the proxy still has
			// version 0. A version that was already set is left alone.
			if (clientProxy.getVersion() == 0)
			{
				Debug.println("Broken 5.5 client attempting to set protocol.");
				clientProxy.setVersion(compatProtocolVersion);
			}
		}
	}

	/**
     * Logs the client off, then checks the user name and password and sets
     * the client user from the requested administrative role and group.
     *
	 * @param clientProxy <CODE>APIClientProxy</CODE> that will route 
	 *							all user level server calls to the 
	 *							appropriate server.
	 * @param unusedClientUser <CODE>ClientUser</CODE> not used.
     * @return <CODE>APIClientProxy</CODE> itself, with the new client user set.
 	 * @exception APICommandException If the login fails.
 	 * @exception AmbiguousAdministrativeRoleException Indicates that the requested 
     * administrative role group combination is ambiguous.
	*/
	public Object execute(APIClientProxy clientProxy, ClientUser unusedClientUser)
		throws DAException
	{
		// Logoff comes before the credential checks, so a failed login leaves the proxy logged off
		// rather than still holding its previous user.
		clientProxy.logoff();
		
		try {			
			AdministrativeUser user = getUserAndCheckPW( this.userName, this.password );
			ClientUser clientUser = setAdministrativeRole( 
									   user, 
									   administrativeRoleName,
									   administrativeGroupName,
									   clientProxy );
		// The client user is set only after both the password checks and the role match succeed.
		clientProxy.setClientUser( clientUser );		
		return clientProxy;
		} catch( NoSuchEntryException e )
		{
			// A NoSuchEntryException raised while building the client user is reported with the
			// same RC_NOT_AUTHORIZED as a bad password.
			throw new APICommandException( APICommandException.RC_NOT_AUTHORIZED,
										   LOGIN_INCORRECT);
		}
	} // execute

	/**
	 * This is static so GetAdminRoleIdsForUserCmd runs the same checks in the same order: lookup,
	 * lockout, password, expiry, then the start and end dates.
	 */
	public static AdministrativeUser getUserAndCheckPW( String userName, String password )
																		throws DAException
    {
    	AdministrativeUser user = null;
		try
		{
			// The lookup runs as SYSTEM_USER because no client user is passed in.
			user = (AdministrativeUser) AdministrativeUser.getByName(userName, ClientUser.SYSTEM_USER);
		} catch (NoSuchEntryException nse)
		{
			throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
										  LOGIN_INCORRECT);
		}
       
        // A locked-out account is refused before validatePassword is called.
        if (user.isAdminLockedout() )  {
                throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                              LOGIN_INCORRECT);
        }
        
        Date currDate = new Date();
        
        //Validate the password.
        try {
            user.validatePassword(password);      
        } catch(LoginFailureExceededException ule) {
            // Too many failed attempts is the only password outcome with its own code (22) and
            // message.
            throw new APICommandException(APICommandException.RC_LOGIN_RETRY_EXCEEDED,
                                          CONTACT_ADMIN);
        } catch( NoSuchEntryException nsee )
        {
            throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                          LOGIN_INCORRECT);
        } catch (DataStoreException dse)
        {
            throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                          LOGIN_INCORRECT);
        }
        
        // Expiry is checked only after a correct password, so RC_EXPIRED_PASSWORD and its reason reach only
        // the holder of the password. The three statuses below map to text; any other status gives a null
        // message.
        if (user.isPasswordExpired()) {
            int status = user.getPasswordExpirationStatus();
            String textStatus = null;
            if (status == User.NORMAL_EXPIRATION) {  
                textStatus = "Expired Password: NormalExpiration";
            } else if (status == User.NEW_USER_EXPIRATION) {  
                textStatus = "Expired Password: New User";
            } else if (status == User.NORMAL_FORCED_EXPIRATION) {  
                textStatus = "Expired Password: Forced by Administrator";                
            }     
            throw new APICommandException(APICommandException.RC_EXPIRED_PASSWORD, textStatus);
        }         
            
		// The account is usable only between its start and end dates. An end date in the past or a
		// start date in the future gives RC_NOT_AUTHORIZED.
		if (user.getEndDate().before(currDate) || user.getStartDate().after(currDate))
		{
			throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                          LOGIN_INCORRECT);
		}
		return user;
    }

	/**
     * Check's the set of roles for and ambiguous use of a name for a role.
     *
	 * @param roleName <CODE>String</CODE> the name of the role we are checking 
	 * 		for ambiguous use.
	 * @param administrativeRoles <CODE>List</CODE> containing a list
	 *		of roles available to the user.
     * @return <CODE>boolean</CODE> that resolves to true if there is more
	 *		than one of the same role.
	*/
	private boolean ambiguousRole(String roleName, List administrativeRoles)
		throws DAException
	{
		// Exact name matches are counted across all of the user's groups; the result is true only
		// for two or more.
		Iterator it = administrativeRoles.iterator();
		int matchCount = 0;
		while (it.hasNext())
		{
			AdministrativeRole role = (AdministrativeRole) it.next();
			if(role.getName().equals(roleName))
				matchCount++;
		}
		if(matchCount>1)
			return true;
		else
			return false;
	}

	/**
     * Builds the client user for the administrative group and administrative
	 *	role name combination of the given user.
     *
	 * @param user <CODE>AdministrativeUser</CODE> object for which we are trying 
	 *				to assign a role.
	 * @param roleName <CODE>String</CODE> the name of the role we are assigning.
	 * @param groupName <CODE>String</CODE> the "qualified" name (explicit tree
	 *		dilineation of the tenant.
	 * @param clientProxy <CODE>APIClientProxy</CODE> All user level server calls 
	 *				are routed to the appropriate server by this proxy.
     * @return <CODE>ClientUser</CODE> for the matching role and group.
	 * @exception APICommandException Indicates that an administrative role
	 *		could not be found.
	 * @exception AmbiguousAdministrativeRoleException <CODE>AmbiguousAdministrativeRoleException</CODE>
	 *			Indicates that the requested administrative role group
	 *			combination is ambiguous (there are multiple roles
	 *			with the same name.
	*/
	private ClientUser setAdministrativeRole(AdministrativeUser user, String roleName, 
            String groupName, APIClientProxy clientProxy)
            throws DAException
	{
		List administrativeRoles = null;
		try {
			administrativeRoles = user.getAdministrativeRoles();
		} catch(NoSuchEntryException nse)
		{
			throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                          LOGIN_INCORRECT);
		}

		// A null or empty group name means the role is matched by name alone, which is allowed
		// only when that name is unique.
		boolean unspecifiedAdminGroup = (groupName == null || groupName.length()==0);
		if(unspecifiedAdminGroup)
		{
			if (this.ambiguousRole(roleName, administrativeRoles))
				throw new AmbiguousAdministrativeRoleException();
		}
			
		boolean roleExists = false;
		Iterator it = administrativeRoles.iterator();
		ClientUser clientUser = null; 
		// The loop does not stop at the first match. If several roles match the name and group,
		// the last one wins.
		while ((it.hasNext()))
		{
			AdministrativeRole currentRole = (AdministrativeRole) it.next();
			if (currentRole.getName().equals(roleName))
			{
				if (unspecifiedAdminGroup)
				{
					roleExists = true;
					clientUser = new ClientUser(user,
							currentRole,
							currentRole.getAdministrativeGroup(), clientProxy);
				} else {
			
					AdministrativeGroup gr = currentRole.getAdministrativeGroup();
					// The group is compared by qualified name with String.equals, so the match is
					// exact and case-sensitive.
					if (gr.getQualifiedName().equals(groupName)){
						roleExists = true;
						clientUser = new ClientUser(user,
								currentRole,
								gr,clientProxy);
					} 
				}
			}
		}
		// This covers a role name that is absent, or present only in other groups. Either way the
		// result is RC_NOT_AUTHORIZED with its own message.
		if (!roleExists) 
			throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED,
                                          "Invalid Adminstrator for this User.");
		return clientUser;
	}
}

///// EOF: APISetClientsUserCmd.java /////////////////////////////
