package zenvatia.da.sql.admin.factory;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.factory.sort.ComparatorFactory;
import zenvatia.da.admin.factory.sort.SortingFactory;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.util.SQLAdminGroupSearchResultList;
import zenvatia.da.sql.admin.util.SQLAdminUserSearchResultList;
import zenvatia.da.sql.admin.util.SQLApplicationSearchResultList;
import zenvatia.da.sql.admin.util.SQLGroupSearchResultList;
import zenvatia.da.sql.admin.util.SQLPropDefSearchResultList;
import zenvatia.da.sql.admin.util.SQLUserSearchResultList;
import zenvatia.da.sql.admin.util.SQLWebServerSearchResultList;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * Each search opens a connection for the client user and hands it to the result list it returns.
 * The connection is freed here only when the search itself throws.
 */
public class SQLSearchFactory
    implements SearchFactory
{
    private SQLFactory sqlFactory = null;

    /**
     *  Constructor for the SQLSearchFactory object
     *
     * @param  sqlFactory  The SQLFactory used to obtain connections.
     */
    SQLSearchFactory(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Performs a GroupSearch and return a list of the objects found.
     *
     * @param groupSearch The GroupSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of Group objects found by the search.
     */
    public List performGroupSearch(GroupSearch groupSearch, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {

        // The connection is scoped to the client user, not to whoever is being searched for.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);

        SQLSearchResults rs = null;

        try {
            rs = connection.searchGroups(groupSearch);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }
        //  object will free the connection for the rs
        return new SQLGroupSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Performs a ApplicationSearch and return a list of the objects found.
     *
     * @param as The ApplicationSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of Application objects found by the search.
     */
    public List performApplicationSearch(ApplicationSearch as, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {

        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);

        SQLSearchResults rs = null;

        try {
            rs = connection.searchApplications(as);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }
        //  object will free the connection for the rs
        return new SQLApplicationSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Performs an AdministrativeGroupSearch and return a list of the objects found.
     *
     * @param ags The AdministrativeGroupSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of AdministrativeGroup objects found by the search.
     */
    public List performAdministrativeGroupSearch(AdministrativeGroupSearch ags, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);

        SQLSearchResults rs = null;

        try {
            rs = connection.searchAdminGroups(ags);
        } catch (DataStoreException e) {
	    //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        // From here the result list owns the connection. The sort below works on this list and
        // does not free the connection.
        List result = new SQLAdminGroupSearchResultList(sqlFactory, connection, rs, clientUser);

        /**
         *  Sort the entire list by qualified name, if asked to.
         */
        SortControl control = clientUser.getSortControl();
        // Only the "SORT_BY_QUALIFIED_NAME" key causes sorting here. Any other key, or no sort
        // control, returns the list in the order the search produced.
        if (null != control && control.getSortKey().equals("SORT_BY_QUALIFIED_NAME")) {
            result = SortingFactory.sortList(result, control, ComparatorFactory.getAdministrativeGroupComparator(clientUser));
        }
        return result;
    }

    /**
     * Performs a WebServerSearch and return a list of the objects found.
     *
     * @param wss The WebServerSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of WebServer objects found by the search.
     */
    public List performWebServerSearch(WebServerSearch wss, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);

        SQLSearchResults rs = null;

        try {
            rs = connection.searchWebServers(wss);
        } catch (DataStoreException e) {
	    //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        return new SQLWebServerSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Performs a UserSearch and return a list of the objects found.
     *
     * @param us The UserSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of User objects found by the search.
     */
    public List performUserSearch(UserSearch us, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = null;

        // Super help desk users search over a SYSTEM_USER connection, so results are not limited
        // by their own scope. The result list still receives the real clientUser.
        if (null != clientUser.getAdministrativeUser() && clientUser.getAdministrativeUser().isSuperHelpDesk()) {
            connection = sqlFactory.getSQLConnection(ClientUser.SYSTEM_USER);
        }
        else {
            connection = sqlFactory.getSQLConnection(clientUser);
        }

        SQLSearchResults rs = null;

        try {
            rs = connection.searchUsers(us);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        return new SQLUserSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Performs an AdministrativeUserSearch and return a list of the objects found.
     *
     * @param us The AdministrativeUserSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of AdministrativeUser objects found by the search.
     */
    public List performAdministrativeUserSearch(AdministrativeUserSearch us, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = null;

        // As in the user search, a client user without an administrative user takes its own connection.
        if (null != clientUser.getAdministrativeUser() && clientUser.getAdministrativeUser().isSuperHelpDesk()) {
            connection = sqlFactory.getSQLConnection(ClientUser.SYSTEM_USER);
        }
        else {
            connection = sqlFactory.getSQLConnection(clientUser);
        }

        SQLSearchResults rs = null;

        try {
            rs = connection.searchAdminUsers(us);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        // The connection may belong to SYSTEM_USER while the list is built for clientUser. Either
        // way the list takes ownership of it.
        return new SQLAdminUserSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Performs a UserPropDefSearch and return a list of the objects found.
     *
     * @param upds The UserPropDefSearch to perform.
     * @param clientUser The ClientUser performing the search.  NOT THE USER TO BE SEARCHED FOR!
     * @returns A list of PropertyDefinition objects found by the search.
     */
    public List performUserPropDefSearch(UserPropDefSearch upds, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);

        SQLSearchResults rs = null;

        try {
            rs = connection.searchPropDefinitions(upds);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }
        //  object will free the connection for the rs
        return new SQLPropDefSearchResultList(sqlFactory, connection, rs, clientUser);
    }
}
