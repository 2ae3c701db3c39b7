package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.factory.EntityFactory;
import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLGroup;
import zenvatia.da.sql.admin.util.SQLGroupSearchResultList;
import zenvatia.da.sql.admin.util.SQLUserSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * The implementation of the GroupFactory
 * interface for the SQL Data Store.
 *
 */
public class SQLGroupFactory implements GroupFactory
{
    /**
     * The SQLFactory used by this GroupFactory
     */
    private SQLFactory sqlFactory = null;

    /**
     * Constructor.
     * 
     * @param factory
     */
    public SQLGroupFactory(SQLFactory factory) {
        sqlFactory = factory;
    }
    
    
    /**
     * Creates a group in the specified administrative
     * group.
     *
     * @param adminGroup     Administrative group, or parent, to create
     *                       the group in.
     * @param groupName      Desired name for the new group.
     * @return Group         Group object just created.
     * @throws zenvatia.da.exception.DataStoreException
     * @throws zenvatia.da.exception.DuplicateEntryException
     * @see Group
     */
    public Group createGroup(AdministrativeGroup adminGroup, String groupName) 
                                    throws DataStoreException, DuplicateEntryException {
        // Group names must be unique. Both an existing name and a name matching several entries
        // stop creation before a sequence value is used.
        if (doesGroupExist(sqlFactory, groupName)) {
            throw new DuplicateEntryException("Group \"" + groupName + "\" already exists.");
        }

        // GROUP is the identifier class this factory also uses when reading groups back by
        // identifier.
        UniqueIdentifier uid = sqlFactory.createUniqueIdentifier(UniqueIdentifier.GROUP);
        
        return new SQLGroup(sqlFactory, adminGroup, groupName, uid);
    }

    /**
     * Retrieves a group using the passed UniqueIdentifier.
     *
     * @param uid    UniqueIdentifier of the group to be retrieved.
     * @return SQLGroup  Group referenced by the UniqueIdentifier.
     * @throws zenvatia.da.exception.DataStoreException
     * @throws zenvatia.da.exception.NoSuchEntryException
     *
     */
    public Group getGroupByUniqueIdentifier(UniqueIdentifier uid)
                    throws DataStoreException, NoSuchEntryException {
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("Group UniqueIdentifier not of type SQLUniqueIdentifier");
        }

        HashMap searchTerms = new HashMap();
        searchTerms.put("ID", uid);
        
        SQLConnection connection = sqlFactory.getSQLConnection();
        
        try {    
            SQLEntry entry = connection.get(UniqueIdentifier.GROUP, searchTerms);
            return  new SQLGroup(sqlFactory, entry);
        } finally {
            // The return expression is evaluated before finally runs, so the SQLGroup is built
            // while the connection is still open.
            connection.free();
        }
    }
    
    /**
     * Obtain a Group using it's name.
     *
     * @param sqlFactory
     * @param connection Connection to the Data Store.
     * @param groupName    Group entry name.
     * @return SQLEntry containing DataStore group entry info.
     * @exception zenvatia.da.exception.DataStoreException
     */
    protected static SQLEntry searchForGroupByName(SQLFactory sqlFactory,
            SQLConnection connection, String groupName)
                    throws DataStoreException, MultipleResultsException, NoSuchEntryException {
        HashMap searchTerms = new HashMap();
        searchTerms.put("NAME", groupName);
                
        // Matches on NAME within class GROUP. The connection belongs to the caller, which must free
        // it.
        return connection.get(UniqueIdentifier.GROUP, searchTerms);
    }
    
    /**
     * Retrieves a group using the passed group name.
     *
     * @param groupName    Name of the Group to be retrieved.
     * @return SQLGroup        Group retrieved using the group name.
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     */
    public Group getGroupByName(String groupName) throws DataStoreException, 
                                NoSuchEntryException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        
        try {   
            SQLEntry sqlEntry = searchForGroupByName(sqlFactory, connection, groupName);
            return new SQLGroup(sqlFactory, sqlEntry);
        } catch (MultipleResultsException mre) {
            // Several entries with one name are reported as DataStoreException, since this method
            // does not declare MultipleResultsException.
            throw new DataStoreException("The Group named \"" + groupName + "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }
    
    /**
     * Verifies that a passed group name exists.
     * 
     * @param sqlFactory
     * @param groupName  Group name to be verified.
     * @return boolean  True = group exists, False = group does not exist.
     * @throws zenvatia.da.exception.DataStoreException
     */
    public static boolean doesGroupExist(SQLFactory sqlFactory, String groupName)
                                        throws DataStoreException {
        SQLConnection connection = sqlFactory.getSQLConnection();
        
        try {
            // Existence is decided only by whether the lookup throws NoSuchEntryException. The
            // returned entry is discarded.
            searchForGroupByName(sqlFactory, connection, groupName); 
            return true;
        } catch (MultipleResultsException mre) {
            // More than one match is reported as an error, not as "exists".
            throw new DataStoreException("The Group named \"" + groupName + "\" represents multiple entries.");
        } catch (NoSuchEntryException nsee) {
            // no entry, so it doesnot exist
        } finally {
            connection.free();
        }
        return false;
    }
    
    /**
     * Gets all Entities of a group.
     * 
     * @param group       Group to get entities from.
     * @param entityClass        The class of entity to search
     * @param clientUser         The user making this request.
     * @return List    Entities of the group.
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     * @see Entity
     */
    public List getEntitiesForGroup(Group group, EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        SQLSearchResults srs = null;
        // the group must come from the SQL store
        if (!(group instanceof SQLGroup)) {
            throw new DataStoreException("Group must be an instance of SQLGroup.");
        }
        int uidClass = UniqueIdentifier.USER;
        if (entityClass == EntityClass.GROUP) {
            uidClass = UniqueIdentifier.GROUP;
        } else if (entityClass == EntityClass.USER) {
            uidClass = UniqueIdentifier.USER;
        } else {
            throw new DataStoreException("Entity must be of either Group or User type.");
        }

        SQLUniqueIdentifier uid = (SQLUniqueIdentifier)group.getUniqueIdentifier();
        
        // Uses the caller's connection for both classes. Unlike getEntitiesForAdministrativeGroup,
        // a super help desk user is not switched to the system user here.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        boolean found = false;
        
        try {
            srs = connection.getEntitiesForGroup(uidClass, uid, clientUser.getSortControl());
           
            // An empty member list throws instead of returning an empty list.
            if (!srs.hasNext()) {
                throw new NoSuchEntryException("There are no members");
            }
            found = true;
        } finally  {
            // On success the connection goes, with srs, to the returned list.
            if (!found) {
                connection.free();
            }
        }
        List entityList = null;
        if (entityClass == EntityClass.GROUP) {
            entityList = new SQLGroupSearchResultList(sqlFactory, connection, srs, clientUser);
        } else {
            entityList = new SQLUserSearchResultList(sqlFactory, connection, srs, clientUser);
        }
        return entityList;
    }

    /**
     * Obtain groups of an Entity.
     *
     * @param entity  Entity used to find groups.
     * @param clientUser       The user making this request.
     * @return List groups of an SQL entity.
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     */
    public List getGroupsForEntity(Entity entity, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier uid = (SQLUniqueIdentifier)entity.getUniqueIdentifier();

        SQLSearchResults srs = null;
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        try {
            // The connection is freed here only if the search fails. On success it goes, with srs,
            // to the returned list.
            srs = connection.getGroupsForEntity(uid, clientUser.getSortControl());
        } catch (DataStoreException dse) {
            connection.free();
            throw dse;
        }
            
        // Unlike getEntitiesForGroup, an empty result is not rejected here.
        return new SQLGroupSearchResultList(sqlFactory, connection, srs, clientUser);
    }

    /**
     * Obtain SQL groups of an Administrative Group.
     * 
     * @param administrativeGroup      AdministrativeGroup used to find groups.
     * @param clientUser       The user making this request.
     * @return List groups of an SQL administrative group.
     *
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     * @see AdministrativeGroup
     */
    public List getGroupsForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        EntityFactory entityFactory = sqlFactory.getEntityFactory();
        // The cast relies on createFactories installing an unwrapped SQLEntityFactory as the
        // entity factory.
        return ((SQLEntityFactory)entityFactory).getEntitiesForAdministrativeGroup(administrativeGroup, EntityClass.GROUP, clientUser);
    }
    
    
    /**
     * Gets all defined Groups.
     * 
     * @param clientUser       The user making this request.
     * @return List  Group objects for the groups in the data store.
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.NoSuchEntryException
     */
    public List getGroups(ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
        EntityFactory entityFactory = sqlFactory.getEntityFactory();
        // Throws NoSuchEntryException when there are no groups. The system user and super users
        // get a list backed by open search results.
        return ((SQLEntityFactory)entityFactory).getEntities(EntityClass.GROUP, clientUser);
    }
}
