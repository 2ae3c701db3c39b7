package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLFunctionResource;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 *
 * This class is a factory for creation of Java objects for
 * SQLFunctionResource entries.
 * <P>
 */

public class SQLFunctionResourceFactory implements FunctionResourceFactory {

    private SQLFactory sqlFactory = null;

    public SQLFunctionResourceFactory(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Get a function resource based on its given unique identifier.
     *
     * @param uid The unique identifier for that function resource
     * entry in the data store.
     * @return An Entry with expanded attributes for the given id.
     * @throws NoSuchEntryException Thrown if there is no such entry
     * by that unique id.
     * @throws DataStoreException Thrown when there is some error
     * with the data store interface.
     */

    public FunctionResource getFunctionResourceByUniqueIdentifier(UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // Identifiers from other stores are rejected before a connection is opened, so nothing
        // needs freeing on this path.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException
                ("FunctionResource UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        HashMap query = new HashMap(2);
        query.put("ID", uid);
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            // Every lookup in this factory passes the same class id APPLICATION_FUNCTION to the
            // connection.
            SQLEntry entry =
                connection.get(UniqueIdentifier.APPLICATION_FUNCTION,
                               query);
            return new SQLFunctionResource(sqlFactory,
                                           connection,
                                           entry);
        } finally {
            // The connection is freed even when get() throws NoSuchEntryException.
            connection.free();
        }
    }

    public FunctionResource getFunctionResourceByName(ResourceGroup resourceGroup,
                                                      String functionName)
        throws DataStoreException, NoSuchEntryException{
        // This cast has no instanceof check, so an identifier from another store raises
        // ClassCastException here instead of InvalidStoreTypeException.
        SQLUniqueIdentifier rgID =
            (SQLUniqueIdentifier) resourceGroup.getUniqueIdentifier();

        HashMap query = new HashMap(4);
        // The query matches on both the parent resource group and the function name.
        query.put("APP_ID", rgID);
        query.put("NAME", functionName);
        SQLConnection connection =
            sqlFactory.getSQLConnection();

        try {
            SQLEntry entry =
                connection.get(UniqueIdentifier.APPLICATION_FUNCTION, query);
            // This constructor also receives the resource group the caller already holds.
            return new SQLFunctionResource(sqlFactory, 
                                           connection, 
                                           entry,
                                           resourceGroup);
        } finally {
            connection.free();
        }
                           
    }

    public List getFunctionResourcesForResourceGroup(ResourceGroup resourceGroup)
        throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier resourceGroupId =
            (SQLUniqueIdentifier) resourceGroup.getUniqueIdentifier();

        HashMap query = new HashMap(2);
        query.put("APP_ID", resourceGroupId);
        // Results are converted eagerly while the connection is open, and the list is filled
        // before the connection is freed.
        LinkedList nonDeferredList = new LinkedList();
        SQLSearchResults results = null;

        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            results =
                connection.search(UniqueIdentifier.APPLICATION_FUNCTION, query);
            while (results.hasNext()) {
                SQLEntry entry =
                    results.next();
                nonDeferredList.add(new SQLFunctionResource(sqlFactory,
                                                            connection,
                                                            entry));
            }
        } finally {
            // The search results are abandoned before the connection is freed.
            if (null != results) results.abandon();
            connection.free();
        }

        // If the size is below 1, the group may
        // not exist.

        if (nonDeferredList.size() < 1){
            // An empty result throws instead of returning an empty list. Callers cannot tell a
            // missing group apart from a group with no function resources.
            throw new NoSuchEntryException
                ("There are no function resources for the given resource group '"
                 + resourceGroup.getName()
                 + "' ("
                 + resourceGroup.getUniqueIdentifier()
                 + ")");
        }

        return nonDeferredList;
    }


}
