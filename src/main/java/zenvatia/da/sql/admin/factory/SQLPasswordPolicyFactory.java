package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.sql.admin.SQLPasswordPolicy;
import zenvatia.da.sql.admin.util.SQLPasswordPolicySearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * Password policies based on the SQL database.
 */
public class SQLPasswordPolicyFactory implements PasswordPolicyFactory {

	/**
	 * Name looked up when searchForPasswordPolicyByName receives a null name. A null name
	 * therefore addresses this policy instead of failing the lookup.
	 */
	private static final String DEFAULT_PASSWD_POLICY_NAME = "Default Password Policy";
	private SQLFactory sqlFactory = null;

	public SQLPasswordPolicyFactory(SQLFactory sqlFactory) {
		this.sqlFactory = sqlFactory;
	}

        /**
        * This function creates a new PasswordPolicy.
        * The create operation does not store the object to disk.
        * The caller must call PasswordPolicy.save() to store the object.
        * @param name Name of the new PasswordPolicy.
        * @return A new PasswordPolicy object that is not yet a part of the data store.
        * @throws DuplicateEntryException If the new PasswordPolicy violates the principle of
        *                                 uniqueness.
        * @throws DataStoreException General datastore error.
        */
	public PasswordPolicy createPasswordPolicy(String name)
		throws DataStoreException, DuplicateEntryException {

		if ( Debug.isActive() ) Debug.println("SQLPasswordPolicyFactory.createPasswordPolicy: " + name);
        	UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.PASSWORD_POLICY);
		return new SQLPasswordPolicy(sqlFactory, name, id);
	}

        /**
        * This function retrieves a PasswordPolicy from the data store with its unique identifier.
        * @param id A UniqueIdentifier for the target PasswordPolicy.
        * @return A PasswordPolicy object from the data store.
        * @throws NoSuchEntryException If there is no PasswordPolicy in the datastore
        *                              that matches the specified id.
        * @throws DataStoreException General datastore error.
        * @see zenvatia.da.admin.PasswordPolicy#getUniqueIdentifier
        */
	public PasswordPolicy getPasswordPolicyByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException {

		if (! (id instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("PasswordPolicy UniqueIdentifier not of type SQLUniqueIdentifier");
		}
		HashMap query = new HashMap();
		query.put("ID", id);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to propagate upwards.
			SQLEntry entry = 
			connection.get(UniqueIdentifier.PASSWORD_POLICY, query);
			return new SQLPasswordPolicy(sqlFactory, connection, entry);
		} finally {
			connection.free();
		}
	}

	protected static SQLEntry searchForPasswordPolicyByName(SQLConnection connection, String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException {

		HashMap query = new HashMap();
		// Null is mapped to DEFAULT_PASSWD_POLICY_NAME. Both getPasswordPolicyByName(null) and
		// doesPasswordPolicyExist(sqlFactory, null) address the policy with that name.
		if ( name != null)
			query.put("NAME", name);
		else
			query.put("NAME", DEFAULT_PASSWD_POLICY_NAME);
		return connection.get(UniqueIdentifier.PASSWORD_POLICY, query);
	}

        /**
        * Looks up the PasswordPolicy with the name.
        * @param name Name of the desired PasswordPolicy
        * @return A PasswordPolicy with the given name.
        * @throws NoSuchEntryException If there is no such PasswordPolicy in the data store
        * @throws DataStoreException There was an error accessing the data store.
        */
	public PasswordPolicy getPasswordPolicyByName(String name)
		throws DataStoreException, NoSuchEntryException {

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to percolate upwards.

			SQLEntry entry = searchForPasswordPolicyByName(connection, name);
			return new SQLPasswordPolicy(sqlFactory, connection, entry);
		} catch (MultipleResultsException mre) {
			// MultipleResultsException is not declared by this method, so an ambiguous name is
			// reported as DataStoreException.
			throw new DataStoreException("The " + PasswordPolicy.getNameString() + 
				" named " + "\"" + name + "\" represents multiple entries.");
		} finally {
			connection.free();
		}
	}

        /**
        * Checks if the data store contains a PasswordPolicy with the given name.
        * @param sqlFactory A factory from which to retrieve a SQLConnection to execute the query
        * @param name Name of the target PasswordPolicy.
        * @return true if the data store contains the PasswordPolicy, false otherwise.
        * @throws DataStoreException General datastore error.
        * @see zenvatia.da.admin.PasswordPolicy#getName
	*/
	public static boolean doesPasswordPolicyExist(SQLFactory sqlFactory, String name)
		throws DataStoreException {

		// Returns true only for exactly one match. Several matches throw DataStoreException and
		// never return true.
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// Try to find the attempted name in the database.
			searchForPasswordPolicyByName(connection, name);

			// Since this didn't throw a NoSuchEntryException,
			// we know that an entry with this name exists.
			return true;
		} catch (MultipleResultsException mre) {
			throw new DataStoreException("The " + PasswordPolicy.getNameString() +
				" named " + "\"" + name + "\" represents multiple entries.");
		} catch (NoSuchEntryException nse) {
			// do nothing.
		} finally {
			connection.free();
		}
		return false;
	}

        /**
        * This function returns all SQLPasswordPolicies in the data store.
        * @param clientUser Client this data is being returned for.
        * @return A List containing some PasswordPolicies
        * @throws NoSuchEntryException If there are no PasswordPolicies in the data store.
        */
	public List getPasswordPolicies(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		// Short-circuit evaluation means getAdministrativeUser() is never called for a system
		// user. Any caller who is neither a system user nor a super user gets
		// NoSuchEntryException, the same outcome as an empty store.
		if (! clientUser.isSystemUser() && ! clientUser.getAdministrativeUser().isSuperUser()) {
			throw new NoSuchEntryException("There are no " +
				PasswordPolicy.getNameString() + "s for the given client user.");
		}
                // On success the connection passes to the result list together with rs. It is
                // freed here only if the query throws.
                SQLConnection connection = sqlFactory.getSQLConnection();

		SQLSearchResults rs = null;
		try {
			rs = connection.getPasswordPolicies(clientUser.getSortControl());
		} catch (DataStoreException e) {
			connection.free();
			throw e;
		}
		return new SQLPasswordPolicySearchResultList(sqlFactory, connection, rs, clientUser);
	}

        /**
        * This function returns the SQLPasswordPolicy that is marked as the default password
        * policy from the data store.
        * @return PasswordPolicy that is the default for this data store.
        * @throws DataStoreException If there is a problem with the data store.
        */
	public synchronized PasswordPolicy getDefaultPasswordPolicy() throws DataStoreException {

                // This method and setDefaultPasswordPolicy lock the same factory instance. Java
                // monitors are reentrant, so the call from setDefaultPasswordPolicy does not
                // block.
                SQLConnection connection = sqlFactory.getSQLConnection();
		SQLSearchResults rs = null;
		try {
                    HashMap filter = new HashMap();
                    filter.put("DEFAULT_POLICY", Boolean.TRUE);
                    // Only the first entry flagged DEFAULT_POLICY is used. Any further matches are
                    // dropped when rs is abandoned.
                    rs = connection.search(UniqueIdentifier.PASSWORD_POLICY, filter);
                    SQLEntry passwordEntry = rs.next();
                    return(new SQLPasswordPolicy(sqlFactory, connection, passwordEntry));
                } catch (NoSuchEntryException nse) {
                    // A NoSuchEntryException from the search or from reading the entry becomes
                    // DataStoreException, the only exception this method declares.
                    throw new DataStoreException(nse.getLocalizedMessage());
                } finally {
                    // Results are abandoned before the connection is freed. rs stays null if
                    // search() itself threw.
                    if (rs != null)
                        rs.abandon();
                    connection.free();
                }
         }

        /**
        * This function sets the specified SQLPasswordPolicy as the default password
        * policy for the data store.
        * @param passwordPolicy PasswordPolicy to be set as the default.
        * @throws DataStoreException If there is a problem with the database.
        */
	public synchronized void setDefaultPasswordPolicy(PasswordPolicy passwordPolicy) throws DataStoreException {

	PasswordPolicy prevDefPolicy  = null;

	    // If no policy is flagged as default, the DataStoreException from getDefaultPasswordPolicy
	    // propagates from here.
	    prevDefPolicy = getDefaultPasswordPolicy();
            // When the given policy already equals the current default, the method returns without
            // setting the flag or saving.
            if (prevDefPolicy.equals(passwordPolicy))
                return ;

            ((SQLPasswordPolicy)(passwordPolicy)).setDefaultPasswordPolicy(true);
            // The flag set above lives only in memory until this save() writes it. The cast
            // requires a SQLPasswordPolicy.
            try {
		passwordPolicy.save();
	    } catch (DuplicateEntryException dee) {
                // DuplicateEntryException is rethrown as DataStoreException, the only checked
                // exception this method declares.
                throw new DataStoreException(dee.getLocalizedMessage());
            }
             catch (PermissionDeniedException pde) {
                throw new DataStoreException(pde.getLocalizedMessage());
             }

                return ;
         }
}
