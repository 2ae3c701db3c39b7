package zenvatia.da.ldap.util;

import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.ResultSetThresholdException;

/**
    an <code>LDAPSearchCommand</code> is used to encapsulate the search filter
    and constraints necessary to perform an LDAP search. It is passed to
    a hunt-failover matrix for execution.
*/
public class LDAPSearchCommand extends AbstractLDAPCommand {
    /**
        the index of the current result in the result set
    */
    protected int searchIndex;
    
    /** used by proxy to reissue search if necessary */
    protected boolean hasIssuedSearch;
    
    /**
        the search filter
    */
    protected String filter;
    
    /**
        the attributes requested in the search (null for all)
    */
    protected String[] attributes;
    
    /**
        if true, only return attributes without values in result set
    */
    protected boolean attrsOnly;
    
    /**
        the search constraints
    */
    protected LDAPSearchConstraints constraints;
    
    /**
        the searchResults object returned by the search method
    */
    protected netscape.ldap.LDAPSearchResults searchResults;
    
    /**
        creates an <code>LDAPSearchCommand</code> with the specified
        hunt-failover matrix, search filter, and optional 
        search constraints.
        @param huntFailoverMatrix the matrix that will process the search
        @param filter the filter to execute
        @param constraints the search constraints
    */
    public LDAPSearchCommand(HuntFailoverMatrix huntFailoverMatrix, 
    LDAPConfigurationData configurationData,
    String filter, String[] attrs, boolean attrsOnly, LDAPSearchConstraints constraints) 
    throws DataStoreException {
        super(huntFailoverMatrix, configurationData);
        // searchIndex counts entries already handed to the caller and survives resets. It lets a
        // reissued search skip what was already delivered.
        this.searchIndex = 0;
        this.hasIssuedSearch = false;
        this.filter = filter;
        this.attributes = attrs;
        this.attrsOnly = attrsOnly;
        this.constraints = constraints;
    }
    
    /**
        abandons the search operation and frees the matrix's connection 
        and hunt
    */
    public void destroyPhysicalResults() throws DataStoreException {
        // The field is cleared after abandoning, so a repeated call does not abandon the same
        // results twice and the next issueSearch starts a new set. free() runs even when there are
        // no results.
        if (searchResults != null) {
            huntFailoverMatrix.abandon(searchResults);
            searchResults = null;
        }
        huntFailoverMatrix.free();
    }
    
    /**
     * searchIndex is kept, so the reissued search is advanced past entries already delivered. Only
     * currentPosition goes back to zero, because the new result set starts at its first entry.
     */
    public void resetSearch() throws DataStoreException {
        // dispose of matrix and then reset indexes
        destroyPhysicalResults();
        this.hasIssuedSearch = false;
        this.currentPosition = 0;
    }
    
    protected void issueSearch() throws LDAPException {
        // Repeated performOperation calls reuse one live result set. Only resetSearch clears this
        // flag.
        if (hasIssuedSearch) {
            return;
        }

        long profileStartTime = -1L;
        // Profiling goes to standard output, not the Debug channel, and the timing covers only the
        // search() call.
        if (configurationData.showSearchProfiling()) {
            profileStartTime = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("Search: Base DN: ").append(huntFailoverMatrix.getBaseDN())
                                                 .append(" Scope: ").append(huntFailoverMatrix.getScope())
                                                 .append(" Filter: ").append(filter)
                                                 .append(" Attributes Only: ").append(this.attrsOnly)
                                                 .toString());
            System.out.print("Attributes: ");
            // A null array and an empty array both print as NULL.
            if (this.attributes != null && this.attributes.length > 0) {
                for (int attrIndex = 0; attrIndex < this.attributes.length; attrIndex++) {
                    System.out.print(this.attributes[attrIndex]);
                    if (attrIndex < this.attributes.length - 1) {
                        System.out.print(", ");
                    } else {
                        System.out.println("");
                    }
                }
            } else {
                System.out.println("NULL");
            }
        }

        // reissue search
        LDAPConstraints combinedConstraints = combineConstraints();
        // Base DN, scope and connection come from the matrix's current target, so after a hunt or
        // failover the same filter runs against the new directory.
        searchResults = huntFailoverMatrix.getLDAPConnection().search(
            huntFailoverMatrix.getBaseDN(), huntFailoverMatrix.getScope(),
            filter, this.attributes, this.attrsOnly, (LDAPSearchConstraints)combinedConstraints);
            
        if (configurationData.showSearchProfiling()) {
            System.out.println(new StringBuffer().append("\tTime: ").append(System.currentTimeMillis() - profileStartTime).append("ms").toString());
        }
        
        // Set only after search() returns. If it throws, the flag stays false and the next attempt
        // issues the search again.
        this.hasIssuedSearch = true;
    }
    
    /**
     * Counts entries consumed from the current physical result set. It equals searchIndex while
     * one result set is in use and restarts at zero after a reset.
     */
    protected int currentPosition = 0;
    /**
        skips to the current setting of the position index in the result set
    */
    protected void seekToCurrentPosition(netscape.ldap.LDAPSearchResults searchResults) 
    throws LDAPException, DataStoreException {
        // Example: after a failover with searchIndex 5, five entries of the new result set are
        // skipped and the sixth is returned. If the new set runs out first, the exception below is
        // thrown.
        while (currentPosition < searchIndex && searchResults.hasMoreElements()) {
            currentPosition++;
            searchResults.nextElement();
        }
        if (currentPosition < searchIndex && !searchResults.hasMoreElements()) {
            throw new DataStoreException("The result set contains too few entries");
        }
    }
    
    /**
        this is used to facilitate some things in subclasses
    */
    protected boolean successfulOperation = false;
    
    /**
        executes the search that held within the search command
        @param connection the LDAP connection
        @return the next search result from the search's result set
    */
    protected Object performOperation(netscape.ldap.LDAPConnection connection) 
    throws LDAPException, DataStoreException, NoSuchEntryException {
        // Cleared first, so it is true only if this call delivered an entry or a subclass marks
        // the end as successful.
        successfulOperation = false;

        issueSearch();
        
        // this causes an immediate round trip to the search target
        // seek to the current position in the result set
        // this will be expensive if the result set is large
        // but we have to accept this so we do not need
        // to hold onto result sets.
        
        seekToCurrentPosition(searchResults);

        if (searchResults.hasMoreElements()) {
            // Both counters advance together, so they stay equal until the next reset.
            searchIndex++;
            currentPosition++;
            Object res = searchResults.next();
            successfulOperation = true;
            return res;
        }
        else {
            // there are no results left
            throw new NoSuchEntryException("There are no more results");
        }
    }
    
    /**
        processes the specified LDAP exception, throwing a 
        DataStoreException to signal that a reset is necessary
        @param ldape the exception to process
    */
    protected void handleUnknownLDAPException(LDAPException ldape) 
    throws DataStoreException, NoSuchEntryException {
        switch (ldape.getLDAPResultCode()) {
            case LDAPException.TIME_LIMIT_EXCEEDED:
            case LDAPException.LDAP_TIMEOUT:
                // the search is discarded so that it is reissued on the next attempt
                resetSearch();
                throw new DataStoreException(ldape.toString());

            // Raised as the distinct ResultSetThresholdException, and unlike the codes above the
            // search is not reset.
            case LDAPException.SIZE_LIMIT_EXCEEDED:
                throw new ResultSetThresholdException("The result set exceeds the allowed size limit.");

            // Returning normally means no exception reaches the caller for this code.
            case LDAPException.REFERRAL:
                // ignored
                return;
                
            case LDAPException.INDEX_RANGE_ERROR:
                // reported to the client as a missing entry
                throw new NoSuchEntryException(ldape.getLDAPErrorMessage());
                
            default:
                super.handleUnknownLDAPException(ldape);
                return;
        }
    }
    
    /**
        the search command does not free its connection here
    */
    protected void freeHeldConnection() {}
    
    /**
        returns true if the specified LDAP error code should
        cause the hunt-failover matrix to hunt
        @param errorCode the code to test
        @return true if the code should cause a hunt
    */
    protected boolean isHuntCondition(int errorCode)
    throws DataStoreException {
        return configurationData.hasHuntSearchException(errorCode);
    }

    /**
        returns true if the specified LDAP error code should
        cause the hunt-failover matrix to perform a failover procedure
        @param errorCode the code to test
        @return true if the code should cause a failover
    */
    protected boolean isFailoverCondition(int errorCode)
    throws DataStoreException {
        return configurationData.hasFailoverSearchException(errorCode);
    }
    
    /**
        calls the parent's moveToNextFailover() method after resetting the search
    */
    protected void moveToNextFailover() 
    throws DataStoreException, NoSuchEntryException {
        // The reset runs before the parent switches targets, so the old result set is abandoned
        // and freed first. searchIndex is kept, so the new target resumes after the delivered
        // entries.
        resetSearch();
        super.moveToNextFailover();
    }

    /**
        resets the search and the searchIndex, and 
        calls the parent's moveToNextHunt() method
    */
    protected void moveToNextHunt() 
    throws NoSuchEntryException, DataStoreException {
        resetSearch();
        // A hunt zeroes searchIndex, so the next directory's results are read from the start
        // instead of being skipped.
        searchIndex = 0;
        super.moveToNextHunt();
    }
    
    /**
     * constraints must not be null. A null control array on either side counts as zero controls.
     */
    protected LDAPConstraints combineConstraints() {
        LDAPSearchConstraints connectionConstraints = (LDAPSearchConstraints)huntFailoverMatrix.getLDAPConnection().getConstraints();

        // combine server controls from the connection and search
        LDAPControl[] searchServerControls = constraints.getServerControls();
        LDAPControl[] connectionServerControls = connectionConstraints.getServerControls();
        int numSearchServerControls = (searchServerControls == null) ? 0 : searchServerControls.length;
        int numConnectionServerControls = (connectionServerControls == null) ? 0 : connectionServerControls.length;
        // Search controls come first, then connection controls, each cloned. Example: 2 search
        // controls and 1 connection control give an array of 3, with the connection control at
        // index 2.
        LDAPControl[] serverControls = new LDAPControl[numSearchServerControls + numConnectionServerControls];
        
        for (int index = 0; index < numSearchServerControls; index++) {
            serverControls[index] = (LDAPControl)searchServerControls[index].clone();
        }
        for (int index = 0; index < numConnectionServerControls; index++) {
            serverControls[numSearchServerControls + index] = (LDAPControl)connectionServerControls[index].clone();
        }
        // Whatever getConstraints() returned is changed in place with the merged controls and is
        // also returned.
        connectionConstraints.setServerControls(serverControls);
        
        // combine client controls from the connection and search
        LDAPControl[] searchClientControls = constraints.getClientControls();
        LDAPControl[] connectionClientControls = connectionConstraints.getClientControls();
        int numSearchClientControls = (searchClientControls == null) ? 0 : searchClientControls.length;
        int numConnectionClientControls = (connectionClientControls == null) ? 0 : connectionClientControls.length;
        LDAPControl[] clientControls = new LDAPControl[numSearchClientControls + numConnectionClientControls];
        
        for (int index = 0; index < numSearchClientControls; index++) {
            clientControls[index] = (LDAPControl)searchClientControls[index].clone();
        }
        for (int index = 0; index < numConnectionClientControls; index++) {
            clientControls[numSearchClientControls + index] = (LDAPControl)connectionClientControls[index].clone();
        }
        connectionConstraints.setClientControls(clientControls);
        
        // Batch size and maximum results come only from the search constraints and override the
        // connection's values.
        connectionConstraints.setBatchSize(constraints.getBatchSize());
        connectionConstraints.setMaxResults(constraints.getMaxResults());
        
        return connectionConstraints;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("LDAPSearchCommand: BaseDN = ");
        buf.append(huntFailoverMatrix.getBaseDN());
        buf.append(", Filter = ");
        buf.append(filter);
        return buf.toString();
    }
}
