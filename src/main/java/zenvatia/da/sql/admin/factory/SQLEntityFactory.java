package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.factory.EntityFactory;
import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeUser;
import zenvatia.da.sql.admin.SQLEntity;
import zenvatia.da.sql.admin.SQLGroup;
import zenvatia.da.sql.admin.SQLUser;
import zenvatia.da.sql.admin.util.SQLGroupSearchResultList;
import zenvatia.da.sql.admin.util.SQLUserSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * Implementation of the EntityFactory interface.  This class
 * is responsible for creating Entity objects.
 *
 */
public class SQLEntityFactory implements EntityFactory
{
    private static final String NO_OWNED_MEMBERS = "There are no owned members.";

    private SQLFactory sqlFactory = null;

    /**
     * Constructor.
     * 
     * @param factory
     * @throws zenvatia.da.exception.DataStoreException
     */
    public SQLEntityFactory(SQLFactory factory) throws DataStoreException
    {
        sqlFactory = factory;
    }
    
    /**
     * Get an entity based on it's UniqueIdentifier.  The entry is
     * looked up as a generic entity and then wrapped as a user,
     * administrative user or group depending on its object class.
     *
     * @param uid      UniqueIdentifier to get an entity for.
     * @return Entity
     * @throws zenvatia.da.exception.DataStoreException
     * @throws zenvatia.da.exception.NoSuchEntryException
     */
    public Entity getEntityByUID(SQLUniqueIdentifier uid) throws DataStoreException, NoSuchEntryException
    {
        // Only class identifiers USER, GROUP, ENTITY and ADMINISTRATIVE_USER are accepted. Any
        // other is rejected before a connection is opened, so it costs no database round trip.
        if ((uid.getObjectClassIdentifier() != UniqueIdentifier.USER) &&
            (uid.getObjectClassIdentifier() != UniqueIdentifier.GROUP) &&
            (uid.getObjectClassIdentifier() != UniqueIdentifier.ENTITY) &&
            (uid.getObjectClassIdentifier() != UniqueIdentifier.ADMINISTRATIVE_USER)) { // user, group, entity, or administrative user

            throw new NoSuchEntryException("Can either be of type Entity, Group or User.");
        }
        
        SQLEntry sqlEntry = null;

        HashMap searchTerms = new HashMap();
        // The no-argument connection acts as ClientUser.SYSTEM_USER (see
        // SQLFactory.getSQLConnection), so this lookup is not narrowed to any client's view.
        SQLConnection connection = sqlFactory.getSQLConnection();
        
        try {
            searchTerms.put("ID", uid);
            // The lookup always queries class ENTITY, whatever class the identifier carries, so one
            // query finds users, groups and administrative users alike. The class stored on the
            // returned entry decides the wrapper below, not the class passed in.
            sqlEntry = connection.get(UniqueIdentifier.ENTITY, searchTerms);
        } finally {
            // Freed in finally so the connection is returned even when get throws
            // NoSuchEntryException.
            connection.free();
        }
        SQLUniqueIdentifier sqlUID = sqlEntry.getUniqueIdentifier();

        // return accordingly.. entries are already valid since we just queried for them
        if (sqlUID.getObjectClassIdentifier() == UniqueIdentifier.USER) {
            return new SQLUser(sqlFactory, sqlEntry);
        } else if (sqlUID.getObjectClassIdentifier() == UniqueIdentifier.ADMINISTRATIVE_USER) {
            return new SQLAdministrativeUser(sqlFactory, sqlEntry);
        } else {
            // Every stored class other than USER and ADMINISTRATIVE_USER is wrapped as a group,
            // including an entry whose stored class is ENTITY.
            return new SQLGroup(sqlFactory, sqlEntry);
        }
    }

    /**
     * Retrieves an entity using the passed entity's UniqueIdentifier.
     *
     * @param uid UniqueIdentifier of the Entity to be retrieved.
     * @return Entity object of type Group or User to be retrieved.
     * @exception DataStoreException   Indicates internal problems while
     *                                 storing request.
     * @exception NoSuchEntryException Indicates entry does not exist.
     *
     */
    public Entity getEntityByUniqueIdentifier(UniqueIdentifier uid)
            throws DataStoreException, NoSuchEntryException {
        // getEntityByUID needs the SQL-specific identifier, so identifiers of other stores raise
        // InvalidStoreTypeException here.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("Entity UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        
        Entity entity = null;
        
        // Classes GROUP and USER go through the group and user factories. Every other accepted
        // class falls through to the generic lookup.
        if (uid.getObjectClassIdentifier() == UniqueIdentifier.GROUP) {
            GroupFactory groupFactory = sqlFactory.getGroupFactory();
            entity = groupFactory.getGroupByUniqueIdentifier(uid);
        } else if (uid.getObjectClassIdentifier() == UniqueIdentifier.USER) {
            UserFactory userFactory = sqlFactory.getUserFactory();
            entity = userFactory.getUserByUniqueIdentifier(uid);
        } else {
            entity = getEntityByUID((SQLUniqueIdentifier)uid);
        }
        return entity;
    }

    /**
     * Gets the properties of an entity.
     *
     * @param entity    Entity to get properties for.
     * @param clientUser  User sending the request.
     * @return Map  Contains an entry for property results
     *              keyed by property name and value 
     *              as a tree structure (for nested properties)
     *              or a List of objects.
     * @throws zenvatia.da.exception.DataStoreException
     */
    public Map getPropertiesForEntity(Entity entity, ClientUser clientUser) throws DataStoreException {

        // get all properties through entity
        return SQLEntity.getProperties(sqlFactory, entity, entity.getEntityClass(), clientUser);
    }

    /**
     * Gets the owned entities of a AdministrativeGroup.
     *
     * @param administrativeGroup      AdministrativeGroup to get entities from.
     * @param entityClass       The class of entitly to search
     * @param clientUser            User sending the request.
     * @return List                SQLEntities that are owned by the AdministrativeGroup.
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     * @see Entity
     * @see zenvatia.da.admin.AdministrativeGroup
     */
    public List getEntitiesForAdministrativeGroup(AdministrativeGroup administrativeGroup, EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        LinkedList entityList = new LinkedList();
        SQLUniqueIdentifier agUID = (SQLUniqueIdentifier)administrativeGroup.getUniqueIdentifier();
        // This default is overwritten below. Any class other than GROUP or USER throws, so
        // uidClass is always GROUP or USER after this block.
        int uidClass = UniqueIdentifier.USER;
        if (entityClass == EntityClass.GROUP) {
            uidClass = UniqueIdentifier.GROUP;
        } else if (entityClass == EntityClass.USER) {
            uidClass = UniqueIdentifier.USER;
        } else {
            throw new DataStoreException("Entity must be of either Group or User type.");
        }

        SQLConnection connection = null;
        // A super help desk administrator listing users searches as the system user, so the result
        // is not limited to that administrator's own connection. Group listings always use the
        // caller's connection.
        if (entityClass == EntityClass.USER &&
            clientUser.getAdministrativeUser() != null &&
            clientUser.getAdministrativeUser().isSuperHelpDesk()) {
            connection = sqlFactory.getSQLConnection(ClientUser.SYSTEM_USER);
        } else {
            connection = sqlFactory.getSQLConnection(clientUser);
        }

        SQLSearchResults srs = null;
        try {
            srs = connection.getForAdminGroup(uidClass, agUID, clientUser.getSortControl());
            // An empty result throws instead of returning an empty list. Callers must treat
            // NoSuchEntryException as "no owned members".
            if (!srs.hasNext()) {
                throw new NoSuchEntryException(NO_OWNED_MEMBERS);
            }
   
            while (srs.hasNext()) {
                SQLEntry entry = srs.next();
                entityList.add(entry);
            }
        } finally {
            // srs is still null if getForAdminGroup throws, so results are abandoned only if they
            // exist. The connection is freed on every path.
            if (null != srs) {
                srs.abandon();
            }
            connection.free();
        }
        if (entityList.size() < 1) {
            throw new NoSuchEntryException(NO_OWNED_MEMBERS);
        }
       
        // replace each entry in place with its entity
        ListIterator itty = entityList.listIterator();
        Entity entity = null;
        while (itty.hasNext()) {
            if (uidClass == UniqueIdentifier.GROUP) {
                entity = new SQLGroup(sqlFactory, (SQLEntry)itty.next());
            } else if (uidClass == UniqueIdentifier.USER) {
                entity = new SQLUser(sqlFactory, (SQLEntry)itty.next());
            }
            // Every entity built here is tied to the requesting client user.
            entity.setClientUser(clientUser);
            // set replaces the SQLEntry just returned by next(), so the list keeps the search
            // order (the caller's sort control) but now holds Entity objects.
            itty.set(entity);
        }
        return entityList;
    }
    
    
    /**
     * Lists all groups or all users for clientUser, and throws NoSuchEntryException when there are
     * none. The system user and super users get a list backed by the open search results, which
     * keeps the connection. All other users get a fully built list of entities.
     */
    public List getEntities(EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        
        // Checked before a connection is opened, so an unsupported class leaves nothing to free.
        if (entityClass != EntityClass.GROUP && entityClass != EntityClass.USER) {
            throw new DataStoreException("Entity must be of either Group or User type.");
        }

        List entityList = new LinkedList();

        SQLSearchResults srs = null;
        SQLConnection connection = null;
        if (entityClass == EntityClass.USER &&
            clientUser.getAdministrativeUser() != null &&
            clientUser.getAdministrativeUser().isSuperHelpDesk()) {
            connection = sqlFactory.getSQLConnection(ClientUser.SYSTEM_USER);
        } else {
            connection = sqlFactory.getSQLConnection(clientUser);
        }
        // cleanup becomes false only when the open results and connection are handed to a search
        // result list. Every other exit, including exceptions, abandons the results and frees the
        // connection in finally.
        boolean cleanup = true;

        try {
            if (entityClass == EntityClass.GROUP) {
                srs = connection.getGroups(clientUser.getSortControl());
            } else if (entityClass == EntityClass.USER) {
                srs = connection.getUsers(clientUser.getSortControl());
            } else {
                throw new DataStoreException("Entity must be of either Group or User type.");
            }

            if (!srs.hasNext()) {
                throw new NoSuchEntryException(NO_OWNED_MEMBERS);
            }

            // users that are neither the system user nor a super user get
            //  a copied list; the others get a list backed by the open search results
            if (!clientUser.isSystemUser() &&
                (clientUser.getAdministrativeUser() == null ||
                 !clientUser.getAdministrativeUser().isSuperUser())) {
                while (srs.hasNext()) {
                    SQLEntry entry = srs.next();
                    entityList.add(entry);
                }
                if (entityList.size() < 1) {
                    throw new NoSuchEntryException(NO_OWNED_MEMBERS);
                }
            } else {
                cleanup = false;  // prevent cleanup on our exit
                if (entityClass == EntityClass.GROUP) {
                    // From here the returned list holds the connection and srs. Freeing them in
                    // finally would leave the list reading from a released connection.
                    return new SQLGroupSearchResultList(sqlFactory, connection, srs, clientUser);
                } else if (entityClass == EntityClass.USER) {
                    return new SQLUserSearchResultList(sqlFactory, connection, srs, clientUser);
                }
            }
        } catch (DataStoreException dse) {
            // Rethrown unchanged. NoSuchEntryException also passes through the finally block on
            // its way out.
            throw dse;
        } finally {
            if (cleanup) {
                if (null != srs) {
                    srs.abandon();
                }
                connection.free();
            }
        }

        // only restricted users pass through here
        ListIterator itty = entityList.listIterator();
        Entity entity = null;
        while (itty.hasNext()) {
            if (entityClass == EntityClass.GROUP) {
                entity = new SQLGroup(sqlFactory, (SQLEntry)itty.next());
            } else if (entityClass == EntityClass.USER) {
                entity = new SQLUser(sqlFactory, (SQLEntry)itty.next());
            }
            entity.setClientUser(clientUser);
            itty.set(entity);
        }
        return entityList;
    }
}
