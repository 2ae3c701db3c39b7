package zenvatia.da.ldap.util;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
    an <code>LDAPSearchResults</code> is used to represent the results of 
    an LDAP search operation. Unlike results provided by the underlying
    Netscape interface, an <code>LDAPSearchResults</code> contains logic
    to failover when the current LDAP connection fails.
*/
public class LDAPSearchResults {
    /**
        the search command that processes searches for this object
    */
    protected LDAPSearchCommand searchCommand;
    
    /**
        the LDAP connection this object has locked
    */
    protected LDAPConnection connection;
    
    /** the entry which will be retrieved next */
    protected LDAPEntry nextResult;
    
    /**
        creates an <code>LDAPSearchResults</code> using the specified
        hunt-failover matrix, LDAP connection, and search constraints.
        @param huntFailoverMatrix the hunt failover matrix to use during reading
        @param connection the LDAP connection that was locked to perform the read
        @param filter the search filter to use
        @param constraints the search constraints
    */
    public LDAPSearchResults(HuntFailoverMatrix huntFailoverMatrix, LDAPConnection connection, String filter, String[] attrs, boolean attrsOnly, LDAPSearchConstraints constraints) 
    throws DataStoreException {
        // The command takes its configuration data from the connection that was passed in.
        this(huntFailoverMatrix, connection, new LDAPSearchCommand(huntFailoverMatrix, connection.getConfigurationData(), filter, attrs, attrsOnly, constraints));
    }
    
    /**
        creates an <code>LDAPSearchResults</code> using the specified
        hunt-failover matrix, LDAP connection, and search command
        @param huntFailoverMatrix the hunt-failover matrix to use during reading
        @param connection the LDAP connection that was locked to perform the read
        @param searchCommand the search command to use for executing the search.
    */
    public LDAPSearchResults(HuntFailoverMatrix huntFailoverMatrix, LDAPConnection connection, LDAPSearchCommand searchCommand) 
    throws DataStoreException {
        this.connection = connection;
        this.searchCommand = searchCommand;
    }
    
    /**
        abandons the search associated with this search result
        and unblocks searches on the LDAP connection
    */
    public void abandon() 
    throws DataStoreException {
        // The result set is destroyed and the matrix freed before searches on the connection are
        // unblocked.
        searchCommand.destroyPhysicalResults();
        connection.unblockSearch();
    }
    
    /**
        rewinds the hunt-failover matrix so that the search's result set
        may be processed again
    */
    public void rewind() {
        // Errors while resetting are discarded, so rewind never throws.
        try {
            searchCommand.resetSearch();
        }
        catch (DataStoreException rsetex) {
            // eat the datastore exception
        }
    }
    
    /**
        fetches the next element in the result set
        @return true if there are more items, false if no more entries
    */
    public boolean hasNext() 
    throws DataStoreException {
        // hasNext() does the fetch and caches the entry. Calling it twice without next() skips an
        // entry. NoSuchEntryException means the end of results; any other DataStoreException
        // propagates.
        try {
            this.nextResult = (LDAPEntry)searchCommand.execute();
            return true;
        }
        catch (NoSuchEntryException nse) {
            return false;
        }
    }
    
    /**
        returns the next element in the result set
        @return the entry fetched by the last call to hasNext()
    */
    public LDAPEntry next() 
    throws DataStoreException {
        // Does not advance. It returns null before the first hasNext() and keeps returning the
        // last entry after hasNext() has returned false.
        return this.nextResult;
    }
}
