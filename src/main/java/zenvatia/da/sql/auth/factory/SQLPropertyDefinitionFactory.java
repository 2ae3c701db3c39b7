package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLPropertyDefinition;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 *
 * This class is a factory for creation of Java objects for
 * SQLPropertyDefinition entries.
 * <P>
 */

public class SQLPropertyDefinitionFactory implements PropertyDefinitionFactory {

    private SQLFactory sqlFactory = null;

    public SQLPropertyDefinitionFactory (SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Get a property definition based on its given unique identifier.
     *
     * @param uid The unique identifier for that property definition
     * entry in the data store.
     * @return An Entry with expanded attributes for the given id.
     * @throws NoSuchEntryException Thrown if there is no such entry
     * by that unique id.
     * @throws DataStoreException Thrown when there is some error
     * with the data store interface.
     */

    public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // Identifiers from other stores are rejected before a connection is opened.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException
                ("PropertyDefinition UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        HashMap query = new HashMap(2);
        query.put("ID", uid);
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            SQLEntry entry =
                connection.get(UniqueIdentifier.PROPERTY_DEFINITION,
                               query);
            return new SQLPropertyDefinition(sqlFactory,
                                             connection,
                                             entry);
        } finally {
            connection.free();
        }
    }

    public PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass,
                                                          String name)
        throws DataStoreException, NoSuchEntryException {

        // The name is compared without regard to case. Any name other than USER or GROUP falls
        // through to the default of USER.
        String entity =
            EntityClass.getEntityClassName(entityClass);

        int entityType =
            UniqueIdentifier.USER;
    
        if (entity.equalsIgnoreCase("USER")) {
            entityType =
                UniqueIdentifier.USER;
        } else if (entity.equalsIgnoreCase("GROUP")) {
            entityType = 
                UniqueIdentifier.GROUP;
        }

        // The connection is opened only after the class id is chosen, and it is freed in the
        // finally block below.
        SQLConnection connection =
            sqlFactory.getSQLConnection();
        try {
            SQLEntry entry =
                connection.getPropertyDefinitionByName(entityType, name);
            return new SQLPropertyDefinition(sqlFactory,
                                             connection,
                                             entry);
        } finally {
            connection.free();
        }
    }


    public List getPropertyDefinitions(EntityClass entityClass)
        throws DataStoreException, NoSuchEntryException {
        // GROUP is rejected here, before a connection is opened.
        if (entityClass == EntityClass.GROUP) {
            // Can't have properties for groups.
            throw new NoSuchEntryException("Properties for groups not implemented.");
        }

        LinkedList propList = null;

        SQLSearchResults results = null;
        SQLEntry entry = null;
        propList = new LinkedList(); 
        SQLConnection connection = sqlFactory.getSQLConnection();
        // Any entity class other than USER or GROUP keeps the default of USER.
        int entityType = UniqueIdentifier.USER;
        try {
            if (entityClass == EntityClass.USER) {
                entityType = UniqueIdentifier.USER;
            }
            else if (entityClass == EntityClass.GROUP) {
                entityType = UniqueIdentifier.GROUP;
            }
            results =
                connection.getPropertyDefinitions(entityType,null);
            while (results.hasNext()){
                entry = results.next();
                propList.add(new SQLPropertyDefinition(sqlFactory,
                                                    connection,
                                                    entry));
            }
        } finally {
            // The search results are abandoned before the connection is freed, even when building
            // an entry throws.
            if (null != results) results.abandon();
            connection.free();
        }
        
        // An empty result throws instead of returning an empty list.
        if(propList.size() < 1){
            throw new NoSuchEntryException("No user properties defined.");
        }

        return propList;        
    }

    /**
     * Unlike getPropertyDefinitions(), this method returns an empty list instead of throwing when
     * the resource has no definitions.
     */
    public List getPropertyDefinitionsForResource(String url)
        throws DataStoreException, NoSuchEntryException {
        LinkedList propList = new LinkedList();
        SQLSearchResults rs = null;
        SQLEntry entry = null;
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
                rs = connection.getPropertyDefinitionByURI(url,null);
                while (rs.hasNext()){
                        entry = rs.next();
                        propList.add(new SQLPropertyDefinition(sqlFactory,
                                                            connection,
                                                            entry));
                }
        } finally {
            // The search results are abandoned before the connection is freed.
            if (null != rs) rs.abandon();
            connection.free();
        }
        return propList;
    }
}
