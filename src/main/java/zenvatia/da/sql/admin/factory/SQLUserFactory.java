package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.User;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLUser;
import zenvatia.da.sql.admin.util.SQLUserSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

public class SQLUserFactory
    implements UserFactory
{
    private SQLFactory sqlFactory = null;

    /**
     * Creates an User factory.
     */
    public SQLUserFactory(SQLFactory sqlFactory)
    {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Creates a new User.
     *
     * @param adminGroup The AdminGroup of the AdminRole that owns the User.
     * @param name The name of the User.
     * @returns The new User object, but the object has not been written to the repository.
     */
    public User createUser(AdministrativeGroup adminGroup, String name)
        throws DataStoreException, DuplicateEntryException
    {
        // doesUserExist opens and frees its own connection. A duplicate name is rejected before
        // any identifier is created.
        if (doesUserExist(sqlFactory, name))
            throw new DuplicateEntryException("User \"" + name + "\" already exists.");

        if (Debug.isActive())
            Debug.println("SQLUserFactory.createUser: " + name);

        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.USER);
        // The user is built in memory only. Nothing is written to the repository.
        return new SQLUser(sqlFactory, adminGroup, name, id);
    }

    /**
     * Retrieves an existing User.
     *
     * @param id A SQLUniqueIdentifier identifying a User.
     * @returns A User represented by the identifier.
     */
    public User getUserByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        if (null == id || !(id instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("User UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        HashMap query = new HashMap();
        query.put("ID", id);

        SQLEntry entry;
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // The connection is freed before SQLUser is built, so the user is built from the entry
            // alone.
            entry = connection.get(UniqueIdentifier.USER, query);
        } finally {
            connection.free();
        }

        return new SQLUser(sqlFactory, entry);
    }

    /**
     * Searches for the User name in the specified database.
     *
     * @param name The name of the User to search for in the specified database.
     * @returns The entry of the User with the specified name.
     */
    protected static SQLEntry searchForUserByName(SQLFactory sqlFactory, SQLConnection connection, String name)
        throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        HashMap query = new HashMap();
        query.put("NAME", name);
        // A name matching more than one entry raises MultipleResultsException, and no match raises
        // NoSuchEntryException. Each caller decides how to treat them.
        return connection.get(UniqueIdentifier.USER, query);
    }

    /**
     * Retrieves an existing User.
     *
     * @param name The name of the User.
     * @returns A User represented by the qualified name.
     */
    public User getUserByName(String name)
        throws DataStoreException, NoSuchEntryException
    {
        SQLEntry entry;
        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            entry = searchForUserByName(sqlFactory, connection, name);
        } catch (MultipleResultsException mre) {
            // Duplicate names are treated as a store error rather than returning one of the
            // matches.
            throw new DataStoreException("The User named \"" + name + "\" represents multiple entries.");
        } finally {
            connection.free();
        }
        return new SQLUser(sqlFactory, entry);
    }

    /**
     * Determines if the database already contains a User with the specified name.
     *
     * @param name The name of the User to look for.
     * @returns true if the specified User already exists in the database.
     */
    public static boolean doesUserExist(SQLFactory sqlFactory, String name)
        throws DataStoreException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            try {
                // Any match means the user exists. More than one match becomes a
                // DataStoreException, not true.
                searchForUserByName(sqlFactory, connection, name);
                return true;
            } catch (MultipleResultsException mre) {
                throw new DataStoreException("The User named \"" + name + "\" represents multiple entries.");
            } catch (NoSuchEntryException nse) {
            }
            // Only NoSuchEntryException leads here, so false means no entry has this name.
            return false;
        } finally {
            connection.free();
        }
    }

    /**
     * Retrieves an existing User.
     *
     * @param dn The certificate Distinguished Name for the User.
     * @returns A User represented by the specified Distinguished Name.
     */
    public User getUserByCertDN(String dn) throws DataStoreException, NoSuchEntryException
    {
        SQLEntry entry;
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            HashMap query = new HashMap();
            query.put("DN", dn);
            // Unlike name lookups, a DN matching more than one entry is not turned into a
            // DataStoreException here.
            entry = connection.get(UniqueIdentifier.USER, query);
        } finally {
            connection.free();
        }
        return new SQLUser(sqlFactory, entry);
    }

    /**
     * Retrieves all Users which are forced to have the specified Group.
     *
     * @param group The Group that we want to retrieve Users for.
     * @returns A list of User objects which are forced to have the specified Group.
     */
    public List getUsersForGroup(Group group, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return
            sqlFactory.getGroupFactory().getEntitiesForGroup
                (group, EntityClass.USER, clientUser);
    }

    /**
     * Retrieves all Groups for the specified User.
     *
     * @param user The User that we want to retrieve Groups for.
     * @returns A list of Group objects for the specified User.
     */
    public List getGroupsForUser(User user, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return sqlFactory.getGroupFactory().getGroupsForEntity(user, clientUser);
    }

    /**
     * Retrieves all Users for a specified AdministrativeGroup.
     *
     * @param administrativeGroup The AdministrativeGroup that we want to retrieve
     * Users for.
     * @returns A list of User objects for the specified AdministrativeGroup.
     */
    public List getUsersForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return
            ((SQLEntityFactory) sqlFactory.getEntityFactory()).getEntitiesForAdministrativeGroup
                (administrativeGroup, EntityClass.USER, clientUser);
    }

    /**
     * Retrieves all Users for a specified AdministrativeRole.
     *
     * @param adminRole The AdministrativeRole that we want to retrieve
     * Users for.
     * @returns A list of User objects for the specified AdministrativeRole.
     */
    public List getUsersForAdministrativeRole(AdministrativeRole adminRole, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier adminRoleUID =
            (SQLUniqueIdentifier) adminRole.getUniqueIdentifier();

        // The connection is scoped to the client user and handed to the result list on success. It
        // is freed here only if the query throws.
        SQLConnection connection = sqlFactory.getSQLConnection(clientUser);
        SQLSearchResults rs = null;
        try {
            rs = connection.getAdminUsersForAdminRole(adminRoleUID, clientUser.getSortControl());
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        return new SQLUserSearchResultList(sqlFactory, connection, rs, clientUser);
    }

    /**
     * Retrieves all Users.
     *
     * @returns A list of User objects.
     */
    public List getUsers(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return
            ((SQLEntityFactory) sqlFactory.getEntityFactory()).getEntities
                (EntityClass.USER, clientUser);
    }

    /**
     * Create a federated identity mapping.
     *
     * @param providerType A tag denoting the type of provider.
     * @param ctUser A CommonTrust user to be mapped
     * @param mappedIdentity A Map of target user names keyed by domain
     */
    public void createFedIdentityMapping(
        String providerType,
        UniqueIdentifier ctUser,
        Map mappedIdentity)
        throws DataStoreException, DuplicateEntryException
    {

        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // ctUser must be a SQLUniqueIdentifier, or the cast throws ClassCastException before
            // any store call. The connection is freed either way.
            connection.createFedIdentityMapping(providerType,(SQLUniqueIdentifier)ctUser,mappedIdentity);
        } finally {
            connection.free();
        }
    }

    /**
     * Delete a federated identity mapping.
     *
     * @param providerType A tag denoting the type of provider.
     * @param ctUser A CommonTrust user identifier
     * @param mappedDomain The domain of interest
     */
    public void deleteFedIdentityMapping(
            String providerType,
            UniqueIdentifier ctUser,
            String mappedDomain) throws DataStoreException {

            SQLConnection connection = sqlFactory.getSQLConnection();
            try {
                connection.deleteFedIdentityMapping(providerType,(SQLUniqueIdentifier)ctUser,mappedDomain);
            } finally {
                connection.free();
            }
        }

    /**
     * Delete all federated identity mappings for a domain
     *
     * @param providerType A tag denoting the type of provider.
     * @param mappedDomain The domain of interest
     */
    public void deleteFedSecurityProviderIdentityMappings(
            String providerType,
            String mappedDomain) throws DataStoreException {

            SQLConnection connection = sqlFactory.getSQLConnection();
            try {
                // This removes mappings for every user in the given domain and provider type.
                connection.deleteFedSecurityProviderIdentityMappings(providerType,mappedDomain);
            } finally {
                connection.free();
            }
        }
    /**
     * Delete all federated identity mappings for a user
     *
     * @param providerType A tag denoting the type of provider.
     * @param ctUser A CommonTrust user identifier
     */
    public void deleteFedUserIdentityMappings(
            String providerType,
            UniqueIdentifier ctUser) throws DataStoreException {

            SQLConnection connection = sqlFactory.getSQLConnection();
            try {
                // This removes this user's mappings across all domains for the given provider
                // type.
                connection.deleteFedUserIdentityMappings(providerType, (SQLUniqueIdentifier)ctUser);
            } finally {
            connection.free();
        }
    }

}
