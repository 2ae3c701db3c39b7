package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.TestServerClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.version.ProtocolVersion;

/*************************************************************************
* <BR><CODE>TestServerCmd</CODE> perform server level testing.  This responds with the user domain 
*  protocol version number this server can support.
 * @see TestServerClientCmd
*/
public class TestServerCmd extends TestServerClientCmd implements IAPICommandRead
{  

    /**
     * Initialize is called to perform any necessary initialization that must take
	 *	 place before data is initialized or any domain interfacing method is
	 *	invoked.  
     *
     * This method does not touch the database; it only sets up the log event.
     * 
     * @param clientProxy <CODE>zenvatia.api.server.APIClientProxy</CODE> that will route all
     * 					user level API server command calls to the appropriate server.
     * @param clientUser <CODE>ClientUser</CODE> containing the administrative role and tenant 
	 *									for which data will be displayed or modified.
     * @return void 
     * @exception	DAException If the initialization of the DAO fails.
    */
    public void initialize(APIClientProxy clientProxy,ClientUser clientUser) 
                                throws DAException
    {
        // Initialization only prepares the READ log event with its message ID; this command adds
        // no parameters to it.
        AdministrativeActivityEvent clientLogEvent = clientProxy.getAdministrativeActivityEvent("READ");
        clientLogEvent.setMessageID(AdministrativeEventIDs.TEST_SERVER);
    }  //END: Initialize

    /** 
     * Executes the test server command.
     * 
     * @param clientProxy <CODE>APIClientProxy</CODE> that will route 
	 *					all user level server  calls to the appropriate server.
     * @param clientUser <CODE>ClientUser</CODE> representing the administrative roles,
     *                                       privileges and tenant for which authorization 
     *                    is performed.
     * @return An <CODE>Integer</CODE> object containing the integer version number
     *                   this server can support.
     * @exception DAException If processing fails.
	     *
    */
    public Object execute(APIClientProxy clientProxy,ClientUser clientUser) throws DAException
    {  
        // Set the client protocol during the request so our next commands 
        // will work as expected.
        if (requestedVersion > 0)
        {
            // Only a positive requested version is applied to the proxy. The reply is the value
            // setVersion returns, not the requested number, and it fixes the protocol the later
            // commands on this proxy use.
            return new Integer(clientProxy.setVersion(requestedVersion));
        }
        //default to BASE_55 if no positive version is passed in
        return new Integer(ProtocolVersion.BASE_55);
	}  //END: execute
    
}

// END: TestServerCmd.java
