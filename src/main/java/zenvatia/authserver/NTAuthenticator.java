package zenvatia.authserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * Implements the actual NT authentication within the ClearTrust Authentication Server.
 */
public class NTAuthenticator {

    // note:  the domain controller list is created during construction and not changed
    // after that (or it's null, indicating that none are configured).
    private String[] domainControllers;

    // the base string used for creating session ids.
    private final String SESSION_ID_BASE = "NTAUTH";
    // the standard port for connecting to an SMB host.
    private final int SSN_SRVC_PORT = 139;

    // Used to generate a unique counter for session ids.  This
    // value is under a lock:  modify only when you have obtained
    // "this" in a synchronized(this) block.
    private int sessionIdCounter = 0;

    private final int BAD_PASSWORD = 2;

    private final int PDC_ERROR = 0;

    // account-related error codes
    private final int INVALID_USER = 2202;
    private final int USER_NOT_FOUND = 2221;
    private final int EXPIRED_PASSWORD = 2242;
    private final int INVALID_ACCOUNT = 2238;
    private final int EXPIRED_ACCOUNT = 2239;

    // time to wait for a connect to succeed
    private int timeOut;

    /**
     * NTAuthenticator constructor - sets values (like domain controller lists, etc.)
     * that will be used during authentication.
     */
    public NTAuthenticator(Configurator configurator) {

        // first get the domain controllers.  If there are none, then
        // cache the fact that we are unable to provide NT authentication by
        // leaving domainControllers null.

        try {
            // A missing property leaves domainControllers null, and timeOut 0, so authenticate
            // returns NT_AUTH_MISC_ERROR. An empty list gives a zero-length array, so the loop
            // never runs and NT_AUTH_PDC_ERROR is returned.
            List dcList = configurator.getListProperty("cleartrust.aserver.nt_domain_controllers");
            String[] temp = new String[dcList.size()];
            domainControllers = (String[])dcList.toArray(temp);
        } catch (ConfigurationException ce) {
            // no dc's in the host - that's okay if the user only wants other types of authentication.
            return;
        }

        // Set timeout connect to succeed or timeout - a reasonable default here is 10 seconds
        timeOut = configurator.getIntProperty("cleartrust.aserver.nt_domain_controllers_connect_timeout" ,10000);

        // check the local hostname of the current machine - if this cannot be obtained,
	    // there is a more fundamental problem!

        InetAddress localAddress = null;
        try {
            // UnknownHostException is an IOException, so an unresolvable local host ends
            // construction with an Error.
            localAddress = InetAddress.getLocalHost();
        } catch (IOException io) {
            throw new Error("Failed to obtain local hostname: " + io.getMessage());
        }
    }

    /**
     * Thread-safe way to get the current session id.
     *
     * @return an integer that will be prepended to a base string to create unique session ids.
     */
    private synchronized int getNextSessionId() {
        // The counter is pre-incremented, so the first id is 1. The synchronized method makes the
        // read and the increment one step.
        return ++sessionIdCounter;
    }

    /**
     * Handles NT authentication.  If no domain controllers are configured, then this method
     * immediately returns with a value of NT_AUTH_MISC_ERROR.  If no domain controller
     * gives a result, NT_AUTH_PDC_ERROR is returned.
     *
     * @param user the user map.
     * @param returnMap the result map.
     */
    public AuthResult authenticate(Map user, Map returnMap) throws InvalidMapException {
        if (domainControllers  == null) return AuthResult.NT_AUTH_MISC_ERROR;

	    UniAddress mydomaincontroller= null;
	    NtlmPasswordAuthentication mycreds = null;
        Socket s = null;
        // A missing or non-String name or password throws InvalidMapException before any
        // controller is contacted.
        String name = MapUtil.getRequiredValue(user, "SC_USER_ID", MapUtil.USER_MAP_NAME);
        String password = MapUtil.getRequiredValue(user, "CREDENTIALS", MapUtil.USER_MAP_NAME);

        // Create generic creds without a domain name
        NtlmPasswordAuthentication gencreds=
	    new NtlmPasswordAuthentication(null,name,password);

        // try each of the domain controllers until one gives a result.  The index
        // is advanced explicitly, so a domain controller can be retried with
        // domain-specific creds.

        int i = 0;
        // Loop state: i advances only after a failure, and mycreds == null means the generic
        // credentials are in use. Whenever i advances, mycreds and mydomaincontroller are reset,
        // so each controller starts with generic credentials and a fresh name lookup.
        while (i < domainControllers.length) {

        // First try connecting to the domain controller over a socket
        // Repeat the process if there are any failures

            try {
                s = new Socket();
                SocketAddress sa = new InetSocketAddress(domainControllers[i],SSN_SRVC_PORT);
                // This is only a reachability probe with the configured timeout. The socket is
                // closed in the finally block whether or not it connected, and the logon below
                // opens its own connection.
                s.connect(sa, timeOut);
            } catch (Exception e) {
                Debug.println("Host "+domainControllers[i] +"unavailable: "+e.toString());
            	i++;
	        	mycreds = null;
            	mydomaincontroller = null;
	        	continue;
            }
            finally {
            // Must Close Socket Always No matter what else happens
                if (s != null && !s.isClosed())
                    try	{
                        s.close();
                    } catch (IOException ioe) {}
            }

        // Then try getting it by Name - if failed, try the next one
            try	{
                // The lookup is skipped when the same controller is retried with domain
                // credentials.
                if (mydomaincontroller == null) {
		            mydomaincontroller = UniAddress.getByName(domainControllers[i]);
                }

            } catch (UnknownHostException uhe) {
	            Debug.println("Failed to getByName, Trying next");
	        	i++;
        		mycreds = null;
	        	mydomaincontroller = null;
        		continue;
            }

        // Jcifs code is ready to sessionsetup - try it with generic creds first
            try	{
                if (mycreds == null)
                    SmbSession.logon(mydomaincontroller, gencreds);
                else
                    SmbSession.logon(mydomaincontroller,mycreds);

                return AuthResult.VALID_USER;

            } catch (SmbAuthException sae) {
                // NT status values arrive as signed 32-bit ints, which is why the case labels are
                // negative.
                int errorCode = sae.getNtStatus();
                Debug.println("NT Authentication failed: "+sae.getMessage());
                switch (errorCode) {
                case -1073741790: // 0xC0000022 access denied
                case -1073741724: // 0xC0000064 no such user
                case -1073741715: // 0xC000006D logon failure
                case -1073741714: // 0xC000006E account restriction
                case -1073741477: // 0xC000015B logon type not granted
                    Debug.println("Returning unknown user");
                    return AuthResult.UNKNOWN_USER;

                case -1073741718: // 0xC000006A wrong password
                    Debug.println("Returning bad password");
                    return AuthResult.BAD_PASSWORD;

                case -1073741711: // 0xC0000071 password expired
                    Debug.println("Returning expired password");
                    return AuthResult.PASSWORD_EXPIRED;

                case -1073741710: // 0xC0000072 account disabled
                    Debug.println("Returning expired account");
                    return AuthResult.EXPIRED_ACCOUNT;

                case -1073741260: // 0xC0000234 account locked out
                    Debug.println("Returning account locked out");
                    return AuthResult.ADMIN_LOCKOUT;
                // An unrecognised status moves on to the next controller with generic credentials.
                // This path never tries domain credentials, and on the last controller it returns
                // NT_AUTH_PDC_ERROR.
                default:
                    // if this isn't the last dcontroller, loop again
                    if (i < domainControllers.length -1)    {
                    	i++;
                    	mycreds = null;
                    	mydomaincontroller = null;
                	    continue;
                    }
                    return AuthResult.NT_AUTH_PDC_ERROR;
                }

            } catch (SmbException se) {
            // Catch expected exceptions here.

             	switch (se.getNtStatus()) {
           		case -1073741711: // 0xC0000071 password expired
           		case -1073741276: // 0xC0000224 password must change
        	   	    Debug.println("User has to change password");
                    return AuthResult.PASSWORD_EXPIRED;
                case -1073741421: // 0xC0000193 account expired
                case -1073741260: // 0xC0000234 account locked out
                    Debug.println("Returning expired account");
                    return AuthResult.EXPIRED_ACCOUNT;
                default:
                 	// Catch generic exceptions here:  retry this domain controller
                 	// with domain creds, then move on to the next one
        	   	    if (mycreds == null) {
                	    Debug.println("NT Authentication failed using generic called name: "+se);
                	    // The retry uses the controller's configured name as the domain.
                	    mycreds = new NtlmPasswordAuthentication(domainControllers[i],name,password);
                	    // Because i is not advanced, the same controller is probed and tried
                	    // again, this time with the domain credentials.
                	    continue;
        	   		}
           	        Debug.println("NT Authentication failed using domain name: "+se);
                	i++;
	           		mycreds = null;
          			mydomaincontroller = null;
           	        continue;
                } // Switch
	       } // SEException

        } // For domain controllers

        // If we reach this point, we just fail - with a pdc error
        return AuthResult.NT_AUTH_PDC_ERROR;

    } // Authenticate
}
