package zenvatia.da.ldap.util;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
    a <code>LDAPSingleEntrySearchCommand</code> is used to perform
    read operations that act as if they are searches. However, no more than 
    one entry can be read before the hunt-failover matrix is exhausted.
*/
public class LDAPSingleEntrySearchCommand extends LDAPSearchCommand {

    public LDAPSingleEntrySearchCommand(
        HuntFailoverMatrix huntFailoverMatrix, LDAPConfigurationData configurationData,
        String filter, String[] attrs, boolean attrsOnly, LDAPSearchConstraints constraints)
    throws DataStoreException {
        super(huntFailoverMatrix, configurationData, filter, attrs, attrsOnly, constraints);
    }

    protected void moveToNextHunt() 
    throws DataStoreException, NoSuchEntryException {
        // once we've gotten one entry from any directory, stop
        if (searchIndex >= 1) {
            successfulOperation = true;
            throw new NoSuchEntryException("No more entries for search");
        }
        
        // Until an entry has been delivered, hunting behaves as for a normal search, including the
        // reset and the zeroed searchIndex.
        super.moveToNextHunt();
    }
    
    protected void moveToNextFailover() 
    throws DataStoreException, NoSuchEntryException {
        // once we've gotten one entry from any directory, stop
        if (searchIndex >= 1) {
            successfulOperation = true;
            throw new NoSuchEntryException("No more entries for search");
        }
        
        // Until an entry has been delivered, failover behaves as for a normal search.
        super.moveToNextFailover();
    }
    
    protected void handleUnknownLDAPException(LDAPException ex)
    throws DataStoreException, NoSuchEntryException {
        // once we've gotten one entry from any directory, stop;
        // single entry reads do not span directories
        if (searchIndex >= 1) {
            successfulOperation = true;
            throw new NoSuchEntryException("No more entries for search: single entry reads do not span directories");
        }
        
        // Before any entry has been delivered, the LDAPSearchCommand result-code handling applies,
        // including resets.
        super.handleUnknownLDAPException(ex);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("LDAPSingleEntrySearchCommand: BaseDN = ");
        buf.append(huntFailoverMatrix.getBaseDN());
        buf.append(", Filter = ");
        buf.append(filter);
        return buf.toString();
    }
}
