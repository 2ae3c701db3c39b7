package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.sql.admin.SQLAdministrativeGroup;
import zenvatia.da.sql.admin.util.SQLAdminGroupSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * SQL implementation of the <i>AdministrativeGroupFactory</i> interface.
 */
public class SQLAdministrativeGroupFactory 
    implements AdministrativeGroupFactory
{
    /**
     * getDefaultAdministrativeGroup looks this name up, so a store without a group of exactly this
     * name has no default group.
     */
    private static final String DEFAULT_ADMIN_GROUP_NAME = "Default Administrative Group";

    private SQLFactory sqlFactory = null;

    public SQLAdministrativeGroupFactory(SQLFactory sqlFactory)
        throws DataStoreException
    {
        this.sqlFactory = sqlFactory;
    }

    /**
     * This only builds the object with a fresh identifier. No lookup by name is made here, so a
     * name clash is not detected at this point.
     */
    public AdministrativeGroup createAdministrativeGroup( String name )
        throws DataStoreException, DuplicateEntryException
    {
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier
            (UniqueIdentifier.ADMINISTRATIVE_GROUP);

        return( new SQLAdministrativeGroup( sqlFactory, name, id ) );
    }

    public AdministrativeGroup getAdministrativeGroupByUniqueIdentifier( 
        UniqueIdentifier id )
        throws DataStoreException, NoSuchEntryException
    {
        AdministrativeGroup adminGroup = null;
        // instanceof is also false for null, so a null id throws InvalidStoreTypeException here
        // and never reaches the query.
        if( !(id instanceof SQLUniqueIdentifier) )
        {
            throw new InvalidStoreTypeException
                ( "AdministrativeGroup UniqueIdentifier not of type "
                  + "SQLUniqueIdentifier" );
        }

        HashMap query = new HashMap();
        query.put( "ID", id );

        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            SQLEntry entry =
                connection.get( UniqueIdentifier.ADMINISTRATIVE_GROUP,
                    query );

            // The group is built inside the try so the constructor can still read through the
            // connection before finally frees it. A missing row surfaces as NoSuchEntryException
            // from get.
            adminGroup = new SQLAdministrativeGroup( sqlFactory, connection, entry );
            return adminGroup;
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * The name is matched against the QUALIFIED_NAME key. No match throws NoSuchEntryException and
     * more than one throws MultipleResultsException; each caller decides what those mean.
     */
    protected static SQLEntry searchForAdministrativeGroupByName(
        SQLFactory sqlFactory, SQLConnection connection, String name ) 
        throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        HashMap query = new HashMap();
        query.put( "QUALIFIED_NAME", name );

        SQLEntry entry = connection.get
            ( UniqueIdentifier.ADMINISTRATIVE_GROUP, query );

        return entry;
    }

    public AdministrativeGroup getAdministrativeGroupByName( String name )
        throws DataStoreException, NoSuchEntryException
    {
        AdministrativeGroup adminGroup = null;
        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            SQLEntry entry = searchForAdministrativeGroupByName
                ( sqlFactory, connection, name );

            adminGroup = new SQLAdministrativeGroup( sqlFactory, connection, entry );
            return adminGroup;
        }
        catch( MultipleResultsException mre )
        {
            // Several groups with one name are reported as a store error, so NoSuchEntryException
            // from this method always means absence.
            throw new DataStoreException
                ( "The " + AdministrativeGroup.getNameString() 
                    + " named \"" + name + "\" represents multiple entries." );
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Determine if an administrative group exists.
     * @param name The name.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @return <i>true</i> if the group exists; <i>false</i> otherwise.
     */
    public static boolean doesAdministrativeGroupExist( 
        SQLFactory sqlFactory, String name )
        throws DataStoreException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            try
            {
                searchForAdministrativeGroupByName
                    ( sqlFactory, connection, name );
            }
            catch( MultipleResultsException mre )
            {
                // A duplicate name is an error, not true, so more than one match never counts as
                // "exists".
                throw new DataStoreException
                    ( "The " + AdministrativeGroup.getNameString() 
                        + " named \"" + name + "\" represents multiple entries." );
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
     * Gets the <i>AdministrativeGroup</i> for the given <i>Entity</i>.
     * @param entity The <i>Entity</i> to find the admin group for.
     * @return The <i>AdministrativeGroup</i> this <i>Entity</i> belongs to.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception MultipleResultsException Thrown if more than
     * one entry matches.
     * @exception NoSuchEntryException Thrown if no entries match the
     * given name.
     */
    public AdministrativeGroup getAdministrativeGroupForEntity( Entity entity )
        throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        AdministrativeGroup adminGroup = null;
        // This is a plain cast, so an identifier from another store type fails with
        // ClassCastException. The lookup by identifier throws InvalidStoreTypeException instead.
        SQLUniqueIdentifier entityUID = (SQLUniqueIdentifier)
            entity.getUniqueIdentifier();

        SQLConnection connection = sqlFactory.getSQLConnection();
        try
        {
            SQLEntry entry = connection.getAdminGroupForOwnableObject( entityUID );

            adminGroup = new SQLAdministrativeGroup( sqlFactory, connection, entry );

            return( adminGroup );
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Get the <i>AdministativeGroup</i>s that are associated with a
     * <i>PasswordPolicy</i>.
     * @param passwordPolicy The given <i>PasswordPolicy</i> object.
     * @return A list <i>AdministrativeGroup</i> objects which have associated
     * with the given <i>PasswordPolicy</i>id.
     * @exception DataStoreException Thrown on any error during a
     * data store action.
     * @exception NoSuchEntryException Thrown if no entries match the
     * given type.
     */
    public List getAdministrativeGroupsForPasswordPolicy ( PasswordPolicy passwordPolicy,
										           ClientUser clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        SQLSearchResults rs = null;

        // Because of short-circuiting, getAdministrativeUser is only called when the client is not
        // the system user. Everyone who is neither the system user nor a super user gets
        // NoSuchEntryException, never an empty list.
        if( clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser() )
        {
            SQLUniqueIdentifier passwordPolicyUID = (SQLUniqueIdentifier)
            passwordPolicy.getUniqueIdentifier();

            HashMap query = new HashMap();
            query.put( "PASSWORD_POLICY_ID", passwordPolicyUID );

            SQLConnection connection = sqlFactory.getSQLConnection();

            try
            {
                // On success the connection is not freed; it passes with the results to the
                // returned list. It is freed here only when the search throws.
                rs = connection.search( UniqueIdentifier.ADMINISTRATIVE_GROUP, query );
            }
            catch ( DataStoreException ex )
            {
                connection.free();
                throw ex;
            }
            return new SQLAdminGroupSearchResultList( this.sqlFactory, connection, rs, clientUser );
        }
		else
		{
			throw new NoSuchEntryException( "There are no " + AdministrativeGroup.getNameString() 
			    + "'s for the given PasswordPolicy." );
		}
    }

    /**
     * Return the default <i>AdministrativeGroup</i> for this store.
     * @return The default administrative group
     * @exception DataStoreException Thrown on any error during a data store action.
     */
    public synchronized AdministrativeGroup getDefaultAdministrativeGroup()
        throws DataStoreException
    {
        try
        {
            return getAdministrativeGroupByName( DEFAULT_ADMIN_GROUP_NAME );
        }
        catch( NoSuchEntryException e )
        {
            // A missing default group becomes DataStoreException, so callers of this method never
            // see NoSuchEntryException.
            throw new DataStoreException( e.getLocalizedMessage() );
        }
    }

    /**
    * Always throws OperationNotSupportedException; the default
    * <i>AdministrativeGroup</i> for this store cannot be changed.
    * @param adminGroup The new <i>AdministrativeGroup</i> specified by the user.
    * @exception DataStoreException Thrown on any error during a
    * store action.
    */
    public synchronized void setDefaultAdministrativeGroup( AdministrativeGroup adminGroup )
        throws DataStoreException
    {
        throw new OperationNotSupportedException
            ( "The default " + AdministrativeGroup.getNameString() + " cannot be changed." );
    }

    /**
     * Return a List of all <i>AdministrativeGroup</i>s from the store.
     * @return List The administrative group list specified by the user.
     * @exception NoSuchEntryException Thrown if no entries of this type are found.
     * @exception DataStoreException Thrown if there is any other error during
     *  a data store action.
     */
    public List getAdministrativeGroups(ClientUser clientUser)
     throws DataStoreException, NoSuchEntryException
    {
        SQLSearchResults rs = null;

        SQLConnection connection = sqlFactory.getSQLConnection( clientUser );
        try
        {
            // The same ownership rule as for password policies applies: the connection stays open
            // with the returned list and is freed here only on failure.
            rs = connection.getAdminGroups( clientUser.getSortControl() );
        }
        catch ( DataStoreException ex )
        {
            connection.free();
            throw ex;
        }
        return new SQLAdminGroupSearchResultList( this.sqlFactory, connection,
                rs, clientUser );
    }
}
