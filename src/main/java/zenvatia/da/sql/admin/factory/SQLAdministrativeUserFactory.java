package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeUserFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLAdministrativeUser;
import zenvatia.da.sql.admin.util.SQLAdminUserSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * SQL implementation of the <i>AdministrativeUserFactory</i> interface.
 */
public class SQLAdministrativeUserFactory 
    implements AdministrativeUserFactory
{
    private SQLFactory sqlFactory = null;

    public SQLAdministrativeUserFactory(SQLFactory sqlFactory)
        throws DataStoreException
    {
        this.sqlFactory = sqlFactory;
    }

    public AdministrativeUser createAdministrativeUser
        ( AdministrativeGroup adminGroup, String name )
        throws DataStoreException, DuplicateEntryException
    {
        // The name check ignores adminGroup, so a user name must be unique across all groups. It
        // runs before an identifier is allocated, so a duplicate throws without taking one.
        if(doesAdministrativeUserExist(this.sqlFactory, name ))
        {
            throw new DuplicateEntryException
                ("User \"" + name + "\" already exists." );
        }

        if( Debug.isActive() )
            Debug.println( "SQLUserAdministrativeFactory.createAdministrativeUser: " + name );


        UniqueIdentifier id = sqlFactory.createUniqueIdentifier
            (UniqueIdentifier.ADMINISTRATIVE_USER);

        return( new SQLAdministrativeUser( sqlFactory, adminGroup, name, id ) );
    }

    public AdministrativeUser getAdministrativeUserByUniqueIdentifier( 
        UniqueIdentifier id )
        throws DataStoreException, NoSuchEntryException
    {
        // A null id also fails instanceof and ends with InvalidStoreTypeException.
        if( !(id instanceof SQLUniqueIdentifier) )
        {
            throw new InvalidStoreTypeException
                ( "AdministrativeUser UniqueIdentifier not of type "
                  + "SQLUniqueIdentifier" );
        }

        HashMap query = new HashMap();
        query.put( "ID", id );

        SQLConnection connection = sqlFactory.getSQLConnection();
        SQLEntry entry;
        try
        {
            // The query uses USER, while createAdministrativeUser allocates identifiers with
            // ADMINISTRATIVE_USER.
            entry = connection.get( UniqueIdentifier.USER, query );
        }
        finally
        {
            // The connection is freed before the user is built, because this SQLAdministrativeUser
            // constructor takes only the entry. A missing row throws NoSuchEntryException from
            // get, and construction is skipped.
            connection.free();
        }

        // The entry's identifier is restamped with ADMINISTRATIVE_USER, the value
        // createAdministrativeUser passes, so the returned user carries that value rather than USER.
        entry.getUniqueIdentifier().setObjectClassIdentifier
            ( UniqueIdentifier.ADMINISTRATIVE_USER );

        return new SQLAdministrativeUser( this.sqlFactory, entry );
    }

    protected static SQLEntry searchForAdministrativeUserByName
        ( SQLFactory sqlFactory, SQLConnection connection, String name ) 
        throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        String search = 
            null;
        // Unlike the group and role searches, this lookup goes through a dedicated connection
        // method instead of a key map.
        SQLEntry entry = connection.getAdminUserByName( name );

        return entry;
    }

    public AdministrativeUser getAdministrativeUserByName( String name )
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        SQLEntry entry;
        try
        {
            entry = searchForAdministrativeUserByName
                ( sqlFactory, connection, name );
        }
        catch( MultipleResultsException mre )
        {
            // Several users with one name are reported as a store error, so NoSuchEntryException
            // from this method always means absence.
            throw new DataStoreException
                ( "The User named \"" + name + "\" represents multiple entries." );
        }
        finally
        {
            connection.free();
        }

        // The user is built after the connection is freed; it needs only the entry.
        return new SQLAdministrativeUser( this.sqlFactory, entry );
    }

    /**
     * Determine if an administrative user exists.
     * @param name The name.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @return <i>true</i> if the user exists; <i>false</i> otherwise.
     */
    public static boolean doesAdministrativeUserExist( SQLFactory sqlFactory, String name )
        throws DataStoreException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            try
            {
                searchForAdministrativeUserByName
                    ( sqlFactory, connection, name );
            }
            catch( MultipleResultsException mre )
            {
                // A duplicate name is an error, not true.
                throw new DataStoreException( "The User named \"" + name + "\" represents "
                                             + "multiple entries." );
            }
            catch( NoSuchEntryException nsee )
            {
                // Only absence yields false; every other failure propagates.
                return false;
            }
            return true;
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Get the <i>AdministrativeUser</i>s for a <i>AdministrativeRole</i> object.
     * @param adminRole The given <i>AdministrativeRole</i> object.
     * @return A list of the <i>AdministativeUser</i>s associated with <i>AdministrativeRole</i>s
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the
     * given type.
     */
    public List getAdministrativeUsersForAdministrativeRole( 
        AdministrativeRole adminRole, ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier adminRoleUID = (SQLUniqueIdentifier) adminRole.getUniqueIdentifier();

        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );
        SQLSearchResults rs = null;
    	try 
    	{
    	    // On success the connection passes to the returned list, which reads through it. It is
    	    // freed here only if the search throws.
    	    rs = connection.getAdminUsersForAdminRole
                ( adminRoleUID, clientUser.getSortControl() );
    	}
    	catch ( DataStoreException ex )
    	{
    		connection.free();
    		throw ex;    		
    	}

        return new SQLAdminUserSearchResultList
            ( this.sqlFactory, connection, rs, clientUser );
    }

    /**
     * Get the <i>AdministativeUser</i>s for an <i>AdministrativeGroup</i>.
     * @param administrativeGroup The given <i>AdministrativeGroup</i> object.
     * @return A list of the <i>AdministativeUser</i>s associated with
     * an <i>AdministrativeGroup</i>
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the
     * given type.
     */
    public List getAdministrativeUsersForAdministrativeGroup( 
        AdministrativeGroup administrativeGroup, ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier adminGroupUID = (SQLUniqueIdentifier)
            administrativeGroup.getUniqueIdentifier();

        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );
        SQLSearchResults rs = null;
        try
        {
            // The same ownership rule applies: the connection is freed only on failure and
            // otherwise stays with the list.
            rs = connection.getAdminUsersForAdminGroup
                ( adminGroupUID, clientUser.getSortControl() );
        }
        catch ( DataStoreException ex )
        {
            connection.free();
            throw ex;      		
        }
        return new SQLAdminUserSearchResultList( this.sqlFactory, connection, rs, clientUser );
    }

    /**
     * Return a List of all <i>AdministrativeUser</i>s from the store.
     * @return List The administrative user list
     * @exception NoSuchEntryException Thrown if no entries of this type are found.
     * @exception DataStoreException Thrown if there is any other error during
     *  a data store action.
     */
    public List getAdministrativeUsers( ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );
        SQLSearchResults rs = null;

        try
        {
            // The same ownership rule applies: the connection is freed only on failure and
            // otherwise stays with the list.
            rs = connection.getAdminUsers( clientUser.getSortControl() );
        }
        catch ( DataStoreException ex )
        {
            connection.free();
            throw ex;  
        }
        return new SQLAdminUserSearchResultList( this.sqlFactory, connection, rs, clientUser );
    }
}
