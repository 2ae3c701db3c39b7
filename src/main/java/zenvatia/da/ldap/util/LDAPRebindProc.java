package zenvatia.da.ldap.util;

import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPRebindAuth;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
    an <code>LDAPRebindProc</code> is used to determine the
    user name and password of the entry that should be used to perform
    an LDAP bind on receipt of an LDAP referral
*/
public class LDAPRebindProc implements LDAPRebind {
    
    /**
        the <code>LDAPConfiguration</code> of the objects entity 
        whose referral has been generated
    */
    protected LDAPConfiguration configuration;
    
    /**
        creates an <code>LDAPRebindProc</code> that uses the
        specified <code>LDAPConfiguration</code> object
        @param configuration the configuration object of the entity whose
                referral is being processed
        
    */
    public LDAPRebindProc(LDAPConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
        returns an <code>LDAPRebindAuth</code> object for the specified host and port.
        by using the specified configuration object and mapping the host and port to 
        a user DN and password. if there is no association between the host and
        a DN, an anonymous bind is used.
        @param host the host to find a DN for
        @param port the port to find a DN for
    */
    public LDAPRebindAuth getRebindAuthentication(String host, int port) {
        
        // The message is built only while debugging is active, so ordinary referrals do not pay
        // for the string building.
        if (Debug.isActive()) {
            Debug.println(new StringBuffer()
                .append("LDAPReferralRebind:  binding to host: ")
                .append(host)
                .append(" with port: ")
                .append(port)
                .toString()
            );
        }
        
        LDAPConnectionManager lcm = null;

        try {
            // Maps the referral's host and port onto a configured connection manager. An unmapped
            // pair surfaces as NoSuchEntryException and is handled below.
            lcm = configuration.mapHostnamePort(host, port);
            
            // bind as the correct user, use password/user predefined in configuration
            LDAPConnectionData lcd = (LDAPConnectionData)lcm.getConnectionData();
            // The referred server is bound with the same bind DN and password as the configured
            // connection for that host and port.
            return new LDAPRebindAuth(lcd.getBindDN(), lcd.getPassword());
            
        } catch (NoSuchEntryException notThere) {
            // bind as anonymous, no entry
            if (Debug.isActive()) {
                Debug.println("LDAPReferralRebind:  binding anonymously");
            }
            // The exception is not rethrown. Empty credentials are returned, so a referral to an
            // unconfigured target is still followed.
            return new LDAPRebindAuth("", "");
        }
    }
}
