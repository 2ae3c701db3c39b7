package zenvatia.api.command.server;

import zenvatia.api.client.command.server.GetSessionAdministrativeRoleClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Retrieves the current client user's administrative role.
 * 
 * @see zenvatia.api.client.command.server.GetSessionAdministrativeRoleClientCmd
 */
public class GetSessionAdministrativeRoleCmd extends GetSessionAdministrativeRoleClientCmd
		implements IAPICommandRead 
{
	/**
	 * Sets up the log event.
	 * 
	 * @param cp <CODE>APIClientProxy</CODE> that will route all user
	 *            level server calls to the appropriate server.
	 * @param cu <CODE>ClientUser</CODE> representing the administrative
	 *            role, privileges and tenant for which authorization is
	 *            performed.
	 * @return void
	 * @exception DAException If initialization fails.
	 */
	public void initialize(APIClientProxy cp, ClientUser cu) 
			throws DAException 
	{

		// Initialization only prepares the READ log event with message ID GET_ACTIVE_ROLE.
		AdministrativeActivityEvent logEvent = cp.getAdministrativeActivityEvent("READ");
		logEvent.setMessageID(AdministrativeEventIDs.GET_ACTIVE_ROLE) ;

	}	//END: initialize

	/**
	 * Retrieve the current administrative role.
	 * 
	 * @param cp <CODE>APIClientProxy</CODE> that will route all user
	 *            level server calls to the appropriate server.
	 * @param cu <CODE>ClientUser</CODE> representing the administrative
	 *            role, privileges and tenant for which authorization is
	 *            performed.
	 * @return the administrative role of the login session.
	 * @exception DAException If no administrative role is associated with the session.
	 */
	public Object execute(APIClientProxy cp, ClientUser cu) 
			throws DAException {

		try {
			// An APICommandException from getAdministrativeRole is replaced with RC_OBJ_NOT_FOUND and a
			// fixed message. Other DAExceptions pass through unchanged.
			return cu.getAdministrativeRole(); 
		} catch( APICommandException ape ) {
			throw new APICommandException( APICommandException.RC_OBJ_NOT_FOUND,
				"No administrative role is associated with this login session.");
		}     

	}	//END: execute

}

///// EOF: GetSessionAdministrativeRoleCmd.java /////////////////////////////
