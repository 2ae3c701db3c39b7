/*
 * Creates, loads and lists application function records through a shared SQLFactory, which
 * supplies both new unique identifiers and SQLConnection objects. Each single lookup borrows a
 * connection, queries the APPLICATION_FUNCTION table with a map of column names to values, wraps
 * the returned row in an SQLApplicationFunction and frees the connection in a finally block. Names
 * are unique only within an owning resource group: the name search matches NAME together with
 * APP_ID, and creation checks that pair first. The list method instead hands its open connection
 * and result set to a search result list, and frees the connection itself only when the search
 * fails.
 */
package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.factory.ApplicationFunctionFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplicationFunction;
import zenvatia.da.sql.admin.util.SQLApplicationFunctionSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * This class is responsible for creating and retrieving ApplicationFunction objects
 */
public class SQLApplicationFunctionFactory implements ApplicationFunctionFactory  {

	/**
	 * Source of connections and identifiers for the instance methods; the static existence check
	 * takes its own SQLFactory argument instead.
	 */
	private SQLFactory sqlFactory = null;
	
	/**
	 * Package-private, so only code in this package can construct the factory.
	 */
	SQLApplicationFunctionFactory(SQLFactory sqlFactory) {
		this.sqlFactory = sqlFactory;
	}
    
    // *** CREATE METHOD ***
	
    /**
     * Creates a ApplicationFunction
     * @return  ApplicationFunction    ApplicationFunction created
     * @param   ResourceGroup    Owning ResourceGroup
     * @param   String    The name of the ApplicationFunction
     */
    public ApplicationFunction createApplicationFunction(ResourceGroup resourceGroup, String name) 
                throws DataStoreException, DuplicateEntryException {
        // The cast throws ClassCastException if the resource group carries an identifier of
        // another store type; no InvalidStoreTypeException check is made here.
        SQLUniqueIdentifier resourceGroupUID = (SQLUniqueIdentifier)resourceGroup.getUniqueIdentifier();
        // Duplicates are judged per resource group, so the same name under a different group
        // passes this check.
        if (doesApplicationFunctionExist(sqlFactory, resourceGroupUID, name))
            throw new DuplicateEntryException (ApplicationFunction.getNameString() + " \"" + name + 
                       "\" belonging to " + ResourceGroup.getNameString() + 
                       " \"" + resourceGroup.getName() + "\" already exists.");
        // The identifier is allocated only after the duplicate check passes, so a rejected name
        // consumes none.
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION_FUNCTION);
        return new SQLApplicationFunction(sqlFactory, resourceGroup, name, id);
    }

    // *** GET BY UNIQUE ID ***

    /**
     * Retrieves a ApplicationFunction by UniqueIdentifier
     * @return  ApplicationFunction   ApplicationFunction whose UniqueIdentifier it is
     * @param   UniqueIdentifier  UniqueIdentifier of the ApplicationFunction
     */
    public ApplicationFunction getApplicationFunctionByUniqueIdentifier(UniqueIdentifier id) 
                    throws DataStoreException, NoSuchEntryException { 
        // Identifiers from another store type are rejected before any connection is taken, so this
        // path has nothing to free.
        if (! (id instanceof SQLUniqueIdentifier))
            throw new InvalidStoreTypeException ("ApplicationFunction UniqueIdentifier not of type SQLUniqueIdentifier");
        HashMap query = new HashMap();
        query.put ("ID", id);
        // The finally block frees this connection whether get returns or throws, and only after
        // the SQLApplicationFunction constructor has read the row.
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = connection.get (UniqueIdentifier.APPLICATION_FUNCTION, query);
            return new SQLApplicationFunction(sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
 
    /**
     * Utility method to find an object
     */
    protected static SQLEntry searchForApplicationFunctionByName 
                (SQLConnection connection, SQLUniqueIdentifier resourceGroupUID, 
                    String name) 
                        throws DataStoreException, NoSuchEntryException {
        HashMap query = new HashMap();
        query.put ("NAME", name);
        // The resource group identifier is stored under the APP_ID column, so the name is looked
        // up within that one group.
        query.put ("APP_ID", resourceGroupUID);
        return connection.get (UniqueIdentifier.APPLICATION_FUNCTION, query); 
    }
    
    // *** GET BY NAME ***
        
    /**
     * Retrieves a ApplicationFunction by name
     * @return  ApplicationFunction   ApplicationFunction with the given name
     * @param   ResourceGroup    Owning ResourceGroup
     * @param   String  Name
     */
    public ApplicationFunction getApplicationFunctionByName(ResourceGroup resourceGroup, String name) 
                    throws DataStoreException, NoSuchEntryException {
        // No MultipleResultsException is caught here because the search helper declares only
        // DataStoreException and NoSuchEntryException.
        SQLUniqueIdentifier rgUID = (SQLUniqueIdentifier)resourceGroup.getUniqueIdentifier();
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = searchForApplicationFunctionByName (connection, rgUID, name);
            return new SQLApplicationFunction (sqlFactory, connection, row);
        }  finally {
            connection.free();
        }
    }
    
    
    /**
     * Checks to see if an ApplicationFunction exists
     * @return   boolean   Does the ApplicationFunction exist
     * @param    SQLFactory    SQLFactory
     * @param    SQLUniqueIdentifier    ResourceGroup UniqueIdentifier
     * @param    String        Name
     */
    public static boolean doesApplicationFunctionExist(SQLFactory sqlFactory, 
                SQLUniqueIdentifier resourceGroupUID, String name) throws DataStoreException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // A NoSuchEntryException from the search is swallowed so control reaches return false
            // below; any other DataStoreException propagates after the finally frees the
            // connection.
            searchForApplicationFunctionByName (connection, resourceGroupUID, name);
            return true;
        } catch (NoSuchEntryException nse) {
        } finally {
            connection.free();
        }
        return false;
    }
    
    
    //**********************************************************************************
    //
    // SEARCH METHODS
    //
    //***********************************************************************************/

    /**
     * Searches for all ApplicationFunctions for an ResourceGroup
     */
    public List getApplicationFunctionsForResourceGroup(ResourceGroup resourceGroup, 
                ClientUser clientUser) 
                    throws DataStoreException, NoSuchEntryException {
        // On success the connection stays open: it passes with the result set to the search result
        // list, so it is freed here only when the search throws.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        SQLUniqueIdentifier rgUID = (SQLUniqueIdentifier)resourceGroup.getUniqueIdentifier();
        HashMap query = new HashMap();
        query.put ("APP_ID", rgUID);
        try {
            rs = connection.search(UniqueIdentifier.APPLICATION_FUNCTION, 
                        query, clientUser.getSortControl());
        } catch (DataStoreException dse) {
            connection.free();
            throw dse;
        }

        return new SQLApplicationFunctionSearchResultList (sqlFactory, connection, rs, clientUser);
    }
        
    
}
