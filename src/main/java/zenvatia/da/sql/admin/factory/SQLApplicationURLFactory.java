package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.ApplicationURLFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplicationURL;
import zenvatia.da.sql.admin.util.SQLApplicationURLSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * This class is responsible for creating and retrieving ApplicationURL objects
 */
public class SQLApplicationURLFactory implements ApplicationURLFactory  {

	private SQLFactory sqlFactory = null;
	
	SQLApplicationURLFactory(SQLFactory sqlFactory) {
		this.sqlFactory = sqlFactory;
	}
	
    // *** CREATE METHOD ***
	
    /**
     * Creates a ApplicationURL object
     * @return  ApplicationURL    ApplicationURL created
     * @param   ResourceGroup    ResourceGroup to which the new ApplicationURL belongs
     * @param   WebServer    WebServer to which the new ApplicationURL belongs
     * @param   String    The URI of the ApplicationURL
     */
    public ApplicationURL createApplicationURL(
                ResourceGroup resourceGroup, WebServer webServer, String uri)
            throws DataStoreException, DuplicateEntryException {
        // URLs are unique per web server and URI. The resource group plays no part in the
        // duplicate check, so one URI on one web server cannot exist twice, even under different
        // resource groups.
        SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();
        if (doesApplicationURLExist(sqlFactory, webServerUID, uri))
            throw new DuplicateEntryException (ApplicationURL.getNameString() + " \"" + uri + 
                       "\" belonging to " + WebServer.getNameString() + 
                       " \"" + webServer.getName() + "\" already exists.");
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION_URL);
        return new SQLApplicationURL(sqlFactory, 
                        resourceGroup, webServer, uri, id);
    }

    // *** GET BY UNIQUE ID ***

    /**
     * Retrieves an ApplicationURL by UniqueIdentifier
     * @return  ApplicationURL   ApplicationURL whose UniqueIdentifier it is
     * @param   UniqueIdentifier  UniqueIdentifier of the ApplicationURL
     */
    public ApplicationURL getApplicationURLByUniqueIdentifier(UniqueIdentifier id) 
                    throws DataStoreException, NoSuchEntryException { 
        // Identifiers from another store are rejected before any connection is taken.
        if (! (id instanceof SQLUniqueIdentifier))
            throw new InvalidStoreTypeException ("ApplicationURL UniqueIdentifier not of type SQLUniqueIdentifier");
        HashMap query = new HashMap();
        query.put ("ID", id);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = connection.get (UniqueIdentifier.APPLICATION_URL, query);
            // Built while the connection is open. The finally frees it afterwards on every path.
            return new SQLApplicationURL(sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
    
    // *** UTILITY METHOD ***
 
    /**
     * Utility method to find an object
     */
    protected static SQLEntry searchForApplicationURLByName (
                SQLConnection connection, SQLUniqueIdentifier webServerUID, 
                String uri) 
                    throws DataStoreException, MultipleResultsException, NoSuchEntryException {
        // A row matches only if URI and WEB_SERVER_ID are both equal. Zero or several rows come
        // back as exceptions. The caller owns and frees the connection.
        HashMap query = new HashMap();
        query.put ("URI", uri);
        query.put ("WEB_SERVER_ID", webServerUID);
        return connection.get (UniqueIdentifier.APPLICATION_URL, query); 
    }

    /**
     * Retrieves an ApplicationURL by WebServer and URI
     * @return  ApplicationURL   ApplicationURL with the given URI
     * @param   WebServer    web server
     * @param   String  URI
     */
    public ApplicationURL getApplicationURLByURI(WebServer webServer, String uri) 
                    throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = searchForApplicationURLByName (connection, webServerUID, uri);
            return new SQLApplicationURL (sqlFactory, connection, row);
        } catch (MultipleResultsException mre) {
            throw new DataStoreException ("The URI \"" + uri +
                            "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }
    
    
    /**
     * Checks to see if an ApplicationURL exists
     * @param    SQLFactory    SQLFactory
     * @param    SQLUniqueIdentifier    WebServer UniqueIdentifier
     * @param    String        URI
     */
    public static boolean doesApplicationURLExist(SQLFactory sqlFactory, 
                SQLUniqueIdentifier webServerUID, String uri) throws DataStoreException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // One row means true. No row falls through to false. Several rows throw instead of
            // answering true.
            searchForApplicationURLByName (connection, webServerUID, uri);
            return true;
        } catch (MultipleResultsException mre) {
            throw new DataStoreException ("The " + ApplicationURL.getNameString() + " with URI \"" + 
                    uri + "\" represents multiple entries.");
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
     *  Searches for all ApplicationURL objects for an ResourceGroup
     */
    public List getApplicationURLsForResourceGroup(ResourceGroup resourceGroup, 
                ClientUser clientUser)
                    throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier resourceGroupUID = 
                    (SQLUniqueIdentifier)resourceGroup.getUniqueIdentifier();
       SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;

        HashMap query = new HashMap();
        // The resource group UID is matched against APP_ID. No sort control is passed here, unlike
        // the function and application searches, so the row order is whatever
        // search(APPLICATION_URL, query) returns.
        query.put ("APP_ID", resourceGroupUID);

        try {
            rs = connection.search (UniqueIdentifier.APPLICATION_URL, query);
        } catch (DataStoreException dse) {
            // Only a failed search frees the connection here.
            connection.free();
            throw dse;
        }
        // On success the connection stays open and is handed to the result list together with rs.
        return new SQLApplicationURLSearchResultList (sqlFactory, 
                                    connection, rs, clientUser);
     }
     
    
    /**
     *  Searches for all ApplicationURL objects for a WebServer
     */
    public List getApplicationURLsForWebServer(WebServer webServer, ClientUser clientUser)
                    throws DataStoreException, NoSuchEntryException {
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLUniqueIdentifier webServerUID = (SQLUniqueIdentifier)webServer.getUniqueIdentifier();
        SQLSearchResults rs = null;

        HashMap query = new HashMap();
        // Selects by web server alone, across all resource groups, with no sort control.
        query.put ("WEB_SERVER_ID", webServerUID);
        
        try {
            rs = connection.search (UniqueIdentifier.APPLICATION_URL, query);
        } catch (DataStoreException dse) {
            // Only a failed search frees the connection here. On success the connection goes to
            // the result list.
            connection.free();
            throw dse;
        }
        return new SQLApplicationURLSearchResultList (sqlFactory, 
                                    connection, rs, clientUser);
    }
     
}
