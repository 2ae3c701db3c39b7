/*
 * Reads and writes the administrative records of a SQL data store over a JDBC connection supplied
 * by the caller: password policies with their notification email addresses, administrative groups
 * with their child-group links, and administrative roles with their permission flags. Each read
 * builds a SQL string, runs it through SQLHelper, and turns rows into a SQLEntry with
 * SQLResultSetConvertor or into SQLSearchResults with the inherited executeSearch. WHERE fragments
 * come from the shared SQLFilterHelper, and SQL errors are classified by the SQLExceptionHelper
 * before being rethrown as DataStoreException. Write operations switch auto-commit off, run every
 * statement of the change, commit, and roll back in their finally block when the commit was not
 * reached. All helpers share the connection data given to setConnectionData, which also picks the
 * SQL form used to list password policies.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.debug.Debug;

/**
 * Helper class to perform common tasks for admin data access classes.
 *
 */
class SQLAdminHelper extends SQLObjectHelper
{
	/**
	 * Stores the client user that provides client-specific privileges.
	 */
	private ClientUser m_oClientUser = null;
	/**
	 * Boolean attributes are stored in the database as these short values, 1 for true and 0 for
	 * false. Every write converts a Boolean flag with them, and the default-policy queries compare
	 * DEFAULT_POLICY against DAL_TRUE.
	 */
	static short DAL_TRUE = 1;
	static short DAL_FALSE = 0;
	
	/**
	 * Built in the constructor and kept pointed at the same connection data by setConnectionData.
	 * The filter helper supplies the WHERE fragments and the exception helper classifies and
	 * reports SQL errors for every method below.
	 */
	private SQLEntityHelper     m_oEntityHelper    = null;
	private SQLSequenceHelper   m_oSequenceHelper  = null;
	private SQLFilterHelper     m_oFilterHelper    = null;
	private SQLExceptionHelper  m_oExceptionHelper = null;
	
	/**
	 * Column list of the password policy queries, including the
	 * notification email column, up to the FROM clause.
	 */
    private String PASSWORD_POLICY_SELECT_0
        = "SELECT PP.ID,PP.NAME,PP.DESCRIPTION,PP.DEFAULT_POLICY," +
          "PP.MIN_LENGTH,PP.MAX_LENGTH,PP.MAX_FAILURE," +
	      "PP.NON_LETTER,PP.LOCKOUT, PP.PASSWORD_UNLOCK," +
	      "PP.EXCLUSION_LIST,PP.DICTIONARY_FILENAME," +
	      "PP.LIFETIME,PP.MINIMUM_LIFETIME,PP.LOCKOUT_DURATION, " +
	      "PP.RESET_INTERVAL, PP.HISTORY_SIZE, EMAIL " +
          "FROM PASSWORD_POLICY PP ";

    /**
     * PASSWORD_POLICY_SELECT_0 with the NOTIFICATION_EMAIL table added
     * to the FROM clause.
     */
    private String PASSWORD_POLICY_SELECT =
          PASSWORD_POLICY_SELECT_0 + ", NOTIFICATION_EMAIL ";
	
    /**
     * PASSWORD_POLICY_SELECT_0 with a null value in place of the
     * email column.
     */
    private String PASSWORD_POLICY_NULL_SELECT
        = "SELECT PP.ID,PP.NAME,PP.DESCRIPTION,PP.DEFAULT_POLICY," +
          "PP.MIN_LENGTH,PP.MAX_LENGTH,PP.MAX_FAILURE," +
	      "PP.NON_LETTER,PP.LOCKOUT, PP.PASSWORD_UNLOCK," +
	      "PP.EXCLUSION_LIST,PP.DICTIONARY_FILENAME," +
	      "PP.LIFETIME,PP.MINIMUM_LIFETIME,PP.LOCKOUT_DURATION, " +
	      "PP.RESET_INTERVAL, PP.HISTORY_SIZE, null " +
          "FROM PASSWORD_POLICY PP ";

    /**
     * True when the database type in the connection data is oracle, compared without regard to
     * letter case. It is set only in setConnectionData and read only by the private
     * getPasswordPolicies, which uses it to choose between a UNION ALL query and a LEFT OUTER JOIN
     * query.
     */
    private boolean m_bOracle = false;
    
   /**
	 * Constructs a SQLAdminHelper with the specified client user and
	 * connection data.
	 *
	 * @param poClientUser                ClientUser
	 * @param poConnectionData            SQLConnectionData
	 */
	SQLAdminHelper( ClientUser          poClientUser,
			        SQLConnectionData poConnectionData )
	{
		// The client user is stored before the helpers are built because the entity and filter
		// helpers receive it in their constructors.
		m_oClientUser      = poClientUser;
		m_oEntityHelper    = new SQLEntityHelper(m_oClientUser,poConnectionData);
		m_oSequenceHelper  = new SQLSequenceHelper(poConnectionData);
		m_oFilterHelper    = new SQLFilterHelper(m_oClientUser,poConnectionData);
		m_oExceptionHelper = new SQLExceptionHelper(poConnectionData);

		// Called after all four helpers exist because setConnectionData dereferences each of them.
		// It is also the only place that computes m_bOracle, so without this call the flag would
		// stay false. poConnectionData and its database type must not be null.
		setConnectionData(poConnectionData);
	}

	/**
	 * Sets the connection data on the internal helper classes.
	 *
	 * @param poConnectionData            SQLConnectionData
	 */
	void setConnectionData(SQLConnectionData poConnectionData)
	{
		// Every helper gets the new connection data, so later queries, filters and error handling
		// all use the same settings.
		m_oEntityHelper.setConnectionData(poConnectionData);
		m_oSequenceHelper.setConnectionData(poConnectionData);
		m_oFilterHelper.setConnectionData(poConnectionData);
		m_oExceptionHelper.setConnectionData(poConnectionData);
        // Any type other than oracle, in whatever letter case, makes getPasswordPolicies use the
        // LEFT OUTER JOIN form. A null database type throws NullPointerException here.
        m_bOracle = poConnectionData.getDatabaseType().equalsIgnoreCase("oracle");
	
	}

	// ************************************************************************
	// ********************** Password Policy Methods *************************
	// ************************************************************************
    
	/**
	 * Retrieves the specified password policy.
	 *
	 * @param poConnection                Connection
	 * @param pmapUniqueKey               Map
	 *
	 * @returns                           SQLEntry
	 *
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
    SQLEntry getPasswordPolicy( Connection poConnection, Map pmapUniqueKey )
			throws NoSuchEntryException, DataStoreException
	{
		SQLEntry	  oReturn         = null;
		Statement    statement        = null;
		ResultSet    rs               = null;
		StringBuffer sql              = null;
		// Set when a SQLException is already being turned into a DataStoreException. The finally
		// block then drops any second failure while closing the result set or statement, so the
		// first error is the one the caller sees.
		boolean      bInException     = false;

		try {
			// The PASSWORD_POLICY passed here is the same one passed to makeSQLEntry below. The two
			// calls must stay in step.
			String sFilter
				= m_oFilterHelper.createUniqueKeyFilter(poConnection,
				                                        UniqueIdentifier.PASSWORD_POLICY,
                                                        pmapUniqueKey,
                                                        null);
			// The query returns one row per notification email for the matching policy, plus one
			// row with a null email when the policy has no email rows. For example, a policy with
			// two addresses gives two rows that differ only in EMAIL, and a policy with none gives
			// one row whose EMAIL is null.
			sql = new StringBuffer(511);
			// The comma join in PASSWORD_POLICY_SELECT needs this join condition; without it each
			// policy would pair with every row of NOTIFICATION_EMAIL.
			sql.append(PASSWORD_POLICY_SELECT)
               .append(" WHERE (NOTIFICATION_EMAIL.PASSWORD_POLICY_ID = PP.ID)")
               .append(" AND ").append(sFilter);
            // UNION ALL needs both selects to return the same number of columns in the same order.
            // That is why PASSWORD_POLICY_NULL_SELECT repeats the column list of
            // PASSWORD_POLICY_SELECT_0 with null in the EMAIL position, and why a column added to
            // one string must be added to the other at the same position.
            sql.append(" UNION ALL ");
            // The NOT IN subquery limits this half to policies without any email row, so no policy
            // appears in both halves. The same filter is appended to both halves so that each half
            // is restricted to the requested policy.
            sql.append(PASSWORD_POLICY_NULL_SELECT)
               .append(" WHERE (PP.ID NOT IN")
               .append(" (SELECT DISTINCT PASSWORD_POLICY_ID FROM NOTIFICATION_EMAIL))")
               .append(" AND ").append(sFilter);

            // The statement is created only after the SQL text is built, so a failure while
            // building the filter leaves nothing for the finally block to close.
            statement = poConnection.createStatement();
			Debug.println("getPasswordPolicy:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement,sql);
			// Only whether a first row exists is checked. An empty result becomes
			// NoSuchEntryException, which is not a SQLException, so it passes the catch and leaves
			// through the finally block with bInException still false.
			if ( !(rs.next()) )
				throw new NoSuchEntryException("No such password policy defined.");

            // EMAIL is named as the column whose value changes from row to row for the same
            // policy, matching the one-row-per-email shape of the query. makeSQLEntry receives the
            // cursor already standing on the first row.
            List multiCols = new ArrayList(1);
            multiCols.add("EMAIL");
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.PASSWORD_POLICY, multiCols);
			
		} catch (SQLException e) {
			bInException = true;
			// Fatal errors go to handleFatalSQLException first. If that call throws, its exception
			// propagates in place of the DataStoreException built on the next line.
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getPasswordPolicy");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();

			} catch (SQLException e) {
				// A close failure is reported through handleUnknownSQLException only when the body
				// ended normally or with a non-SQL exception such as NoSuchEntryException.
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"getPasswordPolicy");
			}
		}
		
		// Every failure path above leaves by an exception, so reaching this line means
		// makeSQLEntry ran on a real first row.
		return oReturn;
	}

	/**
	 * Retrieves the default password policy.
	 *
	 * @param poConnection                Connection
	 *
	 * @returns                           SQLEntry
	 *
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
    SQLEntry getDefaultPasswordPolicy( Connection poConnection )
			throws NoSuchEntryException, DataStoreException
	{
		SQLEntry	  oReturn         = null;
		Statement    statement        = null;
		ResultSet    rs               = null;
		StringBuffer sql              = null;
		boolean      bInException     = false;

		try {
			// Same two-half shape as getPasswordPolicy, with the unique-key filter replaced by the
			// condition DEFAULT_POLICY = 1 built from DAL_TRUE in both halves.
			sql = new StringBuffer(255);
			sql.append(PASSWORD_POLICY_SELECT)
               .append(" WHERE (NOTIFICATION_EMAIL.PASSWORD_POLICY_ID = PP.ID)" +
                " AND (DEFAULT_POLICY = ")
			   .append(DAL_TRUE)
			   .append(")");
            sql.append(" UNION ALL ");
            sql.append(PASSWORD_POLICY_NULL_SELECT)
               .append(" WHERE (PP.ID NOT IN")
               .append(" (SELECT DISTINCT PASSWORD_POLICY_ID FROM NOTIFICATION_EMAIL))")
               .append(" AND (DEFAULT_POLICY = ").append(DAL_TRUE).append(")");
            statement = poConnection.createStatement();

			Debug.println("getDefaultPasswordPolicy:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement,sql);
			// Only the existence of a first row is checked. The query has no ORDER BY, so when
			// several rows match, the database decides which row the cursor stands on when
			// makeSQLEntry reads it.
			if ( !(rs.next()) )
				throw new NoSuchEntryException("No default policy defined.");
			List multiCols = new ArrayList(1);
            multiCols.add("EMAIL");
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.PASSWORD_POLICY, multiCols);
			
		} catch (SQLException e) {
			bInException = true;
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getDefaultPasswordPolicy");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();

			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"getDefaultPasswordPolicy");
			}
		}
		
		return oReturn;
	}

	/**
	 * Retrieves all the visible password policies.
	 *
	 * @param poConnection                Connection
	 * @param          pmapFilter         Map
	 * @param sortControl                 SortControl
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
    SQLSearchResults getPasswordPolicies( Connection poConnection,
                                    Map          pmapFilter,
                                    SortControl  sortControl)
			throws DataStoreException{

		String		 sNonKeyFilter = null;

		// The non-key filter is built with PP as its table alias, the alias that both
		// password-policy select strings give PASSWORD_POLICY, so its column references resolve in
		// either query form.
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter,"PP");
		return getPasswordPolicies(poConnection, sNonKeyFilter, sortControl);
	}


    private SQLSearchResults getPasswordPolicies(Connection poConnection,
                                        String psFilter,
                                        SortControl sortControl)
		throws DataStoreException 
    {
        
		StringBuffer sql = null;
		try {
			sql = new StringBuffer(512);
            // Both branches return the same rows. A policy with n email rows yields n rows, and a
            // policy with none yields one row whose EMAIL is null. The Oracle branch gets this
            // from a UNION ALL of an inner join and a NOT IN subquery, and the other branch from a
            // single LEFT OUTER JOIN.
            if ( m_bOracle ) {
			    sql.append(PASSWORD_POLICY_SELECT);
                sql.append(" WHERE (NOTIFICATION_EMAIL.PASSWORD_POLICY_ID = PP.ID)");
                // A null filter adds nothing, so each half then covers every policy of its kind
                // and the union lists all policies.
                if ( null != psFilter )
                    sql.append(" AND ").append(psFilter);
                sql.append(" UNION ALL ").append(PASSWORD_POLICY_NULL_SELECT);
                sql.append(" WHERE (PP.ID NOT IN")
                   .append(" (SELECT DISTINCT PASSWORD_POLICY_ID FROM NOTIFICATION_EMAIL))");
                if ( null != psFilter )
                    sql.append(" AND ").append(psFilter);
            }
            else {
                // PASSWORD_POLICY_SELECT_0 ends with FROM PASSWORD_POLICY PP and a trailing space,
                // so the join text can follow directly. WHERE is added only when there is a
                // filter, because this branch has no join condition of its own in a WHERE clause.
                sql.append(PASSWORD_POLICY_SELECT_0);
                sql.append("LEFT OUTER JOIN NOTIFICATION_EMAIL ON " +
                    "PP.ID=NOTIFICATION_EMAIL.PASSWORD_POLICY_ID ");
                if ( null != psFilter )
                    sql.append("WHERE ").append(psFilter);
            }
			// Only the SORT_BY_NAME key adds an ORDER BY; any other key, or a null sort control,
			// leaves the rows in database order. getSortKey must not return null here because
			// equals is called on it. In the Oracle branch the ORDER BY follows the second half,
			// so it orders the whole union.
			if ( null != sortControl &&
                 sortControl.getSortKey().equals("SORT_BY_NAME") ) {
				sql.append(SQLHelper.makeSortClause(sortControl, "NAME", false));
            }
            // EMAIL is named as the column that varies across rows of one policy, and ID is passed
            // as a column name, together with the sort control, to the inherited executeSearch.
            // Any SQLException it throws is handled by the catch below.
            List multiCols = new ArrayList(1);
            multiCols.add("EMAIL");
			Debug.println("getPasswordPolicies:SQL <" + sql.toString() + ">");
            return executeSearch(poConnection,
                                 sql.toString(),
                                 multiCols,
                                 sortControl,
                                 UniqueIdentifier.PASSWORD_POLICY,
                                 "ID");
			
		} catch (SQLException e) {
			// This method opens no statement itself, so unlike the single-entry readers it needs
			// no finally block.
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getPasswordPolicies");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	/**
	 * Creates the specified password policy.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws DataStoreException
	 */
	void createPasswordPolicy( Connection poConnection, SQLEntry poEntry )
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid                     = null;
		long         policyID                    = 0;
		String       policyName                  = null;
		String		 policyDescription			 = null;
		Boolean      defaultPolicyFlag           = null;
		int          minLength                   = 0;
		int          maxLength                   = 0;
		int          maxFailure                  = 3;
		Boolean      nonAlphaFlag                = null;
        Boolean      lockout                     = Boolean.TRUE;
        Boolean      passwordUnlock              = Boolean.FALSE;
		String		 exclusionList			     = null;
		String		 dictionaryFile		         = null;
		long		 lifetime			    	     = 0;
		long         lockoutDuration             = 600L; // 10 minutes
		long         resetInterval               = 86400L;
        long         minimumLifetime             = 86400L;
		int			 historySize                 = 0;
        List         notificationEmails          = null;

        // The statements are declared outside the try so the finally block can close whichever of
        // them were created. bInTransaction tells that block whether a rollback is still owed.
        boolean			bInTransaction		    = false;
		PreparedStatement    addStatement		= null;
		PreparedStatement    insertEmailStatement	= null;
		Statement		updateDefaultStatement	= null;
		boolean			bInException			= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			// The identifier's sequence number becomes the ID of the new row and the
			// PASSWORD_POLICY_ID of each email row. Every Integer, Long and Boolean attribute read
			// below is unboxed before use, so the entry must carry all of them; a missing one ends
			// in NullPointerException before any statement is prepared.
			uid                     = poEntry.getUniqueIdentifier();
			policyID                = uid.getSeqNum();
			policyName              = (String)poEntry.getAttributeValue("NAME");
			policyDescription       = (String)poEntry.getAttributeValue("DESCRIPTION");
			defaultPolicyFlag       = (Boolean)poEntry.getAttributeValue("DEFAULT_POLICY");
			minLength               = ((Integer)poEntry.getAttributeValue("MIN_LENGTH")).intValue();
			maxLength               = ((Integer)poEntry.getAttributeValue("MAX_LENGTH")).intValue();
			nonAlphaFlag            = (Boolean)poEntry.getAttributeValue("NON_LETTER");
			exclusionList		    = (String)poEntry.getAttributeValue("EXCLUSION_LIST");
			dictionaryFile		    = (String)poEntry.getAttributeValue("DICTIONARY_FILENAME");
			lifetime	        	= ((Long)poEntry.getAttributeValue("LIFETIME")).longValue();
            historySize             = ((Integer)poEntry.getAttributeValue("HISTORY_SIZE")).intValue();
            maxFailure              = ((Integer)poEntry.getAttributeValue("MAX_FAILURE")).intValue();
            lockout                 = (Boolean)poEntry.getAttributeValue("LOCKOUT");
            passwordUnlock          = (Boolean)poEntry.getAttributeValue("PASSWORD_UNLOCK");
            lockoutDuration         = ((Long)poEntry.getAttributeValue("LOCKOUT_DURATION")).longValue();
            resetInterval           = ((Long)poEntry.getAttributeValue("RESET_INTERVAL")).longValue();
            minimumLifetime         = ((Long)poEntry.getAttributeValue("MINIMUM_LIFETIME")).longValue();
            // getAttribute returns the whole EMAIL list rather than a single value. A null or
            // empty list means no email rows are written.
            notificationEmails      = poEntry.getAttribute("EMAIL");

            // Add the password policy into the database.
			StringBuffer addSQL = new StringBuffer(255);

            // Seventeen columns and seventeen placeholders. The setter indexes below follow this
            // column order, so a new column needs a new placeholder and renumbering of every
            // setter after it.
            addSQL.append("INSERT INTO PASSWORD_POLICY (ID,NAME,DESCRIPTION,DEFAULT_POLICY," +
                "MIN_LENGTH,MAX_LENGTH,NON_LETTER,");
			addSQL.append("EXCLUSION_LIST,DICTIONARY_FILENAME,LIFETIME,HISTORY_SIZE, " +
                "MAX_FAILURE, LOCKOUT, PASSWORD_UNLOCK,");
			addSQL.append("LOCKOUT_DURATION, RESET_INTERVAL, MINIMUM_LIFETIME)");
			addSQL.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			addStatement    = poConnection.prepareStatement(addSQL.toString());
			Debug.println("createPasswordPolicy:SQL <" + addSQL.toString() + ">");

			// Insert the appropriate values into the sql prepared statement.
			addStatement.setLong(1,policyID);
			addStatement.setString(2, policyName);
			// Only the description and the exclusion list are checked for null, and they are then
			// bound as SQL NULL of type VARCHAR. The Boolean flags are unboxed without a check and
			// must be present.
			if ( null == policyDescription )
				addStatement.setNull(3, java.sql.Types.VARCHAR);
			else
				addStatement.setString(3,policyDescription);
			// Each flag is bound as a short through DAL_TRUE or DAL_FALSE; for example
			// Boolean.TRUE for DEFAULT_POLICY is stored as 1.
			addStatement.setShort(4,(defaultPolicyFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			addStatement.setInt(5,minLength);
			addStatement.setInt(6,maxLength);
			addStatement.setShort(7,(nonAlphaFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			if ( null == exclusionList )
				addStatement.setNull(8, java.sql.Types.VARCHAR);
			else
				addStatement.setString(8,exclusionList);
			addStatement.setString(9,dictionaryFile);
			addStatement.setLong(10,lifetime);
            addStatement.setInt(11,historySize);
            addStatement.setLong(12,maxFailure);
			addStatement.setShort(13,(lockout.booleanValue()) ? DAL_TRUE : DAL_FALSE);
            addStatement.setShort(14,(passwordUnlock.booleanValue()) ? DAL_TRUE : DAL_FALSE);
			addStatement.setLong(15,lockoutDuration);
			addStatement.setLong(16,resetInterval);
            addStatement.setLong(17,minimumLifetime);

			// Turn AutoCommit off since these statements are
            // a unit of work.
			if ( poConnection.getAutoCommit() )
				poConnection.setAutoCommit(false);
			// Set right after auto-commit is switched off, so from here any exception makes the
			// finally block roll back the default-flag update, the policy insert and the email
			// inserts together.
			bInTransaction = true;

			// Clear the default flag on the current default password policy.
			if ( defaultPolicyFlag ) {
				// Runs before the insert so that it clears the flag only on rows that were default
				// until now; run after the insert, it would also clear the new row. Because it
				// clears every row holding DAL_TRUE, the new policy is the only default after the
				// commit.
				StringBuffer updateSQL = new StringBuffer(255);
				updateSQL.append("UPDATE PASSWORD_POLICY SET " +
							"DEFAULT_POLICY = ")
						 .append(DAL_FALSE)
						 .append(" ")
						 .append("WHERE (DEFAULT_POLICY = ")
						 .append(DAL_TRUE)
						 .append(")");
				updateDefaultStatement = poConnection.createStatement();
				Debug.println("createPasswordPolicy:SQL <" + updateSQL.toString() + ">");
				SQLHelper.executeUpdate(updateDefaultStatement,updateSQL);
			}

			// Add the policy to the database.
			SQLHelper.executeUpdate(addStatement,addSQL);

			Debug.println("Adding emails : " + notificationEmails);
            // A null or empty list writes nothing. The policy ID is written into the SQL text as a
            // number and each address is bound to the single placeholder, so one prepared
            // statement serves every address. A list holding the same address twice inserts it
            // twice unless the table rejects the second row, and such an error rolls back the
            // whole creation.
            if ( null != notificationEmails && !notificationEmails.isEmpty() ) {
               String insertSQL = "INSERT INTO NOTIFICATION_EMAIL "
                        + "(PASSWORD_POLICY_ID, EMAIL) VALUES ("
                        + policyID + ",?)";

                insertEmailStatement = poConnection.prepareStatement(insertSQL);
                Iterator emailIter = notificationEmails.iterator();
                while ( emailIter.hasNext() ) {
                    insertEmailStatement.setString(1, (String)emailIter.next());
                    SQLHelper.executeUpdate(insertEmailStatement, insertSQL);
                }
            }

			// Commit all units of work together.
			poConnection.commit();
			// Cleared only after the commit returns, so a failure inside commit itself still leads
			// to a rollback in the finally block.
			bInTransaction = false;
			
		} catch (SQLException e) {
			bInException = true;
			// If handleSQLException throws, that exception replaces the DataStoreException on the
			// next line; otherwise the message from the exception helper becomes the
			// DataStoreException text.
			m_oExceptionHelper.handleSQLException(e,"createPasswordPolicy");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				// The rollback runs before the statements are closed, while the connection still
				// holds the uncommitted changes of this call.
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
				
				if ( null != updateDefaultStatement )
					updateDefaultStatement.close();
				if ( null != addStatement )
					addStatement.close();
				if ( null != insertEmailStatement )
					insertEmailStatement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"createPasswordPolicy");
			}
		}
	}

	/**
	 * Updates the specified password policy.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	void updatePasswordPolicy( Connection poConnection, SQLEntry poEntry )
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   NoSuchEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid                     = null;
		long         policyID                    = 0;
		String       policyName                  = null;
		String		 policyDescription			 = null;
		Boolean      defaultPolicyFlag           = null;
		int          minLength                    = 0;
		int      	 maxLength                    = 0;
		int          maxFailure                  = 3;
		int          historySize                 = 0;
		Boolean      nonAlphaFlag                = null;
        Boolean      lockout                     = Boolean.TRUE;
        Boolean      passwordUnlock              = Boolean.FALSE;
        String		 exclusionList		     = null;
		String		 dictionaryFile		     = null;
		long		 lifetime			    	 = 0;
		long         lockoutDuration             = 0;
		long         resetInterval               = 0;
        long         minimumLifetime             = 0;
        List         notificationEmails          = null;
			
		boolean			bInTransaction			= false;
		PreparedStatement    updateStatement	= null;
		PreparedStatement    insertEmailStatement = null;
		Statement		updateDefaultStatement	= null;
		Statement		deleteEmailStatement = null;
		int				count					= 0;
		boolean			bInException			= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			// As in createPasswordPolicy, every numeric and Boolean attribute is unboxed
			// immediately and must be present; only DESCRIPTION and EXCLUSION_LIST are bound as
			// SQL NULL when missing.
			uid						= poEntry.getUniqueIdentifier();
			policyID				= uid.getSeqNum();
			policyName				= (String)poEntry.getAttributeValue("NAME");
			policyDescription		= (String)poEntry.getAttributeValue("DESCRIPTION");
			defaultPolicyFlag		= (Boolean)poEntry.getAttributeValue("DEFAULT_POLICY");
			minLength				= ((Integer)poEntry.getAttributeValue("MIN_LENGTH")).intValue();
			maxLength				= ((Integer)poEntry.getAttributeValue("MAX_LENGTH")).intValue();
			nonAlphaFlag			= (Boolean)poEntry.getAttributeValue("NON_LETTER");
			exclusionList			= (String)poEntry.getAttributeValue("EXCLUSION_LIST");
			dictionaryFile			= (String)poEntry.getAttributeValue("DICTIONARY_FILENAME");
			lifetime				= ((Long)poEntry.getAttributeValue("LIFETIME")).longValue();
			historySize             = ((Integer)poEntry.getAttributeValue("HISTORY_SIZE")).intValue();
			maxFailure              = ((Integer)poEntry.getAttributeValue("MAX_FAILURE")).intValue();
            lockout                 = (Boolean)poEntry.getAttributeValue("LOCKOUT");
            passwordUnlock          = (Boolean)poEntry.getAttributeValue("PASSWORD_UNLOCK");
			lockoutDuration         = ((Long)poEntry.getAttributeValue("LOCKOUT_DURATION")).longValue();
			resetInterval           = ((Long)poEntry.getAttributeValue("RESET_INTERVAL")).longValue();
            minimumLifetime         = ((Long)poEntry.getAttributeValue("MINIMUM_LIFETIME")).longValue();
            notificationEmails      = poEntry.getAttribute("EMAIL");
			
            StringBuffer updateSQL = new StringBuffer(255);
			
			// Sixteen SET columns plus the ID in the WHERE clause give seventeen placeholders, and
			// the policy ID is bound last at index 17. The update matches on ID only, so the row
			// count checked later is 0 exactly when no policy has this ID.
			updateSQL.append("UPDATE PASSWORD_POLICY SET NAME = ?,")
					.append("DESCRIPTION = ?,DEFAULT_POLICY = ?,")
					.append("MIN_LENGTH = ?,MAX_LENGTH = ?,NON_LETTER = ?,")
					.append("EXCLUSION_LIST = ?,")
					.append("DICTIONARY_FILENAME = ?,LIFETIME = ?,") 
					.append("HISTORY_SIZE = ?, MAX_FAILURE = ?, ")
                    .append("LOCKOUT = ?,PASSWORD_UNLOCK  = ?, ")
                    .append("LOCKOUT_DURATION = ?, RESET_INTERVAL = ?, ")
					.append("MINIMUM_LIFETIME = ? ")
                    .append("WHERE ID = ? ");

			updateStatement = poConnection.prepareStatement(updateSQL.toString());

			// Insert the appropriate values into the sql prepared statement.
			updateStatement.setString(1,policyName);
			if ( null == policyDescription )
				updateStatement.setNull(2, java.sql.Types.VARCHAR);
			else
				updateStatement.setString(2,policyDescription);
			updateStatement.setShort(3,(defaultPolicyFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			updateStatement.setInt(4,minLength);
			updateStatement.setInt(5,maxLength);
			updateStatement.setShort(6,(nonAlphaFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			if ( null == exclusionList )
				updateStatement.setNull(7, java.sql.Types.VARCHAR);
			else
				updateStatement.setString(7,exclusionList);
			updateStatement.setString(8,dictionaryFile);
			updateStatement.setLong(9,lifetime);
			updateStatement.setInt(10,historySize);
			updateStatement.setInt(11,maxFailure);
			updateStatement.setShort(12,(lockout.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			updateStatement.setShort(13,(passwordUnlock.booleanValue()) ?
							DAL_TRUE :
                                        DAL_FALSE);
			updateStatement.setLong(14,lockoutDuration);
			updateStatement.setLong(15,resetInterval);
			updateStatement.setLong(16,minimumLifetime);
			updateStatement.setLong(17,policyID);

			// Turn AutoCommit off since these statements are
            // a unit of work.
			if ( poConnection.getAutoCommit() )
				poConnection.setAutoCommit(false);
			// From here any failure rolls back all three steps below as one unit: the email
			// replacement, the clearing of the old default flag, and the policy update itself.
			bInTransaction = true;

            // A null list leaves the stored emails untouched, an empty list deletes them all and
            // inserts none, and a non-empty list replaces them. For example, stored address c and
            // new list a, b give a delete of c followed by inserts of a and b.
            if ( null != notificationEmails ) {

	            deleteEmailStatement = poConnection.createStatement();
                String deleteSQL = "DELETE FROM NOTIFICATION_EMAIL WHERE PASSWORD_POLICY_ID ="
                                        + policyID;

				// The delete runs before the inserts so that afterwards the new list is the
				// complete set for this policy instead of being added to the old addresses.
				SQLHelper.executeUpdate(deleteEmailStatement, deleteSQL);
				Debug.println("Deleting Notification Emails from Policy " + policyID);

                Debug.println("Storing emails " + notificationEmails);
                if ( !notificationEmails.isEmpty() ) {

                String insertSQL = "INSERT INTO NOTIFICATION_EMAIL "
                                 + "(PASSWORD_POLICY_ID, EMAIL) VALUES ("
                                 + policyID + ",?)";

                insertEmailStatement = poConnection.prepareStatement(insertSQL);
                Iterator emailIter = notificationEmails.iterator();
                while ( emailIter.hasNext() ) {
                    String email = (String) emailIter.next();

                    insertEmailStatement.setString(1,email);
                    SQLHelper.executeUpdate(insertEmailStatement, insertSQL);
                }
                }
            }

			// Clear the default flag on the current default password policy.
			if ( defaultPolicyFlag ) {
				// As in createPasswordPolicy this runs before the main update, which then sets
				// this row's flag to DAL_TRUE. When the flag is false no other row changes, so
				// turning it off on the current default leaves no row with DEFAULT_POLICY = 1 and
				// getDefaultPasswordPolicy then throws NoSuchEntryException.
				StringBuffer updateDefaultSQL = new StringBuffer(255);
				updateDefaultSQL.append("UPDATE PASSWORD_POLICY SET " +
							"DEFAULT_POLICY = ")
						 .append(DAL_FALSE)
						 .append(" ")
						 .append("WHERE (DEFAULT_POLICY = ")
						 .append(DAL_TRUE)
						 .append(")");
				updateDefaultStatement = poConnection.createStatement();
				Debug.println("updatePasswordPolicy:SQL <" + updateDefaultSQL.toString() + ">");
				SQLHelper.executeUpdate(updateDefaultStatement,updateDefaultSQL);
			}
			
			// Update the PasswordPolicy into the database.
			count = SQLHelper.executeUpdate(updateStatement,updateSQL);
			Debug.println("Finished updating password policy");
			// NoSuchEntryException is not a SQLException, so it skips the catch. bInTransaction is
			// still true, so the finally block rolls back the email and default-flag changes made
			// above, and bInException keeps a close failure from replacing this exception.
			if ( count == 0 ) {
				bInException = true;
				throw new NoSuchEntryException("Password Policy could not be updated because it does not exist.");
			}
			// Commit all units of work together.
			poConnection.commit();
			bInTransaction = false;
			Debug.println("Finished updating password policy");

		} catch (SQLException e) {
			bInException = true;
			e.printStackTrace();
			m_oExceptionHelper.handleSQLException(e,"updatePasswordPolicy");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
					if ( null != updateDefaultStatement )
						updateDefaultStatement.close();
					if ( null != updateStatement )
						updateStatement.close();
					if ( null != deleteEmailStatement )
						deleteEmailStatement.close();
					if ( null != insertEmailStatement )
						insertEmailStatement.close();

			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"updatePasswordPolicy");
			}
		}
	}

	// ************************************************************************
	// *********************** Admin Group Methods ****************************
	// ************************************************************************

	/**
	 * Retrieves the specified administrative group.
	 *
	 * @param poConnection                Connection
	 * @param pmapUniqueKey               Map
	 *
	 * @returns                           SQLEntry
	 *
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	SQLEntry getAdminGroup( Connection poConnection, Map pmapUniqueKey )
			throws NoSuchEntryException, DataStoreException
	{
		SQLEntry	  oReturn         = null;
		Statement    statement        = null;
		ResultSet    rs               = null;
		StringBuffer sql              = null;
		boolean      bInException     = false;

		try {
			// The filter comes from the unique-key map for ADMINISTRATIVE_GROUP and is used
			// without an alias, since ADMIN_GROUP is the only table in the query.
			String sFilter
				= m_oFilterHelper.createUniqueKeyFilter(poConnection,
				                                        UniqueIdentifier.ADMINISTRATIVE_GROUP,
                                                        pmapUniqueKey,
                                                        null);
			sql = new StringBuffer(255);
			sql.append("SELECT ID,PASSWORD_POLICY_ID,NAME,DESCRIPTION,FORCE_PASSWORD_EXPIRY,DEFAULT_PRIVATE, ")
			   .append("QUALIFIED_NAME, PARENT_ID ")
			   .append("FROM ADMIN_GROUP WHERE ")
			   .append(sFilter);

            statement = poConnection.createStatement();
			Debug.println("getAdminGroup:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement,sql);
			// Only the first row is converted; a key that matches no group gives
			// NoSuchEntryException.
			if ( !(rs.next()) )
				throw new NoSuchEntryException("No such administrative group defined.");

			// The entry must exist before getAdminGroupChildren runs, because that method reads
			// its unique identifier and stores the CHILDREN attribute on it. The children query
			// runs on the same connection while this result set is still open, and a
			// DataStoreException from it is not a SQLException, so it passes the catch and leaves
			// through the finally block.
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.ADMINISTRATIVE_GROUP, null);
			
			// Populate the group's children.
			getAdminGroupChildren(poConnection, oReturn);
			
		} catch (SQLException e) {
			bInException = true;
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminGroup");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();

			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"getAdminGroup");
			}
		}
		
		return oReturn;
	}
	
	/**
	 * Retrieves the children of this administrative group and adds them as an attribute of parentGroup.
	 *
	 * @param poConnection                Connection
	 * @param parentGroup                 SQLEntry
	 *
	 * @throws DataStoreException
	 */
	void getAdminGroupChildren( Connection poConnection, SQLEntry parentGroup )
		throws DataStoreException
	{
		// The list is created before the query so that a group with no child rows still receives
		// an empty CHILDREN value.
		LinkedList children = new LinkedList();
		Statement statement = null;
		ResultSet rs = null;
		StringBuffer sql = null;
		boolean bInException = false;
		// Read outside the try, so a parent entry without an identifier fails before any statement
		// is opened.
		SQLUniqueIdentifier parentUID = parentGroup.getUniqueIdentifier();
		
		try {
			sql = new StringBuffer(255);
			// The parent's sequence number is written into the SQL text as a number. There is no
			// ORDER BY, so the children come back in the order the database returns them.
			sql.append("SELECT CHILD_ID FROM ADMIN_GROUP_CHILDREN ")
			   .append("WHERE PARENT_ID = ")
			   .append(parentUID.getSeqNum());

			statement = poConnection.createStatement();
			Debug.println("getAdminGroupChildren:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			
			// Populate the admin group's children list
			while ( rs.next() ) {
				// Column 1 is CHILD_ID, the only column selected; each value becomes the sequence
				// number of one child identifier.
				long id = rs.getLong(1);
				
				// Child identifiers are built with class identifier ADMINISTRATIVE_GROUP, the same
				// value this class passes when reading ADMIN_GROUP rows.
				SQLUniqueIdentifier uid =
					new SQLUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP,"Testv2",id);
				children.add(uid);
			}
		} catch (SQLException e) {
			bInException = true;
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminGroupChildren");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();

			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"getAdminGroupChildren");
			}
		}
		// Added after the finally block, so it happens only when the query and the loop completed;
		// when an exception leaves the method, the entry gets no CHILDREN value.
		parentGroup.addAttributeValue("CHILDREN",children);
	}

	/**
	 * Retrieves the administrative group for the specified ownable object
	 * unique identifier.
	 *
	 * @param poConnection                Connection
	 * @param poUID                       SQLUniqueIdentifier
	 *
	 * @returns                           SQLEntry
	 *
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	SQLEntry getAdminGroupForOwnableObject( Connection poConnection,
											SQLUniqueIdentifier poUID )
			throws NoSuchEntryException, DataStoreException
	{
		SQLEntry	  oReturn         = null;
		Statement    statement        = null;
		ResultSet    rs               = null;
		StringBuffer sql              = null;
		boolean      bInException     = false;

		try {
			sql = new StringBuffer(255);
			// The group's columns carry the AG prefix because every table joined below also has an
			// ID column.
			sql.append("SELECT AG.ID,AG.PASSWORD_POLICY_ID,AG.NAME,AG.DESCRIPTION,AG.FORCE_PASSWORD_EXPIRY,AG.DEFAULT_PRIVATE, ")
			   .append("AG.QUALIFIED_NAME, AG.PARENT_ID ")
			   .append("FROM ADMIN_GROUP AG ");
			
			// Join with the table of the owned object's type.
			switch (poUID.getObjectClassIdentifier()) {
				// Each case adds the owning object's table and a condition linking its
				// ADMIN_GROUP_ID to the group, leaving the object's ID to be appended after the
				// switch. For example, a USER identifier with sequence number 42 ends the query
				// with ", USERS AU WHERE AG.ID = AU.ADMIN_GROUP_ID AND AU.ID = 42".
				case UniqueIdentifier.ADMINISTRATIVE_ROLE:
					sql.append(", ADMIN AD WHERE AG.ID = AD.ADMIN_GROUP_ID AND AD.ID = ");
					break;
				case UniqueIdentifier.APPLICATION:
					sql.append(", APP WHERE AG.ID = APP.ADMIN_GROUP_ID AND APP.ID = ");
					break;
				case UniqueIdentifier.GROUP:
					sql.append(", GROUPS GR WHERE AG.ID = GR.ADMIN_GROUP_ID AND GR.ID = ");
					break;
				case UniqueIdentifier.OWNED_URL:
					sql.append(", OWNED_WEB_SERVER_URI OURI WHERE AG.ID = OURI.ADMIN_GROUP_ID AND OURI.ID = ");
					break;
				case UniqueIdentifier.PROPERTY_DEFINITION:
					sql.append(", PROPERTY_DEF PD WHERE AG.ID = PD.ADMIN_GROUP_ID AND PD.ID = ");
					break;
				case UniqueIdentifier.USER:
					sql.append(", USERS AU WHERE AG.ID = AU.ADMIN_GROUP_ID AND AU.ID = ");
					break;
				case UniqueIdentifier.WEBSERVER:
					sql.append(", WEB_SERVER WS WHERE AG.ID = WS.ADMIN_GROUP_ID AND WS.ID = ");
					break;
				// Any other object class ends the call with DataStoreException before a statement
				// is created, so the finally block finds nothing to close.
				default:
					throw new DataStoreException("Unrecognizable object identifier type.");
			}
			// Every case leaves the text ending in an ID comparison, and the object's sequence
			// number completes it.
			sql.append(poUID.getSeqNum());

			statement = poConnection.createStatement();
			Debug.println("getAdminGroupForOwnableObject:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement,sql);
			// No row comes back when the object does not exist or its ADMIN_GROUP_ID matches no
			// group; both cases give NoSuchEntryException.
			if ( !(rs.next()) )
				throw new NoSuchEntryException("No such administrative group defined. ");

			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.ADMINISTRATIVE_GROUP, null);
			
			// Populate the group's children.
			getAdminGroupChildren(poConnection, oReturn);

		} catch (SQLException e) {
			bInException = true;
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,
					                                       "getAdminGroupForOwnableObject");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,
						                                         "getAdminGroupForOwnableObject");
			}
		}
		
		return oReturn;
	}

	/**
	 * Retrieves all the visible administrative groups.
	 *
	 * @param poConnection                Connection
	 * @param poAdminGroupSearch          AdministrativeGroupSearch
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
	SQLSearchResults getAdminGroups( Connection poConnection,
	                                 AdministrativeGroupSearch poAdminGroupSearch )
			throws DataStoreException
	{
		String       sVisibilityFilter = null;
		String		 sAdvFilter	       = null;
		String		 sFilter		   = null;

		// The visibility filter is built on the unaliased ID column of ADMIN_GROUP. The
		// advanced-search filter is built only when a search object is given; otherwise it stays
		// null and joinFilters receives null as its second part.
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(null,"ID",false);
		if ( null != poAdminGroupSearch )
			sAdvFilter
				= m_oFilterHelper.createAdvancedSearchFilter(poAdminGroupSearch,
				                                             null);
		sFilter      = m_oFilterHelper.joinFilters(sVisibilityFilter,sAdvFilter);
		// The sort control is taken from the search object, so a null search also means no
		// ordering.
		return getAdminGroups(poConnection, sFilter,
		                      (null != poAdminGroupSearch) ? poAdminGroupSearch.getSortControl() : null);
	}
	
	/**
	 * Retrieves all the visible administrative groups.
	 *
	 * @param poConnection                Connection
	 * @param          pmapFilter         Map
	 * @param sortControl                 SortControl
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
	SQLSearchResults getAdminGroups( Connection poConnection,
	                                 Map            pmapFilter,
                                     SortControl    sortControl)
			throws DataStoreException
	{
		String       sVisibilityFilter = null;
		String		 sNonKeyFilter	   = null;
		String		 sFilter		   = null;

		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(null,"ID",false);
		// Works like the search overload, with the non-key map filter in place of the advanced
		// search. Both overloads pass one combined filter string to the private getAdminGroups.
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter,null);
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter,sNonKeyFilter);		
        return getAdminGroups(poConnection, sFilter, sortControl);
	}
	
	private SQLSearchResults getAdminGroups(
                       Connection    poConnection,
                       String        psFilter,
                       SortControl   sortControl)
		throws DataStoreException {
        
		StringBuffer sql = null;
		try {
			sql = new StringBuffer(512);
			sql.append("SELECT ID,PASSWORD_POLICY_ID,NAME,DESCRIPTION,FORCE_PASSWORD_EXPIRY,DEFAULT_PRIVATE, ")
			   .append("QUALIFIED_NAME, PARENT_ID ")
			   .append("FROM ADMIN_GROUP ");
			// A null filter yields a query with no WHERE clause, which lists every row of
			// ADMIN_GROUP.
			if ( null != psFilter )
				sql.append("WHERE ").append(psFilter);
			// Only SORT_BY_NAME produces an ORDER BY, and here the one-argument makeSortClause is
			// used with no column name. getSortKey must not return null when a sort control is
			// given.
			if ( null != sortControl &&
				sortControl.getSortKey().equals("SORT_BY_NAME") )
				sql.append(SQLHelper.makeSortClause(sortControl));

			Debug.println("getAdminGroups:SQL <" + sql.toString() + ">");
            // No multi-valued column list is passed because the query yields one row per
            // ADMIN_GROUP row. Unlike getAdminGroup, this search does not fill in a CHILDREN
            // attribute for the groups it finds.
            return executeSearch(poConnection,
                                 sql.toString(),
                                 sortControl,
                                 UniqueIdentifier.ADMINISTRATIVE_GROUP);
			
		} catch (SQLException e) {
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminGroups");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	/**
	 * Creates the specified administrative group.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws DataStoreException
	 */
	void createAdminGroup( Connection poConnection, SQLEntry poEntry )
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid							= null;
		long				adminGroupID                = 0;
		String		 	 	adminGroupName              = null;
		String		 	 	adminGroupDescription		= null;
		Boolean		 	 	forcePasswordExpiryFlag		= null;
		Boolean		 	 	defaultPrivateFlag	    	= null;
		long				passwordPolicyID			= 0;
		String				adminGroupQualifiedName		= null;
		long				parentID					= 0;
        List                childrenToAdd               = null;
        List                childrenToRemove            = null;
		
		boolean				bInTransaction				= false;
		PreparedStatement   	addStatement				= null;
		PreparedStatement   	addChildrenStatement		= null;
		PreparedStatement   	removeChildrenStatement		= null;
		StringBuffer		 	sql     					= null;
		boolean				bInException				= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			// uid is reused for three identifiers in turn: the group's own, then its password
			// policy, then its parent. Each sequence number is copied out before the variable is
			// reassigned. PASSWORD_POLICY_ID must be present because its sequence number is read
			// without a null check, while PARENT_ID may be absent.
			uid							 = poEntry.getUniqueIdentifier();
			adminGroupID				 = uid.getSeqNum();
			adminGroupName			     = (String)poEntry.getAttributeValue("NAME");
			adminGroupDescription		 = (String)poEntry.getAttributeValue("DESCRIPTION");
			forcePasswordExpiryFlag		 = (Boolean)poEntry.getAttributeValue("FORCE_PASSWORD_EXPIRY");
			defaultPrivateFlag			 = (Boolean)poEntry.getAttributeValue("DEFAULT_PRIVATE");
			uid							 = (SQLUniqueIdentifier)poEntry.getAttributeValue("PASSWORD_POLICY_ID");
			passwordPolicyID			 = uid.getSeqNum();
			adminGroupQualifiedName      = (String)poEntry.getAttributeValue("QUALIFIED_NAME");
			uid                          = (SQLUniqueIdentifier)poEntry.getAttributeValue("PARENT_ID");
			// Without a parent, parentID keeps 0, which is later bound as SQL NULL; a parent whose
			// sequence number is 0 is stored the same way.
			if (uid != null)
				parentID				 = uid.getSeqNum();
            // Both child lists are iterated later without a null check, so the entry must carry
            // both, empty if there is nothing to change.
            childrenToAdd                = (List)poEntry.getAttributeValue("CHILDREN_TO_ADD");
			childrenToRemove			 = (List)poEntry.getAttributeValue("CHILDREN_TO_REMOVE");
			
			sql = new StringBuffer(255);
			// Eight columns and eight placeholders. PARENT_ID comes before QUALIFIED_NAME in this
			// list, so setter indexes 7 and 8 follow this order rather than the order of the
			// attribute reads.
			sql.append("INSERT INTO ADMIN_GROUP (ID,PASSWORD_POLICY_ID,NAME,DESCRIPTION,")
			   .append("FORCE_PASSWORD_EXPIRY,DEFAULT_PRIVATE,PARENT_ID,QUALIFIED_NAME)")
			   .append("VALUES (?,?,?,?,?,?,?,?) ");
			addStatement    = poConnection.prepareStatement(sql.toString());
			Debug.println("createAdminGroup:SQL <" + sql.toString() + ">");

			// Insert the appropriate values into the sql prepared statement.
			addStatement.setLong(1,adminGroupID);
			addStatement.setLong(2,passwordPolicyID);
			addStatement.setString(3, adminGroupName);
			if ( null == adminGroupDescription )
				addStatement.setNull(4, java.sql.Types.VARCHAR);
			else
				addStatement.setString(4, adminGroupDescription);
			addStatement.setShort(5,(forcePasswordExpiryFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			addStatement.setShort(6,(defaultPrivateFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			// 0 stands for no parent; for example, an entry without PARENT_ID gives parentID 0 and
			// a NULL PARENT_ID column of type NUMERIC.
			if (parentID == 0)
				addStatement.setNull(7, java.sql.Types.NUMERIC);
			else
				addStatement.setLong(7, parentID);
			addStatement.setString(8, adminGroupQualifiedName);
			
			// Now create a Prepared Statement to add the child entries into the 
			// Admin Group Children DB table (PARENT_ID, CHILD_ID)
			StringBuffer addChildrenSql = new StringBuffer(255);
			addChildrenSql.append("INSERT INTO ADMIN_GROUP_CHILDREN (PARENT_ID,CHILD_ID) ");
			addChildrenSql.append("VALUES (?,?) ");
			// All three statements are prepared before auto-commit is switched off, so a failure
			// while preparing ends the call without a transaction to roll back.
			addChildrenStatement = poConnection.prepareStatement(addChildrenSql.toString());
			Debug.println("addChildren:SQL <" + addChildrenSql.toString() + ">");

			// Now create a Prepared Statement for removing the child entries from the
			// Admin Group Children DB table (PARENT_ID, CHILD_ID)
			StringBuffer removeChildrenSql = new StringBuffer(255);
			removeChildrenSql.append("DELETE FROM ADMIN_GROUP_CHILDREN WHERE PARENT_ID = ? ");
			removeChildrenSql.append("AND CHILD_ID = ? ");
			removeChildrenStatement = poConnection.prepareStatement(removeChildrenSql.toString());
			Debug.println("removeChildren:SQL <" + removeChildrenSql.toString() + ">");

			// Turn AutoCommit off since these statements are
			// a unit of work.
			if ( poConnection.getAutoCommit() )
				poConnection.setAutoCommit(false);
			// From here the group insert and every child insert and delete commit or roll back as
			// one unit.
			bInTransaction = true;
			
			// Add the main entry into the database.
			SQLHelper.executeUpdate(addStatement,sql);
			
			// Now add the children for this entry.
			Iterator i = childrenToAdd.iterator();
			// Children are added before any are removed, so an identifier in both lists is
			// inserted and then deleted and ends up absent. For example, add 5 and 7 and remove 7
			// leaves only the pair of this group and child 5. One prepared statement is reused,
			// with the group's ID and each child's sequence number rebound per row.
			SQLUniqueIdentifier childUID;
			while (i.hasNext())
			{
				childUID = (SQLUniqueIdentifier)i.next();
				addChildrenStatement.setLong(1, adminGroupID);
				addChildrenStatement.setLong(2, childUID.getSeqNum());
				
				SQLHelper.executeUpdate(addChildrenStatement,addChildrenSql);
			}
			
			// The number of deleted rows is not checked, so removing a child that has no row is
			// not an error.
			i = childrenToRemove.iterator();
			while (i.hasNext())
			{
				childUID = (SQLUniqueIdentifier)i.next();
				removeChildrenStatement.setLong(1, adminGroupID);
				removeChildrenStatement.setLong(2, childUID.getSeqNum());
				
				SQLHelper.executeUpdate(removeChildrenStatement,removeChildrenSql);
			}
			// Commit all units of work together.
			poConnection.commit();
			bInTransaction = false;

		} catch (SQLException e) {
			bInException = true;
			// As in the other writers, an exception thrown by handleSQLException replaces the
			// DataStoreException on the next line.
			m_oExceptionHelper.handleSQLException(e,"createAdminGroup");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				// The rollback runs before the three statements are closed, while the uncommitted
				// insert and child changes are still pending on the connection.
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
				
				if ( null != addStatement )
					addStatement.close();
				if ( null != addChildrenStatement )
					addChildrenStatement.close();
				if ( null != removeChildrenStatement )
					removeChildrenStatement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"createAdminGroup");
			}
		}
	}

	/**
	 * Updates the specified administrative group.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	void updateAdminGroup( Connection poConnection, SQLEntry poEntry )
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   NoSuchEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid							= null;
		long				adminGroupID                = 0;
		String		 	 	adminGroupName              = null;
		String		 	 	adminGroupDescription		= null;
		Boolean		 	 	forcePasswordExpiryFlag		= null;
		Boolean		 	 	defaultPrivateFlag	    	= null;
		long				passwordPolicyID			= 0;
		String				adminGroupQualifiedName		= null;
		long				parentID					= 0;
        List                childrenToAdd               = null;
        List                childrenToRemove            = null;

		boolean				bInTransaction				= false;
		PreparedStatement   updateStatement				= null;
		PreparedStatement   addChildrenStatement		= null;
		PreparedStatement   removeChildrenStatement		= null;
		StringBuffer		sql					     	= null;
		int					count						= 0;
		boolean				bInException				= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			// The same uid reuse and attribute rules apply as in createAdminGroup:
			// PASSWORD_POLICY_ID and both child lists must be present, PARENT_ID may be absent.
			uid							 = poEntry.getUniqueIdentifier();
			adminGroupID				 = uid.getSeqNum();
			adminGroupName			     = (String)poEntry.getAttributeValue("NAME");
			adminGroupDescription		 = (String)poEntry.getAttributeValue("DESCRIPTION");
			forcePasswordExpiryFlag		 = (Boolean)poEntry.getAttributeValue("FORCE_PASSWORD_EXPIRY");
			defaultPrivateFlag			 = (Boolean)poEntry.getAttributeValue("DEFAULT_PRIVATE");
			uid							 = (SQLUniqueIdentifier)poEntry.getAttributeValue("PASSWORD_POLICY_ID");
			passwordPolicyID			 = uid.getSeqNum();
			adminGroupQualifiedName      = (String)poEntry.getAttributeValue("QUALIFIED_NAME");
			uid							 = (SQLUniqueIdentifier)poEntry.getAttributeValue("PARENT_ID");
			if (uid != null)
				parentID				 = uid.getSeqNum();
            childrenToAdd                = (List)poEntry.getAttributeValue("CHILDREN_TO_ADD");
			childrenToRemove			 = (List)poEntry.getAttributeValue("CHILDREN_TO_REMOVE");

			// First create a Prepared Statement to update the main entry
			sql = new StringBuffer(255);
			// Seven SET values followed by the group ID, which is bound last at index 8; PARENT_ID
			// at index 7 is bound as SQL NULL when parentID is 0.
			sql.append("UPDATE ADMIN_GROUP SET PASSWORD_POLICY_ID = ? , NAME = ?,")
			   .append("DESCRIPTION = ? ,FORCE_PASSWORD_EXPIRY = ? ,DEFAULT_PRIVATE = ?, ")
			   .append("QUALIFIED_NAME = ?, PARENT_ID= ? ")
			   .append("WHERE ID = ?");

			updateStatement = poConnection.prepareStatement(sql.toString());
			Debug.println("updateAdminGroup:SQL <" + sql.toString() + ">");

			// Insert the appropriate values into the sql prepared statement.
			updateStatement.setLong(1,passwordPolicyID);
			updateStatement.setString(2, adminGroupName);
			if ( null == adminGroupDescription )
				updateStatement.setNull(3, java.sql.Types.VARCHAR);
			else
				updateStatement.setString(3, adminGroupDescription);
			updateStatement.setShort(4,(forcePasswordExpiryFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			updateStatement.setShort(5,(defaultPrivateFlag.booleanValue()) ?
							DAL_TRUE :
						            DAL_FALSE);
			updateStatement.setString(6, adminGroupQualifiedName);
			if (parentID == 0)
				updateStatement.setNull(7, java.sql.Types.NUMERIC);
			else
				updateStatement.setLong(7, parentID);
			updateStatement.setLong(8,adminGroupID);

			// Create another Prepared Statement to add the child entries into the 
			// Admin Group Children DB table (PARENT_ID, CHILD_ID)
			StringBuffer addChildrenSql = new StringBuffer(255);
			addChildrenSql.append("INSERT INTO ADMIN_GROUP_CHILDREN (PARENT_ID,CHILD_ID) ");
			addChildrenSql.append("VALUES (?,?) ");
			addChildrenStatement = poConnection.prepareStatement(addChildrenSql.toString());
			Debug.println("addChildren:SQL <" + addChildrenSql.toString() + ">");

			// Now create a Prepared Statement to remove the child entries from the 
			// Admin Group Children DB table (PARENT_ID, CHILD_ID)
			StringBuffer removeChildrenSql = new StringBuffer(255);
			removeChildrenSql.append("DELETE FROM ADMIN_GROUP_CHILDREN WHERE PARENT_ID = ? ");
			removeChildrenSql.append("AND CHILD_ID = ? ");
			removeChildrenStatement = poConnection.prepareStatement(removeChildrenSql.toString());
			Debug.println("removeChildren:SQL <" + removeChildrenSql.toString() + ">");
			
			// Turn AutoCommit off since these statements are
			// a unit of work.
			if ( poConnection.getAutoCommit() )
				poConnection.setAutoCommit(false);
			bInTransaction = true;
		
			// Now update the main entry in the entry table.
			count = SQLHelper.executeUpdate(updateStatement, sql);
			// The group row is updated before any child row, so a missing group is detected first.
			// The exception is thrown inside the transaction, the finally block rolls back, and no
			// child rows are touched.
			if ( count == 0 ) {
				bInException = true;
				throw new NoSuchEntryException("Administrative Group could not be updated because it does not exist.");
			}
			// Now add the children for this entry.
			Iterator i = childrenToAdd.iterator();
			// Only the pairs named in the two lists change; children not listed keep their rows.
			// Same add-then-remove order as createAdminGroup, so an identifier in both lists ends
			// absent. Adding a child that already has a row inserts the pair again unless the
			// table rejects it, and such an error rolls back the whole update.
			SQLUniqueIdentifier childUID;
			while (i.hasNext())
			{
				childUID = (SQLUniqueIdentifier)i.next();
				addChildrenStatement.setLong(1, adminGroupID);
				addChildrenStatement.setLong(2, childUID.getSeqNum());
				
				SQLHelper.executeUpdate(addChildrenStatement, addChildrenSql);
			}
			
			i = childrenToRemove.iterator();
			while (i.hasNext())
			{
				childUID = (SQLUniqueIdentifier)i.next();
				removeChildrenStatement.setLong(1, adminGroupID);
				removeChildrenStatement.setLong(2, childUID.getSeqNum());
				
				SQLHelper.executeUpdate(removeChildrenStatement, removeChildrenSql);
			}

			// Commit all units of work together.
			poConnection.commit();
			bInTransaction = false;
			
		} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e,"updateAdminGroup");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
				if ( null != updateStatement )
					updateStatement.close();
				if ( null != addChildrenStatement )
					addChildrenStatement.close();
				if ( null != removeChildrenStatement )
					removeChildrenStatement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"updateAdminGroup");
			}
		}
	}

	// ************************************************************************
	// *********************** Admin Role Methods *****************************
	// ************************************************************************

	/**
	 * Retrieves the specified administrative role.
	 *
	 * @param poConnection                Connection
	 * @param pmapUniqueKey               Map
	 *
	 * @returns                           SQLEntry
	 *
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	SQLEntry getAdminRole( Connection poConnection, Map pmapUniqueKey )
			throws NoSuchEntryException, DataStoreException
	{
		String		  sFilter         = null;
		SQLEntry	  oReturn         = null;
		Statement    statement        = null;
		ResultSet    rs               = null;
		StringBuffer sql              = null;
		boolean      bInException     = false;

		try {
			// The role is selected by the unique-key filter for ADMINISTRATIVE_ROLE, without an
			// alias since ADMIN is the only table. Twenty-six columns are read: ID,
			// ADMIN_GROUP_ID, NAME, DESCRIPTION and twenty-two permission flags.
			sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection,UniqueIdentifier.ADMINISTRATIVE_ROLE,pmapUniqueKey,null);
			sql = new StringBuffer(255);
			sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,ADMINROLE_CREATE,ADMINROLE_MODIFY,")
			   .append("ADMINROLE_DELETE,ADMINUSER_CREATE,ADMINUSER_MODIFY,ADMINUSER_DELETE,")
			   .append("APP_CREATE,APP_MODIFY,APP_DELETE,GROUP_CREATE,GROUP_MODIFY,GROUP_DELETE,")
			   .append("PROP_DEF_CREATE,PROP_DEF_MODIFY,PROP_DEF_DELETE,USER_CREATE,USER_MODIFY,USER_DELETE,")
			   .append("SERVER_CREATE,SERVER_MODIFY,SERVER_DELETE,RESET_PASSWORD ")
			   .append("FROM ADMIN WHERE  ")
			   .append(sFilter);

            statement = poConnection.createStatement();
			Debug.println("getAdminRole:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement,sql);
			// Only the first matching row is converted; no match gives NoSuchEntryException.
			if ( !(rs.next()) )
				throw new NoSuchEntryException("No such admin role defined.");
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs,UniqueIdentifier.ADMINISTRATIVE_ROLE,null);
			
		} catch (SQLException e) {
			bInException = true;
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminRole");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( null != rs )
					rs.close();
				if ( null != statement )
					statement.close();

			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"getAdminRole");
			}
		}
		
		return oReturn;
	}
	

	/**
	 * Retrieves all the visible administrative roles for the specified
	 * administrative group.
	 *
	 * @param poConnection                Connection
	 * @param         poAdminGroupUID     SQLUniqueIdentifier
	 * @param sortControl                 SortControl
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
	SQLSearchResults getAdminRolesForAdminGroup( Connection poConnection,
	                               SQLUniqueIdentifier poAdminGroupUID,
                                   SortControl sortControl)
			throws DataStoreException
	{
		String       sVisibilityFilter = null;
		
		// The four-argument visibility filter receives the group identifier, no alias and the
		// ADMIN_GROUP_ID column, and it is the entire filter for this search; no non-key filter is
		// added.
		sVisibilityFilter
			= m_oFilterHelper.createVisibilityFilter(poAdminGroupUID,null,"ADMIN_GROUP_ID",true);
		return getAdminRoles(poConnection, sVisibilityFilter, sortControl);
	}

	/**
	 * Retrieves all the visible administrative roles.
	 *
	 * @param poConnection                Connection
	 * @param pmapFilter               	  Map
	 * @param sortControl             SortControl
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
	SQLSearchResults getAdminRoles( Connection poConnection, Map pmapFilter, SortControl sortControl)
			throws DataStoreException
	{
		String       sVisibilityFilter = null;
		String	sNonKeyFilter	  = null;
		String		 sFilter		   = null;

		// Both filters use the AR alias that the private getAdminRoles gives the ADMIN table, and
		// joinFilters combines them into one WHERE fragment.
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("AR","ADMIN_GROUP_ID",false);
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter,"AR");
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter,sNonKeyFilter);
        return getAdminRoles(poConnection, sFilter, sortControl);
	}

    private SQLSearchResults getAdminRoles(
                       Connection    poConnection,
                       String        psFilter,
                       SortControl   sortControl)
		throws DataStoreException {
        
		StringBuffer sql = null;
		// Evaluated before the try because it decides both the extra column and the extra table
		// below. A sort control whose key is null throws NullPointerException here.
		boolean sortByAdminGroup =
			sortControl != null && sortControl.getSortKey().equals("SORT_BY_ADMIN_GROUP");
		try {
			sql = new StringBuffer(512);
			sql.append("SELECT AR.ID,AR.ADMIN_GROUP_ID,AR.NAME,AR.DESCRIPTION,AR.ADMINROLE_CREATE,AR.ADMINROLE_MODIFY,")
			   .append("AR.ADMINROLE_DELETE,AR.ADMINUSER_CREATE,AR.ADMINUSER_MODIFY,AR.ADMINUSER_DELETE,")
			   .append("AR.APP_CREATE,AR.APP_MODIFY,AR.APP_DELETE,AR.GROUP_CREATE,AR.GROUP_MODIFY,AR.GROUP_DELETE,")
			   .append("AR.PROP_DEF_CREATE,AR.PROP_DEF_MODIFY,AR.PROP_DEF_DELETE,AR.USER_CREATE,AR.USER_MODIFY,AR.USER_DELETE,")
			   .append("AR.SERVER_CREATE,AR.SERVER_MODIFY,AR.SERVER_DELETE,AR.RESET_PASSWORD " );
			// The AG column and the ADMIN_GROUP table depend on the same flag, so they are always
			// added together; the AG alias is only valid when both are present.
			if (sortByAdminGroup) {
				sql.append(",AG.QUALIFIED_NAME ");
			}
			sql.append(	"FROM ADMIN AR ");
			if (sortByAdminGroup) {
				sql.append(", ADMIN_GROUP AG ");
			}
			if ( null != psFilter )
				sql.append("WHERE ").append(psFilter);
			
			// The role-to-group join condition follows the WHERE clause added from psFilter just
			// above, or starts the WHERE clause when there is no filter. The extra AG.QUALIFIED_NAME
			// column is selected only so that the sort clause can refer to it.
			if (sortByAdminGroup) {
				sql.append((null != psFilter) ? "AND " : "WHERE ").append("(AR.ADMIN_GROUP_ID=AG.ID) ");
				sql.append(SQLHelper.makeSortClause(sortControl,"AG.QUALIFIED_NAME"));
			}
			else {
				// Without group sorting, only SORT_BY_NAME orders the roles, by AR.NAME; any other
				// key or a null sort control gives no ORDER BY.
				boolean sortByName =
					sortControl != null && sortControl.getSortKey().equals("SORT_BY_NAME");
				if (sortByName) {
					sql.append(SQLHelper.makeSortClause(sortControl,"AR.NAME"));
				}
			}
			
			Debug.println("getAdminRoles:SQL <" + sql.toString() + ">");
            // The four-argument executeSearch names no multi-valued columns; when group sorting is
            // on, each row also carries the AG.QUALIFIED_NAME column selected above.
            return executeSearch(poConnection,
                                 sql.toString(),
                                 sortControl,
                                 UniqueIdentifier.ADMINISTRATIVE_ROLE);
			
		} catch (SQLException e) {
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminRoles");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	
	
	/**
	 * Retrieves all the visible administrative roles assigned to the specified
	 * administrative user.
	 *
	 * @param poConnection                Connection
	 * @param poAdminUserUID              SQLUniqueIdentifier
	 * @param      sortControl		    SortControl
	 *
	 * @returns                           SQLSearchResults
	 *
	 * @throws DataStoreException
	 */
	SQLSearchResults getAdminRolesForAdminUser( Connection poConnection,
	                                         SQLUniqueIdentifier poAdminUserUID,
                                             SortControl sortControl)
			throws DataStoreException
	{
		String       sFilter  = null;
		StringBuffer sql      = null;
		// Computed outside the try for the same reason as in getAdminRoles; a sort control with a
		// null key throws here.
		boolean      sortByAdminGroup = sortControl != null &&
			   sortControl.getSortKey().equals("SORT_BY_ADMIN_GROUP");
		try {
			// Same AR-aliased visibility filter as getAdminRoles, with no non-key filter; the user
			// condition comes from the ADMIN_USER link table instead.
			sFilter = m_oFilterHelper.createVisibilityFilter("AR","ADMIN_GROUP_ID",false);
			sql = new StringBuffer(512);
			sql.append("SELECT AR.ID,AR.ADMIN_GROUP_ID,AR.NAME,AR.DESCRIPTION,AR.ADMINROLE_CREATE,AR.ADMINROLE_MODIFY,")
			   .append("AR.ADMINROLE_DELETE,AR.ADMINUSER_CREATE,AR.ADMINUSER_MODIFY,AR.ADMINUSER_DELETE,")
			   .append("AR.APP_CREATE,AR.APP_MODIFY,AR.APP_DELETE,AR.GROUP_CREATE,AR.GROUP_MODIFY,AR.GROUP_DELETE,")
			   .append("AR.PROP_DEF_CREATE,AR.PROP_DEF_MODIFY,AR.PROP_DEF_DELETE,AR.USER_CREATE,AR.USER_MODIFY,AR.USER_DELETE,")
			   .append("AR.SERVER_CREATE,AR.SERVER_MODIFY,AR.SERVER_DELETE,AR.RESET_PASSWORD ");
			if (sortByAdminGroup) {
				sql.append(",AG.QUALIFIED_NAME ");
			}
			sql.append("FROM ADMIN AR, ADMIN_USER AU ");
			if (sortByAdminGroup) {
				sql.append(", ADMIN_GROUP AG ");
			}
			// Each ADMIN_USER row with this USER_ID contributes the role named by its ADMIN_ID.
			// The user's sequence number is written into the SQL text as a number. There is no
			// DISTINCT, so two link rows for the same user and role return that role twice.
			sql.append("WHERE AU.ADMIN_ID = AR.ID AND AU.USER_ID = ")
			   .append(poAdminUserUID.getSeqNum()).append(" ");
			// The WHERE clause above always exists, so the visibility filter and the group join
			// are appended with AND, where getAdminRoles has to choose between WHERE and AND.
			if ( null != sFilter )
				sql.append(" AND ").append(sFilter);
			if (sortByAdminGroup) {
				sql.append(" AND (AG.ID=AR.ADMIN_GROUP_ID) ");
				sql.append(SQLHelper.makeSortClause(sortControl,"AG.QUALIFIED_NAME"));
			} else {
				boolean sortByName = sortControl != null &&
					sortControl.getSortKey().equals("SORT_BY_NAME");
				if (sortByName) {
					sql.append(SQLHelper.makeSortClause(sortControl,"AR.NAME"));
				}
				
			}

			Debug.println("getAdminRolesForAdminUser:SQL <" + sql.toString() + ">");
            return executeSearch(poConnection,
                                 sql.toString(),
                                 sortControl,
                                 UniqueIdentifier.ADMINISTRATIVE_ROLE);
			
		} catch (SQLException e) {
			if ( m_oExceptionHelper.isDBFatalException(e) )
				m_oExceptionHelper.handleFatalSQLException(e,"getAdminRolesForAdminUser");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	/**
	 * Creates the specified administrative role.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws DataStoreException
	 */
	void createAdminRole( Connection poConnection, SQLEntry poEntry )
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid						= null;
		long				adminRoleID             = 0;
		String		 	 	adminRoleName           = null;
		String			 	adminRoleDescription    = null;
		Boolean		 	 	adminRoleCreateFlag		= null;
		Boolean		 	 	adminRoleModifyFlag	    = null;
		Boolean		 	 	adminRoleDeleteFlag	    = null;
		Boolean		 	 	adminUserCreateFlag		= null;
		Boolean		 	 	adminUserModifyFlag		= null;
		Boolean		 	 	adminUserDeleteFlag		= null;
		Boolean		 	 	appCreateFlag			= null;
		Boolean		 	 	appModifyFlag			= null;
		Boolean		 	 	appDeleteFlag			= null;
		Boolean		 	 	groupCreateFlag			= null;
		Boolean		 	 	groupModifyFlag			= null;
		Boolean		 	 	groupDeleteFlag			= null;
		Boolean		 	 	propDefCreateFlag		= null;
		Boolean		 	 	propDefModifyFlag		= null;
		Boolean		 	 	propDefDeleteFlag		= null;
		Boolean		 	 	userCreateFlag			= null;
		Boolean		 	 	userModifyFlag			= null;
		Boolean		 	 	userDeleteFlag			= null;
		Boolean		 	 	serverCreateFlag		= null;
		Boolean		 	 	serverModifyFlag		= null;
		Boolean		 	 	serverDeleteFlag		= null;
		Boolean		 	 	resetPasswordFlag		= null;
		SQLUniqueIdentifier adminGroupUID			= null;

		boolean				bInTransaction			= false;
		PreparedStatement   prepStatement     		= null;
		StringBuffer		sql						= null;
		boolean				bInException			= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			uid						 = poEntry.getUniqueIdentifier();
			adminRoleID				 = uid.getSeqNum();
			// ADMIN_GROUP_ID must be present because its sequence number is read without a null
			// check when index 2 is bound.
			adminGroupUID			 = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");
			adminRoleName			 = (String)poEntry.getAttributeValue("NAME");
			adminRoleDescription	 = (String)poEntry.getAttributeValue("DESCRIPTION");
			// Unlike the password-policy flags, each permission flag may be null here; a null flag
			// is stored as SQL NULL rather than as 0.
			adminRoleCreateFlag  	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_CREATE");
			adminRoleModifyFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_MODIFY");
			adminRoleDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_DELETE");
			adminUserCreateFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_CREATE");
			adminUserModifyFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_MODIFY");
			adminUserDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_DELETE");
			appCreateFlag       	 = (Boolean)poEntry.getAttributeValue("APP_CREATE");
			appModifyFlag 		    	 = (Boolean)poEntry.getAttributeValue("APP_MODIFY");
			appDeleteFlag 	     	= (Boolean)poEntry.getAttributeValue("APP_DELETE");
			groupCreateFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_CREATE");
			groupModifyFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_MODIFY");
			groupDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_DELETE");
			propDefCreateFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_CREATE");
			propDefModifyFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_MODIFY");
			propDefDeleteFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_DELETE");
			userCreateFlag      	  	  = (Boolean)poEntry.getAttributeValue("USER_CREATE");
			userModifyFlag      	  	  = (Boolean)poEntry.getAttributeValue("USER_MODIFY");
			userDeleteFlag      	 = (Boolean)poEntry.getAttributeValue("USER_DELETE");
			serverCreateFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_CREATE");
			serverModifyFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_MODIFY");
			serverDeleteFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_DELETE");
			resetPasswordFlag 	 = (Boolean)poEntry.getAttributeValue("RESET_PASSWORD");

			sql = new StringBuffer(512);
			// Twenty-six placeholders: ID at 1, group at 2, name at 3, description at 4, then the
			// twenty-two permission flags at 5 through 26 in the column order listed here.
			sql.append("INSERT INTO ADMIN (ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,ADMINROLE_CREATE,ADMINROLE_MODIFY,")
			   .append("ADMINROLE_DELETE,ADMINUSER_CREATE,ADMINUSER_MODIFY,ADMINUSER_DELETE,")
			   .append("APP_CREATE,APP_MODIFY,APP_DELETE,GROUP_CREATE,GROUP_MODIFY,GROUP_DELETE,")
			   .append("PROP_DEF_CREATE,PROP_DEF_MODIFY,PROP_DEF_DELETE,USER_CREATE,USER_MODIFY,USER_DELETE,")
			   .append("SERVER_CREATE,SERVER_MODIFY,SERVER_DELETE,RESET_PASSWORD) ")
			   .append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			prepStatement    = poConnection.prepareStatement(sql.toString());
			Debug.println("createAdminRole:SQL <" + sql.toString() + ">");

			// Insert the appropriate values into the sql prepared statement.
			prepStatement.setLong(1,adminRoleID);
			prepStatement.setLong(2,adminGroupUID.getSeqNum());
			prepStatement.setString(3, adminRoleName);
			if ( null == adminRoleDescription )
				prepStatement.setNull(4, java.sql.Types.VARCHAR);
			else
				prepStatement.setString(4, adminRoleDescription);
			// The same three-way mapping is repeated for every flag: TRUE to DAL_TRUE, FALSE to
			// DAL_FALSE, and null to a NULL of type DECIMAL. For example, an entry without
			// APP_DELETE binds NULL at index 13.
			if ( null != adminRoleCreateFlag )
				prepStatement.setShort(5,(adminRoleCreateFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(5,java.sql.Types.DECIMAL);
			if ( null != adminRoleModifyFlag )
				prepStatement.setShort(6,(adminRoleModifyFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(6,java.sql.Types.DECIMAL);
			if ( null != adminRoleDeleteFlag )
				prepStatement.setShort(7,(adminRoleDeleteFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(7,java.sql.Types.DECIMAL);
			if ( null != adminUserCreateFlag )
				prepStatement.setShort(8,(adminUserCreateFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(8,java.sql.Types.DECIMAL);
			if ( null != adminUserModifyFlag )
				prepStatement.setShort(9,(adminUserModifyFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(9,java.sql.Types.DECIMAL);
			if ( null != adminUserDeleteFlag )
				prepStatement.setShort(10,(adminUserDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
				                          DAL_FALSE);
			else
				prepStatement.setNull(10,java.sql.Types.DECIMAL);
			if ( null != appCreateFlag )
				prepStatement.setShort(11,(appCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(11,java.sql.Types.DECIMAL);
			if ( null != appModifyFlag )
				prepStatement.setShort(12,(appModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(12,java.sql.Types.DECIMAL);
			if ( null != appDeleteFlag )
				prepStatement.setShort(13,(appDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(13,java.sql.Types.DECIMAL);
			if ( null != groupCreateFlag )
				prepStatement.setShort(14,(groupCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(14,java.sql.Types.DECIMAL);
			if ( null != groupModifyFlag )
				prepStatement.setShort(15,(groupModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(15,java.sql.Types.DECIMAL);
			if ( null != groupDeleteFlag )
				prepStatement.setShort(16,(groupDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(16,java.sql.Types.DECIMAL);
			if ( null != propDefCreateFlag )
				prepStatement.setShort(17,(propDefCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(17,java.sql.Types.DECIMAL);
			if ( null != propDefModifyFlag )
				prepStatement.setShort(18,(propDefModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(18,java.sql.Types.DECIMAL);
			if ( null != propDefDeleteFlag )
				prepStatement.setShort(19,(propDefDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(19,java.sql.Types.DECIMAL);
			if ( null != userCreateFlag )
				prepStatement.setShort(20,(userCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(20,java.sql.Types.DECIMAL);
			if ( null != userModifyFlag )
				prepStatement.setShort(21,(userModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(21,java.sql.Types.DECIMAL);
			if ( null != userDeleteFlag )
				prepStatement.setShort(22,(userDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(22,java.sql.Types.DECIMAL);
			if ( null != serverCreateFlag )
				prepStatement.setShort(23,(serverCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(23,java.sql.Types.DECIMAL);
			if ( null != serverModifyFlag )
				prepStatement.setShort(24,(serverModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(24,java.sql.Types.DECIMAL);
			if ( null != serverDeleteFlag )
				prepStatement.setShort(25,(serverDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(25,java.sql.Types.DECIMAL);
			if ( null != resetPasswordFlag )
				prepStatement.setShort(26,(resetPasswordFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(26,java.sql.Types.DECIMAL);

			// Turn AutoCommit off since this operation is considered a
			// unit of work.
			if ( poConnection.getAutoCommit() )
				poConnection.setAutoCommit(false);
			// The change is a single insert, but it still runs with auto-commit off so the commit
			// and the rollback in the finally block treat it like the multi-statement writes.
			bInTransaction = true;

			// Add the main entry into the database.
			SQLHelper.executeUpdate(prepStatement,sql);

			// Commit the unit of work.
			poConnection.commit();
			bInTransaction = false;
			
		} catch (SQLException e) {
			bInException = true;
			// An exception thrown by handleSQLException replaces the DataStoreException on the
			// next line.
			m_oExceptionHelper.handleSQLException(e,"createAdminRole");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
				
				if ( null != prepStatement )
					prepStatement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"createAdminRole");
			}
		}
	}

	/**
	 * Updates the specified administrative role.
	 *
	 * @param poConnection                Connection
	 * @param poEntry                     SQLEntry
	 *
	 * @throws ConcurrentModificationException
	 * @throws DuplicateEntryException
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	void updateAdminRole( Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, 
                   DuplicateEntryException,
				   NoSuchEntryException,
				   DataStoreException
	{
		SQLUniqueIdentifier uid							= null;
		long				adminRoleID                 = 0;
		String		 	 	adminRoleName               = null;
		String			 	adminRoleDescription	    = null;
		Boolean		 	 	adminRoleCreateFlag			= null;
		Boolean		 	 	adminRoleModifyFlag	    	= null;
		Boolean		 	 	adminRoleDeleteFlag	    	= null;
		Boolean		 	 	adminUserCreateFlag			= null;
		Boolean		 	 	adminUserModifyFlag			= null;
		Boolean		 	 	adminUserDeleteFlag			= null;
		Boolean		 	 	appCreateFlag				= null;
		Boolean		 	 	appModifyFlag				= null;
		Boolean		 	 	appDeleteFlag				= null;
		Boolean		 	 	groupCreateFlag				= null;
		Boolean		 	 	groupModifyFlag				= null;
		Boolean		 	 	groupDeleteFlag				= null;
		Boolean		 	 	propDefCreateFlag			= null;
		Boolean		 	 	propDefModifyFlag			= null;
		Boolean		 	 	propDefDeleteFlag			= null;
		Boolean		 	 	userCreateFlag				= null;
		Boolean		 	 	userModifyFlag				= null;
		Boolean		 	 	userDeleteFlag				= null;
		Boolean		 	 	serverCreateFlag			= null;
		Boolean		 	 	serverModifyFlag			= null;
		Boolean		 	 	serverDeleteFlag			= null;
		Boolean		 	 	resetPasswordFlag			= null;
		SQLUniqueIdentifier adminGroupUID				= null;
		boolean				bInTransaction				= false;
		PreparedStatement   prepStatement				= null;
		StringBuffer		sql							= null;
		int					count						= 0;
		boolean				bInException				= false;

		// Retrieve the attributes from the SQLEntry.
		try {
			// Same attribute rules as createAdminRole: ADMIN_GROUP_ID is required, while
			// DESCRIPTION and every permission flag may be null.
			uid						 = poEntry.getUniqueIdentifier();
			adminRoleID				 = uid.getSeqNum();
			adminGroupUID			 = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");
			adminRoleName			 = (String)poEntry.getAttributeValue("NAME");
			adminRoleDescription	 = (String)poEntry.getAttributeValue("DESCRIPTION");
			adminRoleCreateFlag  	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_CREATE");
			adminRoleModifyFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_MODIFY");
			adminRoleDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINROLE_DELETE");
			adminUserCreateFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_CREATE");
			adminUserModifyFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_MODIFY");
			adminUserDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("ADMINUSER_DELETE");
			appCreateFlag       	 = (Boolean)poEntry.getAttributeValue("APP_CREATE");
			appModifyFlag 		    	 = (Boolean)poEntry.getAttributeValue("APP_MODIFY");
			appDeleteFlag 	     	= (Boolean)poEntry.getAttributeValue("APP_DELETE");
			groupCreateFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_CREATE");
			groupModifyFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_MODIFY");
			groupDeleteFlag 	 = (Boolean)poEntry.getAttributeValue("GROUP_DELETE");
			propDefCreateFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_CREATE");
			propDefModifyFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_MODIFY");
			propDefDeleteFlag   	  = (Boolean)poEntry.getAttributeValue("PROP_DEF_DELETE");
			userCreateFlag      	  	  = (Boolean)poEntry.getAttributeValue("USER_CREATE");
			userModifyFlag      	  	  = (Boolean)poEntry.getAttributeValue("USER_MODIFY");
			userDeleteFlag      	 = (Boolean)poEntry.getAttributeValue("USER_DELETE");
			serverCreateFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_CREATE");
			serverModifyFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_MODIFY");
			serverDeleteFlag    	= (Boolean)poEntry.getAttributeValue("SERVER_DELETE");
			resetPasswordFlag 	 = (Boolean)poEntry.getAttributeValue("RESET_PASSWORD");

			sql = new StringBuffer(512);
			// Each flag's index is one less than in createAdminRole, because ID moves from the
			// first column to the WHERE clause and is bound last at 26. For example, APP_DELETE is
			// index 12 here and 13 in the insert.
			sql.append("UPDATE ADMIN SET ADMIN_GROUP_ID = ?, NAME = ?,DESCRIPTION = ?,")
			   .append("ADMINROLE_CREATE = ? , ADMINROLE_MODIFY = ?,ADMINROLE_DELETE = ?,")
			   .append("ADMINUSER_CREATE = ? ,ADMINUSER_MODIFY = ? ,ADMINUSER_DELETE =?,")
			   .append("APP_CREATE = ? ,APP_MODIFY = ? ,APP_DELETE = ?,GROUP_CREATE = ?,")
			   .append("GROUP_MODIFY =?,GROUP_DELETE = ?,PROP_DEF_CREATE = ?, PROP_DEF_MODIFY = ?,")
			   .append("PROP_DEF_DELETE = ?,USER_CREATE = ?,USER_MODIFY = ?,USER_DELETE = ?,")
			   .append("SERVER_CREATE = ?,SERVER_MODIFY = ?,SERVER_DELETE = ?,RESET_PASSWORD =? ")
			   .append("WHERE ID = ? ");
			prepStatement = poConnection.prepareStatement(sql.toString());
			Debug.println("updateAdminRole:SQL <" + sql.toString() + ">");

			// Insert the appropriate values into the sql prepared statement.
			prepStatement.setLong(1,adminGroupUID.getSeqNum());
			prepStatement.setString(2, adminRoleName);
			if ( null == adminRoleDescription )
				prepStatement.setNull(3, java.sql.Types.VARCHAR);
			else
				prepStatement.setString(3, adminRoleDescription);
			// Same mapping as in createAdminRole: TRUE to 1, FALSE to 0, null to a DECIMAL NULL.
			if ( null != adminRoleCreateFlag )
				prepStatement.setShort(4,(adminRoleCreateFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(4,java.sql.Types.DECIMAL);
			if ( null != adminRoleModifyFlag )
				prepStatement.setShort(5,(adminRoleModifyFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(5,java.sql.Types.DECIMAL);
			if ( null != adminRoleDeleteFlag )
				prepStatement.setShort(6,(adminRoleDeleteFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(6,java.sql.Types.DECIMAL);
			if ( null != adminUserCreateFlag )
				prepStatement.setShort(7,(adminUserCreateFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(7,java.sql.Types.DECIMAL);
			if ( null != adminUserModifyFlag )
				prepStatement.setShort(8,(adminUserModifyFlag.booleanValue()) ?
				                         DAL_TRUE :
				                         DAL_FALSE);
			else
				prepStatement.setNull(8,java.sql.Types.DECIMAL);
			if ( null != adminUserDeleteFlag )
				prepStatement.setShort(9,(adminUserDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
				                          DAL_FALSE);
			else
				prepStatement.setNull(9,java.sql.Types.DECIMAL);
			if ( null != appCreateFlag )
				prepStatement.setShort(10,(appCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(10,java.sql.Types.DECIMAL);
			if ( null != appModifyFlag )
				prepStatement.setShort(11,(appModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(11,java.sql.Types.DECIMAL);
			if ( null != appDeleteFlag )
				prepStatement.setShort(12,(appDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(12,java.sql.Types.DECIMAL);
			if ( null != groupCreateFlag )
				prepStatement.setShort(13,(groupCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(13,java.sql.Types.DECIMAL);
			if ( null != groupModifyFlag )
				prepStatement.setShort(14,(groupModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(14,java.sql.Types.DECIMAL);
			if ( null != groupDeleteFlag )
				prepStatement.setShort(15,(groupDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(15,java.sql.Types.DECIMAL);
			if ( null != propDefCreateFlag )
				prepStatement.setShort(16,(propDefCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(16,java.sql.Types.DECIMAL);
			if ( null != propDefModifyFlag )
				prepStatement.setShort(17,(propDefModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(17,java.sql.Types.DECIMAL);
			if ( null != propDefDeleteFlag )
				prepStatement.setShort(18,(propDefDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(18,java.sql.Types.DECIMAL);
			if ( null != userCreateFlag )
				prepStatement.setShort(19,(userCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(19,java.sql.Types.DECIMAL);
			if ( null != userModifyFlag )
				prepStatement.setShort(20,(userModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(20,java.sql.Types.DECIMAL);
			if ( null != userDeleteFlag )
				prepStatement.setShort(21,(userDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(21,java.sql.Types.DECIMAL);
			if ( null != serverCreateFlag )
				prepStatement.setShort(22,(serverCreateFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(22,java.sql.Types.DECIMAL);
			if ( null != serverModifyFlag )
				prepStatement.setShort(23,(serverModifyFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(23,java.sql.Types.DECIMAL);
			if ( null != serverDeleteFlag )
				prepStatement.setShort(24,(serverDeleteFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(24,java.sql.Types.DECIMAL);
			if ( null != resetPasswordFlag )
				prepStatement.setShort(25,(resetPasswordFlag.booleanValue()) ?
				                          DAL_TRUE :
			        	                  DAL_FALSE);
			else
				prepStatement.setNull(25,java.sql.Types.DECIMAL);
				
				// The role ID bound here is the only WHERE condition, so at most the rows with
				// this ID change, and the returned count is 0 when none has it.
				prepStatement.setLong(26,adminRoleID);

			// Turn AutoCommit off since this operation is considered a
			// unit of work.
			if ( poConnection.getAutoCommit() )
			  poConnection.setAutoCommit(false);
			bInTransaction = true;
				
			// Update the main admin role entry.
			count = SQLHelper.executeUpdate(prepStatement,sql);
			// NoSuchEntryException is thrown inside the transaction, so the finally block rolls
			// back; bInException keeps a close failure from replacing it.
			if ( count == 0 ) {
			  bInException = true;
			  throw new NoSuchEntryException("Administrative Role could not be updated because it does not exist.");
			}

			// Commit the unit of work.
			poConnection.commit();
			bInTransaction = false;
			} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e,"updateAdminRole");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));

		} finally {
			try {
				if ( bInTransaction ) {
					poConnection.rollback();
					bInTransaction = false;
				}
				
				if ( null != prepStatement )
					prepStatement.close();
			} catch (SQLException e) {
				if ( !bInException )
					m_oExceptionHelper.handleUnknownSQLException(e,"updateAdminRole");
			}
		}
	}

}
