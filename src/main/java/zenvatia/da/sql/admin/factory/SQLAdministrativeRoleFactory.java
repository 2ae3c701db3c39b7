/*
 * Creates and looks up administrative roles in the SQL store, taking each connection and new
 * identifier from the shared SQLFactory. Single-role lookups build a column-to-value query map,
 * fetch one SQLEntry, wrap it in SQLAdministrativeRole and free the connection in a finally block.
 * The list methods that return a result list or a deferred-load list free the connection only if
 * the search itself throws. On success the open connection passes to the returned list. The
 * per-user method instead reads every row into a LinkedList and then abandons the results and
 * frees the connection. A role name is looked up together with its group's identifier, so the same
 * name may exist in several groups.
 */
package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeRole;
import zenvatia.da.sql.admin.util.SQLAdminRoleSearchResultList;
import zenvatia.da.sql.admin.util.SQLSearchDeferredLoadList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * SQL implementation of the <i>AdministrativeRoleFactory</i> interface.
 */
public class SQLAdministrativeRoleFactory 
    implements AdministrativeRoleFactory
{
    /**
     * Factory shared by every method; it supplies connections and identifiers and is handed to
     * each role object built here.
     */
    private SQLFactory sqlFactory = null;

    public SQLAdministrativeRoleFactory(SQLFactory sqlFactory)
        throws DataStoreException
    {
        this.sqlFactory = sqlFactory;
    }

    public AdministrativeRole createAdministrativeRole
        ( AdministrativeGroup adminGroup, String name )
        throws DataStoreException, DuplicateEntryException
    {
        // Requires the group to carry a SQLUniqueIdentifier; any other identifier type fails here
        // with a ClassCastException.
        SQLUniqueIdentifier adminGroupUID = (SQLUniqueIdentifier)
            adminGroup.getUniqueIdentifier();

        if( Debug.isActive() )
            Debug.println( "SQLAdministrativeRoleFactory.createAdministrativeRole: " + name );

        // A fresh identifier is allocated for each call, so two calls with the same group and name
        // yield two distinct role objects.
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier
            (UniqueIdentifier.ADMINISTRATIVE_ROLE);

        return( new SQLAdministrativeRole( sqlFactory, adminGroup, name, id ) );
    }

    public AdministrativeRole getAdministrativeRoleByUniqueIdentifier( 
        UniqueIdentifier id )
        throws DataStoreException, NoSuchEntryException
    {
        // Rejected before a connection is taken, so nothing needs freeing on this path.
        if( !(id instanceof SQLUniqueIdentifier) )
        {
            throw new InvalidStoreTypeException
                ( "AdministrativeRole UniqueIdentifier not of type "
                  + "SQLUniqueIdentifier" );
        }

        SQLUniqueIdentifier sqlUID = (SQLUniqueIdentifier) id;

        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            HashMap query = new HashMap();
            query.put( "ID", sqlUID );

            SQLEntry entry = connection.get
                ( UniqueIdentifier.ADMINISTRATIVE_ROLE, query );

            // The role is built while the connection is still open; the finally block frees it
            // only after construction returns or throws.
            return new SQLAdministrativeRole( this.sqlFactory, connection, entry );
        }
        finally
        {
            connection.free();
        }
    }

    protected static SQLEntry searchForAdministrativeRoleByName
        ( SQLConnection connection, SQLUniqueIdentifier adminGroupUID, String name ) 
        throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        HashMap query = new HashMap();
        // Both NAME and ADMIN_GROUP_ID are matched, so a role named "Operators" in one group is
        // never returned for a lookup in another group.
        query.put( "NAME", name );
        query.put( "ADMIN_GROUP_ID", adminGroupUID );

        return connection.get( UniqueIdentifier.ADMINISTRATIVE_ROLE, query );
    }

    public AdministrativeRole getAdministrativeRoleByName
        ( AdministrativeGroup adminGroup, String name )
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            // The group's identifier must be a SQLUniqueIdentifier or this cast throws.
            SQLEntry entry = searchForAdministrativeRoleByName
                ( connection, (SQLUniqueIdentifier) adminGroup.getUniqueIdentifier(), name );

            return new SQLAdministrativeRole( this.sqlFactory, connection, entry );
        }
        catch( MultipleResultsException mre )
        {
            // Several matching rows become a DataStoreException, so callers of this method see
            // NoSuchEntryException only when no role matches.
            throw new DataStoreException
                ( "The " + AdministrativeRole.getNameString() 
                  + " named \"" + name + "\" represents multiple entries." );
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Determine if an administrative role exists.
     * @param name The name.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @return <i>true</i> if the role exists; <i>false</i> otherwise.
     */
    public static boolean doesAdministrativeRoleExist
        ( SQLFactory sqlFactory, SQLUniqueIdentifier adminGroupUID, String name )
        throws DataStoreException, InvalidTypeException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            try
            {
                // The matched entry is discarded; only whether the lookup throws matters here.
                searchForAdministrativeRoleByName
                    ( connection, adminGroupUID, name );
            }
            catch( MultipleResultsException mre )
            {
                throw new DataStoreException
                    ( "The " + AdministrativeRole.getNameString() 
                      + " named \"" + name + "\" represents multiple entries." );
            }
            catch( NoSuchEntryException nsee )
            {
                // A missing role yields false, while several matches raise a DataStoreException.
                return false;
            }
            return true;
        }
        finally
        {
            // Runs on every outcome, including the early return of false and the rethrown
            // DataStoreException.
            connection.free();
        }
    }

    /**
     * Get the <i>AdministativeRole</i>s for an <i>AdministrativeGroup</i>.
     * @param administrativeGroup The given <i>AdministrativeGroup</i> object.
     * @return A list of <i>AdministrativeRole</i>s objects associated
     * with an <i>AdministrativeGroup</i>.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the given type.
     */
    public List getAdministrativeRolesForAdministrativeGroup 
        ( AdministrativeGroup administrativeGroup, ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier adminUID = (SQLUniqueIdentifier)
            administrativeGroup.getUniqueIdentifier();

        // The connection is tied to the client user, whose sort control also orders the results.
        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );

        SQLSearchResults rs = null;
        try
        {
            rs = connection.getForAdminGroup
                ( UniqueIdentifier.ADMINISTRATIVE_ROLE, adminUID, clientUser.getSortControl() );
        }
        catch ( DataStoreException ex )
        {
            // Freed only on failure; on success the returned list takes over the open connection
            // and the results.
            connection.free();
            throw ex;
        }

        return new SQLAdminRoleSearchResultList
            ( this.sqlFactory, connection, rs, clientUser );
    }

    /**
     * Get the <i>AdministativeRole</i>s of all <i>AdministrativeGroup</i>s.
     * @param clientUser The given <i>ClientUser</i> object.
     * @return A list of all <i>AdministrativeRole</i>s objects associated 
     * with <i>AdministrativeGroup</i>s.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the given type.
     */
    public List getAdministrativeRolesForAllAdministrativeGroups 
        ( ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );

        SQLSearchResults results = null;
        try
        {
            results = connection.getAdminRoles
                ( clientUser.getSortControl() );
        }
        catch ( DataStoreException ex )
        {
            connection.free();
            throw ex;
        }

        // Turns each search row into an SQLAdministrativeRole only when that element is requested.
        class AdministrativeRoleDeferredLoadList 
            extends SQLSearchDeferredLoadList
        {
            public AdministrativeRoleDeferredLoadList
                ( SQLFactory sqlFactory, SQLConnection conn, 
                  SQLSearchResults results, ClientUser client )
                throws DataStoreException, NoSuchEntryException
            {
                super( sqlFactory, conn, results, client );
            }

            protected Object sqlEntryToObject( SQLEntry entry )
            throws DataStoreException, NoSuchEntryException
            {
                return new SQLAdministrativeRole
                    ( sqlFactory, connection, entry );
            }

            /**
             * Counts elements by probing indexes until get throws IndexOutOfBoundsException. For
             * three rows, get(0) to get(2) succeed and get(3) throws, so size returns 3. As a
             * result, size loads every row.
             */
            public int size()
            {
                int _size = 0;

                while (true)
                {
                    try
                    {
                        get( _size );
                        _size++;
                    }
                    catch( IndexOutOfBoundsException e )
                    {
                        return _size;
                    }
                }
            }
        }
        // The list keeps the connection and results. It is the only holder of the connection once
        // this method returns.
        List roles = new AdministrativeRoleDeferredLoadList
            ( sqlFactory, connection, results, clientUser );

        return( roles );
    }
    
    /**
     * Get the <i>AdministativeRole</i>s for an <i>AdministrativeUser</i>.
     * @param adminUser The given <i>AdministrativeUser</i> object.
     * @return A list of <i>AdministrativeRole</i>s objects associated
     * with an <i>AdministrativeUser</i>.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the given type.
     */
    public List getAdministrativeRolesForAdministrativeUser 
        ( AdministrativeUser adminUser, ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier adminUserUID = (SQLUniqueIdentifier)
            adminUser.getUniqueIdentifier();

        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );

        SQLSearchResults rs = null;
        try
        {
            rs = connection.getAdminRolesForAdminUser
                ( adminUserUID, clientUser.getSortControl() );

            // An empty result is reported as NoSuchEntryException naming the user, before any list
            // is built. The finally block still abandons the results and frees the connection.
            if( !rs.hasNext() )
            {
                throw new NoSuchEntryException
                    ("The " + AdministrativeUser.getNameString() + " \"" + adminUser.getName()
                    + "\" does not have any " + AdministrativeRole.getNameString() + "s." );
            }

            // Every row is converted eagerly because the connection is freed before the caller
            // sees the list.
            List roleList = new LinkedList();
            while( rs.hasNext() )
            {
                AdministrativeRole role = new SQLAdministrativeRole
                    ( this.sqlFactory, connection, rs.next() );

                // Each role is bound to the requesting client user, the same user passed to
                // getSQLConnection.
                role.setClientUser( clientUser );
                roleList.add( role );
            }
            return roleList;
        }
        finally
        {
            // rs stays null when getAdminRolesForAdminUser throws, so abandon is skipped.
            // Otherwise the results are abandoned before their connection is freed.
            if( null != rs )
                rs.abandon();

            connection.free();
        }
    }
}
