package zenvatia.api.command.server;

import zenvatia.api.client.command.server.GetSessionAdministrativeGroupClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Retrieves the current client user's administrative group.
 * 
 * @see zenvatia.api.client.command.server.GetSessionAdministrativeGroupClientCmd
 */
public class GetSessionAdministrativeGroupCmd extends GetSessionAdministrativeGroupClientCmd
		implements IAPICommandRead 
{
	/**
	 * Sets up the log event.
	 * 
	 * @param clientProxy <CODE>APIClientProxy</CODE> that will route all user
	 *            level server calls to the appropriate server.
	 * @param clientUser <CODE>ClientUser</CODE> representing the administrative
	 *            role, privileges and tenant for which authorization is
	 *            performed.
	 * @return void
	 * @exception DAException If initialization fails.
	 */
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException 
	{
		// Initialization only prepares the READ log event with message ID GET_ACTIVE_GROUP.
		AdministrativeActivityEvent logEvent = clientProxy.getAdministrativeActivityEvent("READ");
		logEvent.setMessageID(AdministrativeEventIDs.GET_ACTIVE_GROUP);
	}	//END: initialize

	/**
	 * Retrieve the current administrative group.
	 * 
	 * @param clientProxy <CODE>APIClientProxy</CODE> that will route all user
	 *            level server calls to the appropriate server.
	 * @param clientUser <CODE>ClientUser</CODE> representing the administrative
	 *            role, privileges and tenant for which authorization is
	 *            performed.
	 * @return <CODE>AdministrativeGroup</CODE> of the login session.
	 * @exception DAException If no administrative group is associated with the session.
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
			throws DAException
     
	{
		try {
			// An APICommandException from getAdministrativeGroup is replaced with RC_OBJ_NOT_FOUND and a
			// fixed message, and its own text is dropped. Other DAExceptions pass through
			// unchanged.
			return clientUser.getAdministrativeGroup();
		} catch( APICommandException ape ) {
			throw new APICommandException( APICommandException.RC_OBJ_NOT_FOUND,
                                            "No administrative group is associated with this login session.");
		}     
	}	//END: execute
}

///// EOF: GetSessionAdministrativeGroupCmd.java /////////////////////////////
