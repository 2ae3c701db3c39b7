package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.ValidateUserClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.api.server.NoAuthorizersAvailableException;
import zenvatia.api.server.RuntimeFacade;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 *	<CODE>ValidateUserCmd</CODE> checks to see if the username and a new password
 *             are acceptable.
 *
 * @see zenvatia.api.client.command.read.specific.ValidateUserClientCmd
*/
public class ValidateUserCmd extends ValidateUserClientCmd
                            implements IAPICommandRead
{

    /**
     * <CODE>initialize</CODE> is called to perform any necessary initialization that must take
     * place before data is initialized or any domain interfacing method is invoked.
     * 
     * @param clientProxy <CODE>APIClientProxy</CODE> that will route all 
     *                    user level server calls to the appropriate server.
     * @param clientUser <CODE>ClientUser</CODE> representing the administrative roles, 
     *                                           privileges and tenant for which authorization 
     *                    is performed.
     * @return void
     * @exception DAException  If initialization fails.
    */
    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) 
                                throws DAException
    {
        // Initialization only prepares the READ log event; nothing is read from the data store
        // here.
        AdministrativeActivityEvent clientLogEvent = clientProxy.getAdministrativeActivityEvent("READ");
        clientLogEvent.setMessageID(AdministrativeEventIDs.VALIDATE_USER);
		// Only the user name is logged, and only when parameter logging is enabled. The password
		// is never added to the event.
		if (clientProxy.isParameterLoggingEnabled()) 
			clientLogEvent.addParameter("user",myUserName);
    }  //END: initialize

    /**
     * <CODE>execute</CODE> Checks to see if the username and new password are valid.
     * 
     * @param clientProxy <CODE>APIClientProxy</CODE> that will route all 
     *                    user level server calls to the appropriate server.
     * @param clientUser <CODE>ClientUser</CODE> representing the administrative roles,
     *                                    privileges and tenant for which authorization is performed.
     * @return <CODE>Boolean</CODE> object that resolves to true if the password is OK.
     * @exception DAException If validation cannot be performed
    */
    public Object execute(APIClientProxy clientProxy,ClientUser clientUser) 
                            throws DAException
    {
		Boolean valid = Boolean.FALSE;
        RuntimeFacade runFacade = null;
        try
        {
            // There are two modes. The account check goes through RuntimeFacade, and the password
            // check looks up the User record with the caller's client user.
            if( bCheckAccount ) //they're checking to see if AdmUser exists & is enabled
            {
                runFacade = RuntimeFacade.getInstance();
                // A null or empty name is rejected with RC_OBJ_NOT_FOUND before the facade is asked to
                // validate anything.
                if( myUserName == null || myUserName.length() == 0)
                    throw new APICommandException(
                        APICommandException.RC_OBJ_NOT_FOUND,
                        "User name being validated can not be null or of zero length.");

                // With no password only the account is checked; when a password is supplied it is
                // checked as well.
                if( myPW == null )
                    valid = runFacade.validateUser( myUserName );
                else
                    valid = runFacade.validateUser( myUserName, myPW );
            } else
            {
                //check username & pass
                valid = justCheckPassword(clientUser);                
            }
    	    return valid;
        } catch( NoAuthorizersAvailableException ae)
        {
            // Code 10 carries the original message so the caller can see why no authorizer
            // answered.
            throw new APICommandException(APICommandException.RC_NO_AUTH_SERVERS, 
                                ae.getMessage());
        }

    }  //END: execute

    /**
     * Just check if the username & password are valid.
     * return boolean value.
     */
    protected Boolean justCheckPassword(ClientUser clientUser)  throws DAException
    {
        Boolean validPassword = Boolean.FALSE;
        User user = null;
        try
        {
            // A NoSuchEntryException from either the lookup or validatePassword yields false. Any
            // other DAException propagates to the caller.
            user = User.getByName(myUserName, clientUser );
            //trying to get the user AND check the password
            //if an exception is thrown, it's invalid.
            user.validatePassword( myPW );
            // This is reached only if validatePassword returned without throwing.
            validPassword = Boolean.TRUE;
        }
        catch( NoSuchEntryException nsee )
        {
            validPassword = Boolean.FALSE;
        }
        return validPassword;
    }
    
}
// END: ValidateUserCmd.java
