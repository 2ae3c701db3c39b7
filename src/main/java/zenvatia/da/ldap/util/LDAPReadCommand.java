package zenvatia.da.ldap.util;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
    an <code>LDAPReadCommand</code> is used to perform an LDAP read
    operation in the hunt-failover matrix. if the directory reports that
    the entry cannot be read, a NoSuchEntryException is thrown
    to the client.
*/
public class LDAPReadCommand extends AbstractLDAPCommand {
    /**
        the DN to read
    */
    protected String DN;
    
    /**
        the names of the attributes to read
    */
    protected String[] attrs;
    
    /**
        creates an <code>LDAPReadCommand</code> with the specified
        hunt-failover matrix, configuration data, and entity DN.
        @param configurationData the configuration data to use
        @param huntFailoverMatrix the hunt-failover matrix to use
        @param dn the DN to read
        @param attrs the names of the attributes to read (null for all)
    */
    public LDAPReadCommand(LDAPConfigurationData configurationData, HuntFailoverMatrix huntFailoverMatrix, String dn, String[] attrs) 
    throws DataStoreException {
        super(huntFailoverMatrix, configurationData);
        this.DN = dn;
        this.attrs = attrs;
    }
    
    /**
        performs an LDAP read operation
        @param connection the LDAP connection
        @return the entity retreived
    */
    protected Object performOperation(netscape.ldap.LDAPConnection connection) 
    throws LDAPException, DataStoreException, NoSuchEntryException {
        LDAPEntry entry;
        // Only null selects the overload without an attribute list; an empty array is passed
        // through to the second overload as is.
        if (attrs == null){
            entry = connection.read(DN);
        }
        else {
            entry = connection.read(DN, attrs);
        }
        // A null entry from read() becomes NoSuchEntryException, so this command never returns
        // null to the matrix.
        if (entry == null) {
            throw new NoSuchEntryException("LDAP read() failed.");
        }
        
        return entry;
    }
    
    /**
        returns true if the specified LDAP error code matches the list
        of codes that should cause a hunt
        @param errorCode the code to test
        @return true if the code matches
    */
    protected boolean isHuntCondition(int errorCode) throws DataStoreException {
        // Read commands use the read-specific code lists from the configuration, and search
        // commands use separate search lists, so one error code can be treated differently by
        // each.
        return configurationData.hasHuntReadException(errorCode);
    }

    /**
        returns true if the specified LDAP error code matches the list
        of codes that should cause a failover
        @param errorCode the code to test
        @return true if the code matches
    */
    protected boolean isFailoverCondition(int errorCode) throws DataStoreException {
        return configurationData.hasFailoverReadException(errorCode);
    }
    
    /**
     * Codes in this list are reported as NoSuchEntryException, not as a generic failure. Any other
     * code gets the parent's handling unchanged.
     */
    protected void handleUnknownLDAPException(LDAPException ldape) 
    throws DataStoreException, NoSuchEntryException {
        // these result codes are reported to the client as a missing entry
        switch (ldape.getLDAPResultCode()) {
            case LDAPException.LDAP_PARTIAL_RESULTS:
            case LDAPException.NO_SUCH_ATTRIBUTE:
            case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS:
            case LDAPException.INVALID_ATTRIBUTE_SYNTAX:
            case LDAPException.NO_SUCH_OBJECT:
            case LDAPException.INVALID_DN_SYNTAX:
            case LDAPException.NO_RESULTS_RETURNED:
                throw new NoSuchEntryException(ldape.getLDAPErrorMessage());
                
            default:
                super.handleUnknownLDAPException(ldape);
        }
    }
    
    /**
     * Attribute names are joined with comma and space and no trailing separator. A null list
     * leaves out the Attributes part, e.g. "LDAPReadCommand: DN = x, Attributes = cn, mail".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("LDAPReadCommand: DN = ");
        buf.append(DN);
        if (attrs != null) {
            buf.append(", Attributes = ");
            for (int x=0; x<attrs.length; x++) {
                buf.append(attrs[x]);
                if (x < (attrs.length-1)) {
                    buf.append(", ");
                }
            }
        }
        return buf.toString();
    }
}
