/*
 * Looks up resource groups stored under the APPLICATION class id and turns each SQLEntry into a
 * SQLResourceGroup. Single lookups open a connection from the shared SQLFactory and free it in a
 * finally block once the object is built. The list lookup instead hands its open connection and
 * search results to a deferred-load list that converts entries to SQLResourceGroup objects.
 */
package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLResourceGroup;
import zenvatia.da.sql.auth.util.SQLSearchDeferredLoadList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 *
 * This class is a factory for creation of Java objects for
 * SQLResourceGroup entries.
 * <P>
 */

public class SQLResourceGroupFactory implements ResourceGroupFactory {

    /**
     * Provides connections and is passed to every SQLResourceGroup built here.
     */
    private SQLFactory sqlFactory = null;

    public SQLResourceGroupFactory(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Get a resourceGroup based on its given unique identifier.
     *
     * @param uid The unique identifier for that resourceGroup
     * entry in the data store.
     * @return An Entry with expanded attributes for the given id.
     * @throws NoSuchEntryException Thrown if there is no such entry
     * by that unique id.
     * @throws DataStoreException Thrown when there is some error
     * with the data store interface.
     */

    public ResourceGroup getResourceGroupByUniqueIdentifier(UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // Identifiers from another store type are rejected before a connection is opened.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException
                ("ResourceGroup UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        HashMap query = new HashMap(2);
        query.put("ID", uid);
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            // The uid is matched against the ID column under class id APPLICATION. An unmatched id
            // surfaces as NoSuchEntryException from the connection.
            SQLEntry entry =
                connection.get(UniqueIdentifier.APPLICATION,
                               query);
            return new SQLResourceGroup(sqlFactory,
                                        connection,
                                        entry);
        } finally {
            connection.free();
        }
    }

    public ResourceGroup getResourceGroupByName(String name)
        throws DataStoreException, NoSuchEntryException{

        // The lookup is by name alone, with no parent or class restriction beyond class id
        // APPLICATION.
        HashMap query = new HashMap(2);
        query.put("NAME", name);
        SQLConnection connection =
            sqlFactory.getSQLConnection();

        try {
            SQLEntry entry =
                connection.get(UniqueIdentifier.APPLICATION, query);
            return new SQLResourceGroup(sqlFactory, connection, entry);
        } finally {
            connection.free();
        }
        
    }

    public ResourceGroup getResourceGroupForResource(Resource resource)
        throws DataStoreException, NoSuchEntryException {
        // Unlike the identifier lookup above, there is no explicit type check: a resource whose
        // identifier is not a SQLUniqueIdentifier fails this cast with ClassCastException before
        // any connection is opened.
        SQLUniqueIdentifier resourceId =
            (SQLUniqueIdentifier) resource.getUniqueIdentifier();
        SQLConnection connection =
            sqlFactory.getSQLConnection();

        try {
            // The connection resolves the parent group from the resource's id; no query map is
            // built here.
            SQLEntry entry =
                connection.getParentResourceGroup(resourceId);
            return new SQLResourceGroup(sqlFactory,
                                        connection,
                                        entry);
        } finally {
            connection.free();
        }
    }

    public List getResourceGroups()
        throws DataStoreException, NoSuchEntryException {
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        SQLSearchResults results =
            null;
        // If the search fails, no list will hold the connection, so it is freed here before the
        // exception is rethrown.
        try {
            results =
                connection.getApps(null);
        } catch (DataStoreException e) {
            connection.free();
            throw e;
        }
        // Declared locally so that each entry becomes a SQLResourceGroup built with this factory's
        // SQLFactory and the connection stored by the superclass.
        class ResourceGroupDeferredLoadList
            extends SQLSearchDeferredLoadList
        {
            public ResourceGroupDeferredLoadList(SQLFactory sqlFactory,
                                                 SQLConnection connection,
                                                 SQLSearchResults results)
                throws DataStoreException, NoSuchEntryException {
                super(sqlFactory, connection, results);
            }
            protected Object sqlEntryToObject(SQLEntry entry)
                throws DataStoreException, NoSuchEntryException {
                return new SQLResourceGroup(sqlFactory,
                                            this.connection,
                                            entry);
            }
        }
        // On success the connection is not freed in this method; it is passed, together with the
        // open results, to the returned list.
        return new ResourceGroupDeferredLoadList(sqlFactory, connection, results);
    }


}
