package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.ApplicationFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplication;
import zenvatia.da.sql.admin.util.SQLApplicationSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * This class is responsible for creating and retrieving Application objects
 */
public class SQLApplicationFactory implements ApplicationFactory  {

	/**
	 * Shared store handle. Every method takes its own SQLConnection from it, and each method
	 * decides whether that connection is freed here or passed on.
	 */
	private SQLFactory sqlFactory = null;
	
	SQLApplicationFactory(SQLFactory sqlFactory) throws DataStoreException {
		this.sqlFactory = sqlFactory;
	}
    
    // *** CREATE METHOD ***
	
    /**
     * Creates a Application object
     * @return  Application    Application created
     * @param   AdministrativeGroup    AdministrativeGroup to which the new Application belongs
     * @param   String    The name of the Application
     */
    public Application createApplication(AdministrativeGroup owner, String name) 
                throws DataStoreException, DuplicateEntryException {
        // Application names are unique across the whole store. The check ignores owner, so the
        // same name under another administrative group is rejected too. The check uses its own
        // connection, which is freed before the object is built.
        if (doesApplicationExist(sqlFactory, name))
            throw new DuplicateEntryException ("Application \"" + name + "\" already exists.");
        if (Debug.isActive()) Debug.println ("SQLApplicationFactory.createApplication: " + name);
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION);
        return new SQLApplication(sqlFactory, owner, name, id);
    }

    // *** GET BY UNIQUE ID ***

    /**
     * Retrieves an Application by UniqueIdentifier
     * @return  Application   Application whose UniqueIdentifier it is
     * @param   UniqueIdentifier  UniqueIdentifier of the Application
     */
    public Application getApplicationByUniqueIdentifier(UniqueIdentifier id) 
                    throws DataStoreException, NoSuchEntryException { 
        // Only identifiers from this SQL store are accepted. Any other type fails here, before a
        // connection is taken, so nothing needs freeing.
        if (! (id instanceof SQLUniqueIdentifier))
            throw new InvalidStoreTypeException ("Application UniqueIdentifier not of type SQLUniqueIdentifier");
        HashMap query = new HashMap();
        query.put ("ID", id);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = connection.get (UniqueIdentifier.APPLICATION, query);
            // The object is built while the connection is still open. The finally frees it
            // afterwards, whether construction succeeds or throws.
            return new SQLApplication(sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
    
    // *** UTILITY METHOD ***
 
    /**
     * Utility method to find an object
     */
    protected static SQLEntry searchForApplicationByName (SQLConnection connection, String name) 
                    throws DataStoreException, MultipleResultsException, NoSuchEntryException {
        // Matches on NAME alone. Zero or several rows come back as exceptions, so each caller
        // decides how to treat them. The caller owns the connection and must free it.
        HashMap query = new HashMap();
        query.put ("NAME", name);
        return connection.get (UniqueIdentifier.APPLICATION, query); 
    }
    
    // *** GET BY NAME ***
        
    /**
     * Retrieves an Application by name
     * @return  Application   Application with the given name
     * @param   String  Application name
     */
    public Application getApplicationByName(String name) 
                    throws DataStoreException, NoSuchEntryException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = searchForApplicationByName (connection, name);
            return new SQLApplication (sqlFactory, connection, row);
        } catch (MultipleResultsException mre) {
            throw new DataStoreException ("The Application named \"" + name +
                            "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }
    
    
    /**
     * Checks to see if an Application exists
     * @return   boolean   Does the Application exist
     * @param    SQLFactory    SQLFactory
     * @param    String        Application name
     */
    public static boolean doesApplicationExist(SQLFactory sqlFactory, 
                String name) throws DataStoreException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // One row means true. No row falls through to false. Several rows throw instead of
            // answering true.
            searchForApplicationByName (connection, name);
            return true;
        } catch (MultipleResultsException mre) {
            throw new DataStoreException ("The Application named \"" + name +
                            "\" represents multiple entries.");
        } catch (NoSuchEntryException nse) {
        } finally {
            connection.free();
        }
        return false;
    }
    
    
    // *** GET BY APPLICATION URL ***
        
    /**
     * Retrieves an Application by ApplicationURL
     * @return  Application   Application the ApplicationURL belongs to
     * @param   UniqueIdentifier    ApplicationURL UniqueIdentifier
     */
    public Application getApplicationByApplicationURL(UniqueIdentifier applicationUrlID) 
                    throws DataStoreException, NoSuchEntryException {
        // The cast assumes an identifier from this store. Any other type throws ClassCastException
        // rather than InvalidStoreTypeException.
        SQLUniqueIdentifier appurlUID = (SQLUniqueIdentifier)applicationUrlID;
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = connection.getAppForURL (appurlUID);
            return new SQLApplication (sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
    
    //**********************************************************************************
    //
    // SEARCH METHODS
    //
    //***********************************************************************************/

    /**
     * Searches for all Applications for an AdministrativeGroup
     * @return  List   List of Application objects matching the search criteria
     * @param   AdministrativeGroup Administrative Group whose Application are sought
     * @param   ClientUser    User who is doing the search
     */
    public List getApplicationsForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser) 
                    throws DataStoreException, NoSuchEntryException {

        SQLUniqueIdentifier adminGroupUID = (SQLUniqueIdentifier)administrativeGroup.getUniqueIdentifier();

        // The connection is tied to clientUser, whose sort control also sets the order of the
        // results.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        try { 
            // Only a failed search frees the connection here.
            rs = connection.getForAdminGroup (UniqueIdentifier.APPLICATION, adminGroupUID, clientUser.getSortControl());
        } catch (DataStoreException dse) {
            connection.free();
            throw dse;
        }
        
        // On success the connection stays open and is handed to the result list together with rs.
        return new SQLApplicationSearchResultList (sqlFactory, connection, rs, clientUser);
    }
   
   /**
     * Retrieves a list of all Applications accessible by this clientUser
     * @return All Applications.
    */
    public List getApplications (ClientUser clientUser) 
                throws DataStoreException, NoSuchEntryException { 
        
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        try {
            rs = connection.getApps (clientUser.getSortControl());
        } catch (DataStoreException dse) {
            connection.free();
            throw dse;
        }
        // Same connection hand-off as getApplicationsForAdministrativeGroup: freed here only when
        // getApps throws.
        return new SQLApplicationSearchResultList (sqlFactory, connection, rs, clientUser);
    }

}
