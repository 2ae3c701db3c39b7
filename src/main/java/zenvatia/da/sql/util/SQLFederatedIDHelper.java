/*
 * Keeps rows of the FEDERATED_IDENTITIES table: it inserts one mapping, deletes mappings by user
 * and domain, by user or by domain, and looks up one mapping joined to USERS. Each write turns off
 * auto-commit, runs one statement and commits, and its finally block rolls back if the commit was
 * not reached, then closes the statement. SQL failures are sorted by SQLExceptionHelper: fatal
 * codes go to handleFatalSQLException, which exits the process or throws DataStoreException;
 * duplicates on insert become DuplicateEntryException; anything else becomes DataStoreException
 * carrying the chained codes and messages. A failure while cleaning up is reported only if the try
 * block did not already fail.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;

/**
 * Helper class for federated identities in SQL implementation.
 */
public class SQLFederatedIDHelper
{
	private ClientUser mClientUser = null;
	/**
	 * Sorts caught SQLExceptions by the duplicate, concurrent and fatal code lists taken from the
	 * same connection data, and builds the messages and exceptions thrown to callers.
	 */
	private SQLExceptionHelper m_oExceptionHelper = null;
	private SQLConnectionData m_oConnectionData = null;
	private int m_iQueryTimeOut = 0;
	private List m_lstDuplEntryCodes = null;
	private List m_lstConModCodes = null;
	private List m_lstFatalCodes = null;

	/**
	 * Placeholders run user id, provider type, security domain, federated name, alias;
	 * createFedIdentityMapping binds MAPPED_NAME to FEDERATED_NAME and FED_NAME to
	 * FEDERATED_ALIAS.
	 */
	private static final String CREATE_ONE = "INSERT INTO FEDERATED_IDENTITIES (USER_ID, PROVIDER_TYPE, SECURITY_DOMAIN, FEDERATED_NAME, FEDERATED_ALIAS) VALUES (?, ?, ?, ?, ?)";
	private static final String DELETE_ONE = "DELETE FROM FEDERATED_IDENTITIES WHERE PROVIDER_TYPE = ? AND SECURITY_DOMAIN = ? AND USER_ID = ?";
	// package local
	static final String DELETE_USER = "DELETE FROM FEDERATED_IDENTITIES WHERE PROVIDER_TYPE = ? AND USER_ID = ?";
	private static final String DELETE_DOMAIN = "DELETE FROM FEDERATED_IDENTITIES WHERE PROVIDER_TYPE = ? AND SECURITY_DOMAIN = ?";
	/**
	 * Ends with a dangling AND, so it is never run alone: getFedIdentityMapping appends one
	 * predicate from libertyMappings, which supplies the third placeholder.
	 */
	private static final String GET_FED_ID_MAPPING = "SELECT U.NAME, F.FEDERATED_NAME, F.FEDERATED_ALIAS, F.SECURITY_DOMAIN FROM USERS U, FEDERATED_IDENTITIES F WHERE U.ID = F.USER_ID AND F.PROVIDER_TYPE=? AND F.SECURITY_DOMAIN=? AND ";
	
	SQLFederatedIDHelper (ClientUser poClientUser, SQLConnectionData poConnectionData)
		{
		mClientUser   = poClientUser; 	
		m_oExceptionHelper = new SQLExceptionHelper(poConnectionData);

		m_oConnectionData = poConnectionData;
		m_iQueryTimeOut = poConnectionData.getQueryTimeout();

		m_lstDuplEntryCodes = poConnectionData.getDuplicateEntryCodes();
		m_lstConModCodes = poConnectionData.getConcurrentModCodes();
		m_lstFatalCodes = poConnectionData.getDBFatalCodes();	
		
		m_oExceptionHelper.setConnectionData(poConnectionData);
		}
	
	/**
	 * Create a federated identity mapping.
	 *  
	 * @param poConnection	Connection to use for the creation.
	 * @param providerType	Type of federated identity mapping
	 * @param ctUser	User id.
	 * @param mappedIdentity	Parameters for creating this mapping.
	 * @throws DataStoreException	On some SQL failure.
	 * @throws DuplicateEntryException	If the constraints are not satisfied.
	 */
	void createFedIdentityMapping(Connection poConnection, 
									String providerType, 
									long ctUser, 
									Map mappedIdentity) 
	throws DataStoreException, DuplicateEntryException
		{
		// FED_NAME is stored as the alias column, not as the federated name; all three values and
		// providerType must be non-null or nothing is sent to the database.
		String alias = (String) mappedIdentity.get("FED_NAME");
		String domain = (String) mappedIdentity.get("MAPPED_DOMAIN");
		String mappedName = (String) mappedIdentity.get("MAPPED_NAME");
		
		boolean bInTransaction = false;
		boolean bInException = false;
		
		if (alias!=null&&domain!=null&&mappedName!=null&&providerType!=null)
		{
			PreparedStatement stmt = null;
			int result = 0;
			try
			{
				// bInTransaction is set only after auto-commit is off, so a failure in prepare,
				// execute or commit leaves it true and the finally block rolls the insert back.
				if(poConnection.getAutoCommit())
				{
					poConnection.setAutoCommit(false);
				}	
				bInTransaction = true;
				
				stmt = poConnection.prepareStatement(CREATE_ONE);
				stmt.setLong(1, ctUser);
				stmt.setString(2, providerType);
				stmt.setString(3, domain);
				stmt.setString(4, mappedName);
				stmt.setString(5, alias);
				
				// The update count is kept so that an insert reporting zero rows is turned into a
				// DataStoreException once cleanup has run.
				result = SQLHelper.executeUpdate(stmt,CREATE_ONE);
				poConnection.commit();
				bInTransaction=false;
			}
			catch (SQLException e)
			{
				bInException=true;
				// Duplicate codes are checked first so a constraint violation reaches the caller
				// as DuplicateEntryException; handleFatalSQLException throws or exits, so the line
				// after it is reached only for codes in neither list.
				if (m_oExceptionHelper.isDuplicateException(e))
				{
					throw new DuplicateEntryException("createFedIdentityMapping: New mapping not unique.");
				}
				else if (m_oExceptionHelper.isDBFatalException(e))
				{
					m_oExceptionHelper.handleFatalSQLException(e, "createFedIdentityMapping");
				}
				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					// Roll back if the commit was not reached
					if(bInTransaction)
					{
						poConnection.rollback();
					}
					if (stmt!=null)
						stmt.close();
				}
				catch (SQLException e)
				{
					// When the try block already threw, a cleanup failure is dropped so it cannot
					// replace that exception; otherwise handleUnknownSQLException throws
					// DataStoreException from the finally block.
					if(!bInException)
					{
						m_oExceptionHelper.handleUnknownSQLException(e, "createFedIdentityMapping");
					}
				}
			}
			// Reached only when no exception was thrown; a zero count means the insert took effect
			// on no row.
			if(result==0)
				throw new DataStoreException("createFedIdentityMapping: Failed to add federated identity.");
			}
		else
			throw new DataStoreException("createFedIdentityMapping: Null pointer exception!");
		}
	
	/**
	 * Delete the federated identity mapping of a user in a security domain.
	 *
	 * @throws DataStoreException	On some SQL failure or a null parameter.
	 */
	void deleteFedIdentityMapping(Connection poConnection,
									String providerType,
									long ctUser,
									String mappedDomain)
	throws DataStoreException
		{
		boolean bInTransaction = false;
		boolean bInException = false;
		
		// Unlike the insert, the update count is not checked, so deleting a mapping that does not
		// exist succeeds quietly.
		if (mappedDomain!=null&&providerType!=null)
		{
			PreparedStatement stmt = null;
			try
			{
				if(poConnection.getAutoCommit())
				{
					poConnection.setAutoCommit(false);
				}	
				bInTransaction = true;

				stmt = poConnection.prepareStatement(DELETE_ONE);
				stmt.setString(1, providerType);
				stmt.setString(2, mappedDomain);
				stmt.setLong(3, ctUser);
			
				SQLHelper.executeUpdate(stmt,DELETE_ONE);
				poConnection.commit();
				bInTransaction = false;
			}
			catch (SQLException e)
			{
				bInException=true;
				// Deletes have no duplicate case; only fatal codes get special handling,
				// everything else becomes DataStoreException with the detailed message.
				if (m_oExceptionHelper.isDBFatalException(e))
				{
					m_oExceptionHelper.handleFatalSQLException(e, "deleteFedIdentityMapping");
				}
				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					// Roll back if the commit was not reached
					if(bInTransaction)
					{
						poConnection.rollback();
					}
					if (stmt!=null)
						stmt.close();
				}
				catch (SQLException e)
				{
					// Same rule as the insert: a rollback or close failure surfaces only when the
					// delete itself succeeded.
					if(!bInException)
					{
						m_oExceptionHelper.handleUnknownSQLException(e, "deleteFedIdentityMapping");
					}
				}
			}
		}
		else
			throw new DataStoreException("deleteFedIdentityMapping: Null pointer exception!");
		}

	/**
	 * Delete all federated identity mappings of a user for a provider type.
	 *
	 * @throws DataStoreException	On some SQL failure or a null parameter.
	 */
	void deleteFedUserIdentityMappings(Connection poConnection,
											String providerType,
											long ctUser)
	throws DataStoreException
		{
		boolean bInTransaction = false;
		boolean bInException = false;
		
		// ctUser is a primitive, so only providerType can be null here; the statement removes
		// every domain's mapping for that user under the provider.
		if (providerType!=null)
		{
			PreparedStatement stmt = null;
			try
			{
				if(poConnection.getAutoCommit())
				{
					poConnection.setAutoCommit(false);
				}	
				bInTransaction = true;

				stmt = poConnection.prepareStatement(DELETE_USER);
				stmt.setString(1, providerType);
				stmt.setLong(2, ctUser);
			
				SQLHelper.executeUpdate(stmt,DELETE_USER);
				poConnection.commit();
				bInTransaction = false;
			}
			catch (SQLException e)
			{
				bInException = true;
				if (m_oExceptionHelper.isDBFatalException(e))
				{
					m_oExceptionHelper.handleFatalSQLException(e, "deleteFedUserIdentityMappings");
				}
				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					// Roll back if the commit was not reached
					if(bInTransaction)
					{
						poConnection.rollback();
					}
					if (stmt!=null)
						stmt.close();
				}
				catch (SQLException e)
				{
					// A cleanup failure after a successful delete is thrown as DataStoreException
					// instead of being ignored.
					if(!bInException)
					{
						m_oExceptionHelper.handleUnknownSQLException(e, "deleteFedIdentityMapping");
					}
				}
			}
		}
		else
			throw new DataStoreException("deleteFedUserIdentityMappings: Null pointer exception!");
		}

	/**
	 * Delete all federated identity mappings of a security domain for a provider type.
	 *
	 * @throws DataStoreException	On some SQL failure or a null parameter.
	 */
	void deleteFedSecurityProviderIdentityMappings(Connection poConnection, 
														String providerType, 
														String mappedDomain)
	throws DataStoreException
		{
		boolean bInTransaction = false;
		boolean bInException = false;
		
		// Removes the mappings of every user in the given domain for the provider type.
		if (mappedDomain!=null&&providerType!=null)
		{
			PreparedStatement stmt = null;
			try
			{
				if(poConnection.getAutoCommit())
				{
					poConnection.setAutoCommit(false);
				}	
				bInTransaction = true;
				stmt = poConnection.prepareStatement(DELETE_DOMAIN);
				stmt.setString(1, providerType);
				stmt.setString(2, mappedDomain);
			
				SQLHelper.executeUpdate(stmt,DELETE_DOMAIN);
				poConnection.commit();
				bInTransaction = false;
			}
			catch (SQLException e)
			{
				bInException = true;
				if (m_oExceptionHelper.isDBFatalException(e))
				{
					m_oExceptionHelper.handleFatalSQLException(e, "deleteFedSecurityProviderIdentityMappings");
				}
				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					// Roll back if the commit was not reached
					if(bInTransaction)
					{
						poConnection.rollback();
					}
					if (stmt!=null)
						stmt.close();
				}
				catch (SQLException e)
				{
					if(!bInException)
					{
						m_oExceptionHelper.handleUnknownSQLException(e, "deleteFedSecurityProviderIdentityMappings");
					}
				}
			}
		}
		else
			throw new DataStoreException("deleteFedSecurityProviderIdentityMappings: Null pointer exception!");
		}

	/**
	 * Maps each lookup key to the predicate completing GET_FED_ID_MAPPING; the key chosen decides
	 * whether the search runs on the user name, the federated name or the alias.
	 */
	private static final HashMap libertyMappings = new HashMap();
	/**
	 * Array order sets precedence: CT_NAME is tried before MAPPED_NAME, which is tried before
	 * FED_NAME.
	 */
	private static final String[] possibleFedMappingKeys =
									{"CT_NAME", "MAPPED_NAME","FED_NAME"};
	static
		{
		libertyMappings.put("CT_NAME","U.NAME=?");
		libertyMappings.put("MAPPED_NAME","F.FEDERATED_NAME=?");
		libertyMappings.put("FED_NAME","F.FEDERATED_ALIAS=?");
		}
	
	/**
	 * Retrieve a federated identity mapping.  The first non-empty value of
	 * CT_NAME, MAPPED_NAME or FED_NAME in the given map is searched on.
	 *  
	 * @param connection	Connection to use for the search.
	 * @param user	Lookup parameters, including MAPPED_DOMAIN and PROVIDER_TYPE.
	 * @return Map containing the following possible keys:  CT_NAME, MAPPED_NAME, MAPPED_DOMAIN, FED_NAME.
	 * @throws DataStoreException	On some SQL failure.
	 */
	Map getFedIdentityMapping(Connection connection, Map user)
	throws DataStoreException
		{
		String lookupKey = null;
		String lookupValue = null;

		// The first key with a non-empty value wins; for example CT_NAME "" and MAPPED_NAME "x"
		// selects MAPPED_NAME, giving the predicate F.FEDERATED_NAME=? bound to "x".
		for (int i = 0; i<possibleFedMappingKeys.length; i++)
		{
			lookupValue = (String) user.get(possibleFedMappingKeys[i]);
			if (lookupValue!=null&&lookupValue.length()>0)
			{
				lookupKey = possibleFedMappingKeys[i];
				break;
			}
		}
		if (lookupKey==null)
			throw new DataStoreException("No lookup key to search on.");
		
		String mappedDomain = (String) user.get("MAPPED_DOMAIN");
		String providerType = (String) user.get("PROVIDER_TYPE");
		
		// lookupKey is known to be non-null at this point, so only MAPPED_DOMAIN and PROVIDER_TYPE
		// can send control to the final else.
		if (lookupKey!=null&&mappedDomain!=null&&providerType!=null)
		{
			String queryString = 
					GET_FED_ID_MAPPING + 
					(String) libertyMappings.get(lookupKey);
					
			// Stays empty when no row matches, so callers see an empty map rather than null for a
			// missing mapping.
			Map result = new HashMap();
			ResultSet rs = null;
			PreparedStatement stmt = null;
			boolean exceptionInTry=false;
			try
			{
				stmt = connection.prepareStatement(queryString);
				stmt.setString(1, providerType);
				stmt.setString(2, mappedDomain);
				stmt.setString(3, lookupValue);
				
				rs = SQLHelper.executeQuery(stmt,queryString);
				// Only the first row is read; if several mappings match, the rest are ignored, and
				// the map keys match the names callers pass in.
				if (rs.next())
				{
					result.put("CT_NAME", rs.getString(1));
					result.put("MAPPED_NAME", rs.getString(2));
					result.put("FED_NAME", rs.getString(3));
					result.put("MAPPED_DOMAIN", rs.getString(4));
				}
			}
			catch (SQLException e)
			{
				exceptionInTry = true;
				// A fatal code exits or throws inside the helper; other codes become
				// DataStoreException with the chained code and text.
				if (m_oExceptionHelper.isDBFatalException(e))
				{
					m_oExceptionHelper.handleFatalSQLException(e, "getFedIdentityMapping");
				}
				
				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					// The result set is closed before its statement; a close failure is thrown
					// only when the query itself did not fail.
					if (rs!=null)
						rs.close();
					if (stmt!=null)
						stmt.close();						
				}
				catch (SQLException e)
				{
					if(!exceptionInTry)
					{
						m_oExceptionHelper.handleUnknownSQLException(e, "getFedIdentityMapping");
					}
				}
			}
			return result;
		}
		else
			throw new DataStoreException("A required parameter for the lookup was null.");
		}

}
