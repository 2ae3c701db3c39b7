package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.FloatCriterion;
import zenvatia.da.admin.search.criteria.IntegerCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.admin.search.criteria.UserPropertyCriterion;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.ResultSetThresholdException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.debug.Debug;
import netscape.ldap.util.DN;

/**
 * SQLEntityHelper contains all of the methods for dealing with USER and
 * GROUP entities.
 */
class SQLEntityHelper extends SQLObjectHelper {
	// database connection data for obtaining connections
	private SQLConnectionData m_oConnectionData = null;
	// integers for storing the true and false state of a BIT data element
	static short DAL_TRUE = ((short) 1);
	/**
	 * BIT columns are written as these shorts, 1 and 0, rather than as booleans, and null flags
	 * are bound as DECIMAL nulls.
	 */
	static short DAL_FALSE = ((short) 0);
	// instance of a helper to reserve ids from the sequence table
	private SQLSequenceHelper m_oSequenceHelper = null;
	// instance of a helper to create various filters
	private SQLFilterHelper m_oFilterHelper = null;
	// instance of a helper to handle exceptions
	private SQLExceptionHelper m_oExceptionHelper = null;
	// column names in the user table
	static final String USER_COLUMNS[] = { "ID", "ADMIN_GROUP_ID",
			"PUBLIC_STATE", "SUPER_USER", "SUPER_HELP_DESK", "ADMIN_LOCKOUT",
			"NAME", "FIRST_NAME", "LAST_NAME", "EMAIL", "DN", "CREATION_DATE",
			"BEGIN_DATE", "INACTIVE_DATE", "DESCRIPTION" };
	/**
	 * Parallel to USER_COLUMNS: entry i is the JDBC type of column i. updateUser reads both arrays
	 * by index, and several methods pick columns by position (1 for ADMIN_GROUP_ID, 10 for DN), so
	 * reordering either array changes those lookups.
	 */
	static final int USER_COLUMN_TYPES[] = { java.sql.Types.DECIMAL,
			java.sql.Types.DECIMAL, java.sql.Types.BIT, java.sql.Types.BIT,
			java.sql.Types.BIT, java.sql.Types.BIT, java.sql.Types.VARCHAR,
			java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
			java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
			java.sql.Types.TIMESTAMP, java.sql.Types.TIMESTAMP,
			java.sql.Types.TIMESTAMP, java.sql.Types.VARCHAR, };
	// SQL used to update a user in the USERS table in DAL database
	static final String UPDATEUSERSQL;
	// column names in the password table
	static final String PASSWORD_COLUMNS[] = { "PASSWORD",
			"OVERRIDE_POLICY", "EXPIRATION_STATUS", "LAST_RESET",
			"PASSWORD_CREATION_DATE", "EXPIRATION_DATE",
			"LOCKOUT_EXPIRATION", "FAILED_COUNT" };
	/**
	 * Parallel to PASSWORD_COLUMNS. Index 7, FAILED_COUNT as INTEGER, also types the increment
	 * that updateUser binds.
	 */
	static final int PASSWORD_COLUMN_TYPES[] = { java.sql.Types.VARCHAR,
			java.sql.Types.BIT, java.sql.Types.INTEGER, java.sql.Types.TIMESTAMP,
			java.sql.Types.TIMESTAMP, java.sql.Types.TIMESTAMP,
			java.sql.Types.TIMESTAMP, java.sql.Types.INTEGER, };
	// SQL used to update a user's password in the PASSWORD table in DAL
	// database
	static final String UPDATEPASSWORDSQL;

	static {
		// Builds UPDATE PASSWORD SET PASSWORD = ?, ..., LOCKOUT_EXPIRATION = ?, FAILED_COUNT =
		// FAILED_COUNT + ? . The last column is always written as an increment, so FAILED_COUNT
		// has to stay last in PASSWORD_COLUMNS. The statement has eight parameters before any
		// WHERE clause.
		StringBuffer updatePassword = new StringBuffer(256);
		updatePassword.append("UPDATE PASSWORD SET ");
		// The loop stops one column short, so the last column gets the increment form and no
		// trailing comma.
		for (int i = 0; i < PASSWORD_COLUMNS.length - 1; i++) {
			updatePassword.append(PASSWORD_COLUMNS[i]);
			updatePassword.append(" = ?,");
		}
		updatePassword.append(PASSWORD_COLUMNS[PASSWORD_COLUMNS.length - 1]);
		updatePassword.append(" = ").append(
				PASSWORD_COLUMNS[PASSWORD_COLUMNS.length - 1]).append(
				" + ? ");
		UPDATEPASSWORDSQL = updatePassword.toString();
		StringBuffer updateUser = new StringBuffer(512);
		updateUser.append("UPDATE USERS SET ");
		// Starts at index 1, so ID is never in the SET list. The last column is appended
		// separately to avoid a trailing comma, which leaves 14 parameters, ADMIN_GROUP_ID through
		// DESCRIPTION.
		for (int i = 1; i < USER_COLUMNS.length - 1; i++) {
			updateUser.append(USER_COLUMNS[i]);
			updateUser.append("= ?,");
		}
		updateUser.append(USER_COLUMNS[USER_COLUMNS.length - 1]);
		updateUser.append("= ? ");
		// There is no WHERE clause here; updateUser appends one for the target ID.
		UPDATEUSERSQL = updateUser.toString();
	}

	/**
	 * Constructor to create a new SQLEntityHelper instance.
	 * 
	 * @param ClientUser
	 *            the client user the helpers work for.
	 * @param SQLConnectionData
	 *            the information necessary for obtaining a database connection.
	 */
	SQLEntityHelper(ClientUser poClientUser, SQLConnectionData poConnectionData) {
		// create sequence helper instance
		m_oSequenceHelper = new SQLSequenceHelper(poConnectionData);
		// create filter helper instance
		m_oFilterHelper = new SQLFilterHelper(poClientUser, poConnectionData);
		// create exception helper instance
		m_oExceptionHelper = new SQLExceptionHelper(poConnectionData);
		// set the connection data on this and all helpers
		setConnectionData(poConnectionData);
	} // SQLEntityHelper(ClientUser, SQLConnectionData)

	/**
	 * Sets the instance of the connection data to use for obtaining connection.
	 * 
	 * @param SQLConnectionData
	 *            the information necessary for obtaining a database connection.
	 */
	void setConnectionData(SQLConnectionData poConnectionData) {
		// The three helpers must already exist, because this forwards the same connection data to
		// each of them; the constructor creates them before calling it for that reason.
		m_oConnectionData = poConnectionData;
		m_oSequenceHelper.setConnectionData(poConnectionData);
		m_oFilterHelper.setConnectionData(poConnectionData);
		m_oExceptionHelper.setConnectionData(poConnectionData);
	} // setConnectionData(SQLConnectionData)

	/**
	 * Obtains an entity (either a user or a group) from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the object to query on.
	 * @return SQLEntry the object which matched the search criteria.
	 */
	SQLEntry getEntity(Connection poConnection, Map pmapUniqueKey)
			throws NoSuchEntryException, DataStoreException {
		// Looks the key up as a user first, then as a group. A missing user is swallowed so that
		// the group lookup runs. A DataStoreException from the user lookup is not caught and ends
		// the search without trying groups. A missing group is reported with a message that names
		// neither kind.
		SQLEntry oReturn = null;
		try {
			oReturn = getUser(poConnection, pmapUniqueKey);
		} catch (NoSuchEntryException nsee) {
			// Fall through
		} // try/catch
		if (oReturn == null) {
			try {
				oReturn = getGroup(poConnection, pmapUniqueKey);
			} catch (NoSuchEntryException nsee) {
				throw new NoSuchEntryException("No such entity defined.");
			} // try/catch
		} // if oReturn is null
		return oReturn;

	} // getEntity(Connection, Map)
	
	/*
	 * Normalizes a uniqueKey value representing an DN by converting
	 * it to lower case.
	 */
	static String normalizeDN(String givenDN) {
	  // The DN is reparsed and lowercased so that DN lookups do not depend on case. When the
	  // parsed form is empty, the given value is returned unchanged in its original case.
	  String result = new DN(givenDN).toString();
	  if (result != null && result.length() > 0)
		return result.toLowerCase();
	  else
	    return givenDN;
	} // normalizeDN(String)

	/**
	 * Obtains an administrative user from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the user to query on.
	 * @return SQLEntry the user which matched the search criteria.
	 */
	SQLEntry getAdminUser(Connection poConnection, Map pmapUniqueKey)
			throws NoSuchEntryException, DataStoreException {
		// the search filter
		String sUniqueFilter = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		// The caller's map is changed in place: its DN entry, index 10 of USER_COLUMNS, is
		// replaced by the normalized value before the filter is built.
		String givenDN = (String) pmapUniqueKey.get(USER_COLUMNS[10]);
		if (givenDN != null)
			pmapUniqueKey.put(USER_COLUMNS[10], normalizeDN(givenDN));
		try {
			// create the filter for the object
			sUniqueFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection,
					UniqueIdentifier.USER, pmapUniqueKey, "U");
			sql1 = new StringBuffer(1024);
			// get the user information
			sql1.append("SELECT ");
			// get USER entries
			for (int i = USER_COLUMNS.length - 1; i >= 0; i--) {
				sql1.append("U.").append(USER_COLUMNS[i]).append(",");
			} // for i
			// get the PASSWORD entries
			for (int i = PASSWORD_COLUMNS.length - 1; i > 0; i--) {
				sql1.append("P.").append(PASSWORD_COLUMNS[i]).append(",");
			} // for i
			// PASSWORD (index 0) is written last and without a comma, so the select list ends
			// cleanly before FROM; the loop above stops at 1 for that reason.
			sql1.append("P.").append(PASSWORD_COLUMNS[0]).append(" ");
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				// The inner join to ADMIN_USER limits the result to users with at least one admin
				// role row.
				sql1.append("FROM PASSWORD P, USERS U, ADMIN_USER AU ");
				sql1.append("WHERE (U.ID=P.USER_ID) AND (U.ID=AU.USER_ID) AND ");

			} else {
				//ms sql server version
				sql1.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				sql1.append("JOIN ADMIN_USER AU ON U.ID=AU.USER_ID WHERE ");
			} //Oracle or MSSQLServer
			// add the search filter
			sql1.append(sUniqueFilter).append(" ORDER BY NAME ");
			// get the string for the query to execute
			sql = sql1.toString();
			
			// create statement
			statement = poConnection.createStatement();
			// Only the first row is used. The query is ordered by NAME, so if the filter matches
			// several users the alphabetically first one is returned.
			rs = statement.executeQuery(sql);
			// attempt to get a user from the result set
			if (rs.next()) {
				// get an entry object from the result set
				return SQLResultSetConvertor.makeSQLEntry(rs,
						UniqueIdentifier.ADMINISTRATIVE_USER, null);
			} else {
				throw new NoSuchEntryException("No such user defined.");
			} // if rs.next()
		} catch (SQLException sqle) {
			bInException = true;
			// Fatal errors go to handleFatalSQLException first; every SQLException then leaves as
			// a DataStoreException carrying the helper's message.
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper
						.handleFatalSQLException(sqle, "getUser");
			} // if
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				// Close failures are reported only when no SQLException is already being thrown,
				// so the original error is not masked.
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getUser");
				} // if !bInException
			} // try/catch
		} // try/finally i.e. clean up

	} // getAdminUser(Connection, Map)	
	
	
	/**
	 * Obtains a user from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the user to query on.
	 * @return SQLEntry the user which matched the search criteria.
	 */
	SQLEntry getUser(Connection poConnection, Map pmapUniqueKey)
			throws NoSuchEntryException, DataStoreException {
		// the search filter
		String sUniqueFilter = null;
		// the user to return
		SQLEntry oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		// As in getAdminUser, the caller's map gets the normalized DN in place of the one given.
		String givenDN = (String) pmapUniqueKey.get(USER_COLUMNS[10]);
		if (givenDN != null)
			pmapUniqueKey.put(USER_COLUMNS[10], normalizeDN(givenDN));
		try {
			// create the filter for the object
			sUniqueFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection,
					UniqueIdentifier.USER, pmapUniqueKey, "U");
			sql1 = new StringBuffer(512);
			// get the user information
			sql1.append("SELECT ");
			// get USER entries
			for (int i = USER_COLUMNS.length - 1; i >= 0; i--) {
				sql1.append("U.").append(USER_COLUMNS[i]).append(",");
			} // for i
			// get the PASSWORD entries
			for (int i = PASSWORD_COLUMNS.length - 1; i >= 0; i--) {
				sql1.append("P.").append(PASSWORD_COLUMNS[i]).append(",");
			} // for i
			// get the USER_PROPERTY entries
			sql1.append("PR.PROPERTY_DEF_ID,");
			sql1.append("PR.BOOLEAN_VALUE,PR.DATE_VALUE,PR.FLOAT_VALUE,"
					+ "PR.INT_VALUE, PR.STRING_VALUE ");
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				// The outer join keeps users with no properties, whose property columns come back
				// null. A user with several properties yields one row per property.
				sql1.append("FROM PASSWORD P, USER_PROPERTY PR, USERS U ");
				sql1
						.append("WHERE (U.ID=P.USER_ID) AND (P.USER_ID=PR.USER_ID(+)) AND ");

			} else {
				//ms sql server version
				sql1
						.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				sql1.append("LEFT OUTER JOIN USER_PROPERTY PR ON U.ID=PR.USER_ID WHERE ");
			} //Oracle or MSSQLServer
			// add the search filter
			sql1.append(sUniqueFilter).append(" ORDER BY NAME ");
			// get the string for the query to execute
			sql = sql1.toString();
			// create statement
			statement = poConnection.createStatement();
			// execute the query
			Debug.println("getUser:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// attempt to get a user from the result set
			if (rs.next()) {
				// These names mark the property columns for the convertor; the cursor is already
				// on the first row when it is handed over.
				ArrayList lstCols = new ArrayList();
				lstCols.add("PROPERTY_DEF_ID");
				lstCols.add("BOOLEAN_VALUE");
				lstCols.add("DATE_VALUE");
				lstCols.add("FLOAT_VALUE");
				lstCols.add("INT_VALUE");
				lstCols.add("STRING_VALUE");
				// get an entry object from the result set
				oReturn = SQLResultSetConvertor.makeSQLEntry(rs,
						UniqueIdentifier.USER, lstCols);
			} else {
				throw new NoSuchEntryException("No such user defined.");
			} // if rs.next()
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper
						.handleFatalSQLException(sqle, "getUser");
			} // if
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getUser");
				} // if !bInException
			} // try/catch
		} // try/finally i.e. clean up
		return oReturn;

	} // getUser(Connection, Map)

	/**
	 * Obtains users belonging to an admin group from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the admin group whose users should be
	 *            returned.
	 * @param SortControl
	 *            the new sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getUsersForAdminGroup(Connection poConnection,
			SQLUniqueIdentifier poAdminGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisiblityFilter = null;
		// set the filter based on the admin group
		sVisiblityFilter = m_oFilterHelper.createVisibilityFilter(
				poAdminGroupUID, "U", "ADMIN_GROUP_ID", true);
		// get the users from datastore based on the constructed filter
		return getUsers(poConnection, sVisiblityFilter, sortControl);
	} // getUsersForAdminGroup(Connection, SQLUniqueIdentifier)

	/**
	 * Searches the datastore for user objects which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the user to query on.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getUsers(Connection poConnection, Map pmapFilter,
			SortControl sortControl) throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the non key filter
		String sNonKeyFilter = null;
		// the completed filter
		String sFilter = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("U",
				"ADMIN_GROUP_ID", true);
		// Same in-place DN normalization as getUser; here the key is the literal "DN".
		String givenDN = (String) pmapFilter.get("DN");
		if (givenDN != null)
			pmapFilter.put("DN", normalizeDN(givenDN));
		// create the non key filter
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, "U");
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sNonKeyFilter);
		// return all users matching the filter
		return getUsers(poConnection, sFilter, sortControl);
	} // getUsers(Connection, Map, SortControl)

	/**
	 * Builds the user search with SQLSelection instead of concatenated SQL. Columns and conditions
	 * are registered first, the optional size check runs a count over the same selection, and only
	 * then is the main query executed. The result set is passed to SQLSearchResults and is not
	 * closed here.
	 */
	SQLSearchResults getUsers(Connection conn, UserSearch search)
			throws DataStoreException {

		final SQLSelection sel = new SQLSelection(m_oFilterHelper,
				m_oConnectionData.getDatabaseType());
		final Collection propCrit = search.getAllUserPropertyCriterion();
		final SQLSelection.Table user = sel.fromTable("USERS");
		final SQLSelection.Table.Column userIDCol = user.selectColumn("ID");
		final SQLSelection.Table.Column adminGroupIDCol = user
				.selectColumn("ADMIN_GROUP_ID");

		user.selectColumn("PUBLIC_STATE");
		user.selectColumn("SUPER_USER");
		user.selectColumn("SUPER_HELP_DESK");
		user.selectColumn("NAME", search.getUserIDCriterion());
		user.selectColumn("FIRST_NAME", search.getFirstNameCriterion());
		user.selectColumn("LAST_NAME", search.getLastNameCriterion());
		user.selectColumn("EMAIL", search.getEmailAddressCriterion());
		user.selectColumn("CREATION_DATE");
		user.selectColumn("BEGIN_DATE", search.getAccountStartCriterion());
		user.selectColumn("INACTIVE_DATE", search.getAccountEndCriterion());
		user.selectColumn("DN", search.getDNCriterion());
		user.selectColumn("ADMIN_LOCKOUT", search.getUserLockoutCriterion());
		user.selectColumn("DESCRIPTION");

		// Get the password information, which isn't used for sorting.
		final SQLSelection.Table pswd = sel.joinTable("PASSWORD", "USER_ID",
				userIDCol);
		// Password columns are selected last to first, the same order as the string-built queries
		// in this class.
		for (int i = PASSWORD_COLUMNS.length - 1; i >= 0; i--)
			pswd.selectColumn(PASSWORD_COLUMNS[i]);

		// An outer join, so users without properties still appear.
		final SQLSelection.Table userProp =
			sel.outerJoinTable("USER_PROPERTY", "USER_ID", userIDCol);
		userProp.selectColumn("PROPERTY_DEF_ID");
		userProp.selectColumn("BOOLEAN_VALUE");
		userProp.selectColumn("DATE_VALUE");
		userProp.selectColumn("FLOAT_VALUE");
		userProp.selectColumn("INT_VALUE");
		userProp.selectColumn("STRING_VALUE");

		// Some sort keys will also require joins on another table.
		SQLSelection.Table adminGroup = null;
		SortControl sortControl = search.getSortControl();
		// Only SORT_BY_ADMIN_GROUP and the three name keys set their own ordering here; with any
		// other key, or none, the rows are ordered by NAME as in the string-built searches, so
		// the property rows of one user come together for SQLSearchResults.
		sel.orderBy(user.column("NAME"));
		if (sortControl != null) {
			final String sortKey = sortControl.getSortKey();
			final boolean ascending = sortControl.isAscending();

			if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
				// The ADMIN_GROUP join is created only when needed; the owner criterion below
				// reuses it rather than joining the table a second time.
				adminGroup = sel.joinTable("ADMIN_GROUP", "ID", adminGroupIDCol);
				sel.orderBy(adminGroup.selectColumn("QUALIFIED_NAME"),
						ascending);
			} else if (sortKey.equals("SORT_BY_ID")
					|| sortKey.equals("SORT_BY_FIRST_NAME")
					|| sortKey.equals("SORT_BY_LAST_NAME")) {
				sel.orderBy(getColumnForSortKey(sortKey, user), ascending);
			}
		}

		// Take the other criterion and add conditions (in the WHERE clause).
		StringCriterion sc;
		sc = search.getSecondaryNameCriterion();
		if (sc != null)
			sel.addCondition(user.column("NAME"), sc);
		sc = search.getOwnerCriterion();
		if (sc != null) {
			// Reuses the join made for sorting if there is one.
			if (adminGroup == null)
				adminGroup = sel.joinTable("ADMIN_GROUP", "ID", adminGroupIDCol);
			sel.addCondition(adminGroup.column("QUALIFIED_NAME"), sc);
		}
		sc = search.getGroupCriterion();
		if (sc != null) {
			// This is tricky, because group memberships are recorded in a
			// separate table. Thus, we may need to use membership conditions.
			filterUsersByGroup(sel, userIDCol, sc);
		}
		// Each property criterion adds its own sub-selection condition on the user ID; a null
		// collection adds none.
		if (propCrit != null) {
			final Iterator itty = propCrit.iterator();
			while (itty.hasNext()) {
				filterByUserProperty(sel, userIDCol,
						(UserPropertyCriterion) itty.next());
			}
		}

		// The visibility filter is always applied, whatever the search criteria.
		sel.addExtraConditions(m_oFilterHelper.createVisibilityFilter(
				user.mAlias, "ADMIN_GROUP_ID", true));

		// Prepare and execute the statement!
		Debug
				.println("getUsers:SQL <" + sel.makeFullStatement() + ">");
		try {
			final PreparedStatement statement = sel.makePreparedStatment(conn);
			// execute the statement and add the results to the search results
			ArrayList lstCols = new ArrayList(6);
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");

			// The count runs before the main query, so an oversized result is rejected without
			// fetching rows. A count equal to the limit passes. Unlike the string-built searches,
			// a count query that returns no row is an error here.
			if (sortControl != null && sortControl.hasSortSizeLimit()) {
				checkSizeLimit(sel, user.column("ID"), conn, statement,
						sortControl.getSortSizeLimit());
			}

			final ResultSet rs = SQLHelper.executeQuery(statement, sel
					.toString());
			return new SQLSearchResults(rs, UniqueIdentifier.USER, lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle))
				m_oExceptionHelper.handleFatalSQLException(sqle, "getUsers");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}

	} // getUsers(Connection, UserSearch)
	
	
	
	/**
	 * Runs the selection's count query on a prepared statement of its own, closed afterwards, and
	 * throws ResultSetThresholdException when the count exceeds the limit. A count query that
	 * returns no row is an error. When the check throws, the search statement is closed too.
	 */
	private static void checkSizeLimit(SQLSelection sel, SQLSelection.Table.Column idColumn,
			Connection conn, PreparedStatement statement, int sortSizeLimit)
			throws SQLException, DataStoreException {
		final String countQuery = sel.makeCountStatement(idColumn);
		boolean bChecked = false;
		final PreparedStatement countStatement = sel.makePreparedStatment(countQuery, conn);
		try {
			final ResultSet rs = SQLHelper.executeQuery(countStatement, countQuery);
			if (! rs.next())
				throw new DataStoreException
				    ("Error: failed to perform a threshold check.");
			if (rs.getInt(1) > sortSizeLimit)
				throw new ResultSetThresholdException
				    ("The result set exceeds the allowed size limit of "
				     + sortSizeLimit
				     + " items.");
			bChecked = true;
		} finally {
			try {
				countStatement.close();
			} finally {
				if (!bChecked)
					statement.close();
			}
		}
	}

	/**
	 * Runs the count query on a statement of its own, closed afterwards, and throws
	 * ResultSetThresholdException when the count exceeds the limit.
	 */
	private static void checkSizeLimit(Connection poConnection, String countQuery,
			int sortSizeLimit) throws SQLException, DataStoreException {
		final Statement countStatement = poConnection.createStatement();
		try {
			final ResultSet rs = SQLHelper.executeQuery(countStatement, countQuery);
			if (rs.next() && rs.getInt(1) > sortSizeLimit) {
				throw new ResultSetThresholdException(
						"The result set exceeds the allowed size limit of "
								+ sortSizeLimit + " items.");
			}
		} finally {
			countStatement.close();
		}
	}

	/**
	 * SORT_BY_ID sorts on NAME, the same column as SORT_BY_NAME. Any other key throws
	 * RuntimeException, so callers check the key before calling.
	 */
	private SQLSelection.Table.Column getColumnForSortKey(final String sortKey,
			final SQLSelection.Table user) {
		if (sortKey.equals("SORT_BY_NAME"))
			return user.column("NAME");
		if (sortKey.equals("SORT_BY_ID"))
			return user.column("NAME");
		if (sortKey.equals("SORT_BY_FIRST_NAME"))
			return user.column("FIRST_NAME");
		if (sortKey.equals("SORT_BY_LAST_NAME"))
			return user.column("LAST_NAME");
		throw new RuntimeException("bad sort key \"" + sortKey + "\"");
	}

	/**
	 * Accepts only the two operators listed. filterUsersByGroup calls this for every operator that
	 * can match nulls, so a null-matching operator not listed here fails with
	 * IllegalArgumentException. The string value is carried over unchanged.
	 */
	private StringCriterion makeInverseStringCriterion(final StringCriterion sc) {
		final int i;
		switch (sc.getOperator()) {
		case AbstractCriterion.NOT_EQUALS:
			i = AbstractCriterion.EQUALS;
			break;
		case StringCriterion.DOES_NOT_CONTAIN:
			i = StringCriterion.CONTAINS;
			break;
		default:
			throw new IllegalArgumentException
			    ("Inappropriate use of makeInverseStringCriterion()");
		}
		return new StringCriterion(i, sc.getStringValue());
	} // makeInverseStringCriterion(StringCriterion)

	/**
	 * String criteria go to makeInverseStringCriterion. Other types invert only NOT_EQUALS,
	 * always to EQUALS. A BooleanCriterion holds its value as an Integer, where nonzero means
	 * true. Float and Integer values are unboxed, so a null value throws NullPointerException.
	 */
	private AbstractCriterion makeInverseCriterion(AbstractCriterion absCrit) {
		if (absCrit instanceof StringCriterion) {
			return makeInverseStringCriterion((StringCriterion) absCrit);
		}
		if (absCrit.getOperator() != AbstractCriterion.NOT_EQUALS) {
			throw new IllegalArgumentException
			    ("Unsupported opertor type in makeInverseCriterion()");
		}
		if (absCrit instanceof BooleanCriterion) {
			return new BooleanCriterion(AbstractCriterion.EQUALS,
					((Integer) absCrit.getValue()).intValue() != 0);
		}
		if (absCrit instanceof DateCriterion) {
			return new DateCriterion(AbstractCriterion.EQUALS,
					(Date) absCrit.getValue());
		}
		if (absCrit instanceof FloatCriterion) {
			return new FloatCriterion(AbstractCriterion.EQUALS,
					((Float) absCrit.getValue()).floatValue());
		}
		if (absCrit instanceof IntegerCriterion) {
			return new IntegerCriterion(AbstractCriterion.EQUALS,
					((Integer) absCrit.getValue()).intValue());
		}
		throw new IllegalArgumentException
		    ("Unsupported criterion type in makeInverseCriterion()");
	} // makeInverseCriterion(AbstractCriterion)

	/**
	 * Group membership lives in USER_GROUP, so the group condition is written as a sub-selection
	 * of user IDs, with USER_GROUP joined to GROUPS on GROUP_ID.
	 */
	private void filterUsersByGroup(final SQLSelection sel,
			final SQLSelection.Table.Column userID, final StringCriterion sc) {
		// Create a sub-selection from which we'll return a set of user
		// IDs from the JOIN between USER_GROUP and GROUPS.
		final SQLSelection subSel = new SQLSelection(m_oFilterHelper,
				m_oConnectionData.getDatabaseType());
		final SQLSelection.Table link = subSel.fromTable("USER_GROUP");
		final SQLSelection.Table group = subSel.joinTable("GROUPS",
				"ID", link.column("GROUP_ID"));
		link.selectColumn("USER_ID");

		// A user with no USER_GROUP row never appears in the sub-selection. The exclusion form
		// therefore keeps such users, while the IN form drops them.
		if (SQLSelection.operationCanMatchNulls(sc.getOperator())) {
			// An operator that can match nulls is inverted and the matching
			// users are excluded instead.
			subSel.addCondition(group.column("NAME"),
					makeInverseStringCriterion(sc));
			sel.addExclusionCondition(userID, subSel);
		} else {
			// Use an IN clause to return only those users that are members of
			// the specified groups.
			subSel.addCondition(group.column("NAME"), sc);
			sel.addMembershipCondition(userID, subSel);
		}
	}

	/**
	 * Same pattern as filterUsersByGroup: a sub-selection of USER_IDs from USER_PROPERTY joined to
	 * PROPERTY_DEF and restricted to one property name, used as a membership or exclusion
	 * condition on the outer user ID.
	 */
	private void filterByUserProperty(final SQLSelection sel,
			final SQLSelection.Table.Column userID,
			final UserPropertyCriterion upCrit) throws DataStoreException {
		// This method is much like the group-filtering method, in that we
		// start by constructing a sub-selection that returns the user IDs
		// of those users with properties meeting our criteria.
		final SQLSelection subSel = new SQLSelection(m_oFilterHelper,
				m_oConnectionData.getDatabaseType());
		final SQLSelection.Table propDef = subSel.fromTable("PROPERTY_DEF");
		final SQLSelection.Table propVal =
			subSel.joinTable("USER_PROPERTY", "PROPERTY_DEF_ID",
					propDef.column("ID"));
		propVal.selectColumn("USER_ID");
		AbstractCriterion absCrit = upCrit.getCriterion();
		final String propName = upCrit.getUserPropertyName();

		boolean flipCond = false;
		if (SQLSelection.operationCanMatchNulls(absCrit.getOperator())) {
			// An operator that can match nulls is inverted and the matching
			// users are excluded instead.
			flipCond = true;
		}

		// Restrict the sub-selection to the named property.
		subSel.addCondition(propDef.column("NAME"), new StringCriterion(
				AbstractCriterion.EQUALS, propName));
		// The name restriction was added before inversion, so only the value test is inverted; the
		// sub-selection still covers the named property alone.
		if (flipCond)
			absCrit = makeInverseCriterion(absCrit);

		// Now, based on the type of criterion object, and the column name
		// we'll choose, add a criterion to the sub-selection.
		if (absCrit instanceof BooleanCriterion) {
			// The criterion type alone picks the value column, so a property has to be searched
			// with the criterion type matching the column its value is stored in.
			subSel.addCondition(propVal.column("BOOLEAN_VALUE"),
					(BooleanCriterion) absCrit);
		} else if (absCrit instanceof DateCriterion) {
			subSel.addCondition(propVal.column("DATE_VALUE"),
					(DateCriterion) absCrit);
		} else if (absCrit instanceof FloatCriterion) {
			subSel.addCondition(propVal.column("FLOAT_VALUE"),
					(FloatCriterion) absCrit);
		} else if (absCrit instanceof IntegerCriterion) {
			subSel.addCondition(propVal.column("INT_VALUE"),
					(IntegerCriterion) absCrit);
		} else if (absCrit instanceof StringCriterion) {
			subSel.addCondition(propVal.column("STRING_VALUE"),
					(StringCriterion) absCrit);
		} else {
			// Thrown for a criterion type with no value column. A flipped criterion of such a type
			// has already failed in makeInverseCriterion with IllegalArgumentException.
			throw new DataStoreException("Criterion type not yet supported.");
		}

		if (flipCond) {
			// What the sub-selection represents are the users whose property
			// values do not meet the specified requirements, so we
			// want the opposite set.
			sel.addExclusionCondition(userID, subSel);
		} else {
			sel.addMembershipCondition(userID, subSel);
		}
	}

	/**
	 * Searches the datastore for user objects which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param String
	 *            the pre-built string version of the filter to apply to the
	 *            database query.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	private SQLSearchResults getUsers(Connection poConnection, String psFilter,
			SortControl sortControl) throws DataStoreException {
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer fromClause = null;
		// portion of the select clause added to the from clause
		StringBuffer selectClause = null;
		// the string form of the completed sql query
		String sql = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// The FROM and WHERE part is kept apart from the select list so that the size check can
		// reuse it behind SELECT count(DISTINCT U.ID).
		try {
			fromClause = new StringBuffer(512);
			selectClause = new StringBuffer(256);
			selectClause.append("SELECT ");
			// get USER table columns
			for (int i = USER_COLUMNS.length - 1; i >= 0; i--) {
				selectClause.append("U.").append(USER_COLUMNS[i])
						.append(",");
			} // for i
			// now the PASSWORD table columns
			for (int i = PASSWORD_COLUMNS.length - 1; i >= 0; i--) {
				selectClause.append("P.").append(PASSWORD_COLUMNS[i])
						.append(",");
			} // for i
			selectClause
					.append("PR.PROPERTY_DEF_ID, PR.BOOLEAN_VALUE, "
							+ "PR.DATE_VALUE, PR.FLOAT_VALUE,");
			selectClause.append("PR.INT_VALUE,PR.STRING_VALUE ");
			/*
			 * if sorting by adminGroup, get the admin group name too. This is
			 * done as an additional column of the select clause.
			 */
			if (sortByAdminGroup) {
				selectClause.append(", AG.QUALIFIED_NAME ");
			} // if
			// get the rest of the sql query from clause
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				//for oracle version
				fromClause.append("FROM PASSWORD P, USER_PROPERTY PR, USERS U ");
				// if sorting by adminGroup must join ADMIN_GROUP table too
				if (sortByAdminGroup) {
					fromClause.append(", ADMIN_GROUP AG ");
				} // if
				// matching conditions for Oracle
				fromClause
						.append("WHERE (U.ID=P.USER_ID) AND (P.USER_ID=PR.USER_ID(+)) ");
				// check the input filter
				if (null != psFilter) {
					// The filter follows the Oracle join conditions with AND; with no filter, the
					// WHERE clause holds the joins alone.
					fromClause.append(" AND ").append(psFilter);
				} // if
				if (sortByAdminGroup) {
					fromClause.append(" AND (AG.ID=U.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//for mssql version
				fromClause
						.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				// if sorting by adminGroup must join ADMIN_GROUP table too
				if (sortByAdminGroup) {
					fromClause.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=U.ADMIN_GROUP_ID ");
				}
				fromClause
						.append("LEFT OUTER JOIN USER_PROPERTY PR ON U.ID=PR.USER_ID ");

				// check the input filter
				if (null != psFilter) {
					// In this branch the joins are ON clauses, so the filter alone forms the WHERE
					// clause; with a null filter there is none.
					fromClause.append(" WHERE ").append(psFilter);
				} // if
			} //Oracle or MS SQL Server
			// apply the sort control, if applicable
			if (sortControl != null) {
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// Runs before any ORDER BY is appended to fromClause. DISTINCT is needed
					// because the outer join to USER_PROPERTY gives one row per property. Example:
					// two users with three properties each give six rows but a count of 2. When
					// the count returns no row, no limit is enforced.
					// A count equal to the limit passes. With a limit of 100, 100 users are
					// accepted and 101 are rejected.
					checkSizeLimit(poConnection, "SELECT count(DISTINCT U.ID) "
							+ fromClause.toString(), sortSizeLimit);
				} // if
				// if sorting by adminGroup, the ADMIN_GROUP table is joined on
				if (sortByAdminGroup) {
					fromClause.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				} // if sorting by admin group
				else {
					// Sort keys other than the admin group and the three name keys fall back to
					// ORDER BY NAME.
					if (sortControl.getSortKey().equals("SORT_BY_ID")
							|| sortControl.getSortKey().equals(
									"SORT_BY_FIRST_NAME")
							|| sortControl.getSortKey().equals(
									"SORT_BY_LAST_NAME")) {
						fromClause.append(SQLHelper.makeSortClause(sortControl));
					} else {
						fromClause.append(" ORDER BY NAME ");
					} // if/else sort columns are normal in table
				} // if/else sorting by admin group
			} // if sort control != null
			else {
				fromClause.append(" ORDER BY NAME ");
			} // if/else sort control not defined
			// get the string for the query to execute
			sql = selectClause.append(fromClause).toString();
			// specific USER columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getUsers:SQL <" + sql.toString() + ">");
			// The result set is passed to SQLSearchResults and is not closed here.
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.USER,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle, "getUsers");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getUsers(Connection, String, SortControl)
	
	/**
	 * Obtains users belonging to a group from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the group whose users should be
	 *            returned.
	 * @param SortControl
	 *            the sort control to use
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getUsersInGroup(Connection poConnection,
			SQLUniqueIdentifier poGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// Counts the group's member rows first. That count decides whether the query is sorted at
		// all, and it is the figure checked against the sort size limit.
		try {
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// set the filter based on visibility
			sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("U",
					"ADMIN_GROUP_ID", true);
			sql1 = new StringBuffer(512);
			// get the user information
			sql1.append("SELECT ");
			// get USER entries
			for (int i = USER_COLUMNS.length - 1; i >= 0; i--) {
				sql1.append("U.").append(USER_COLUMNS[i]).append(",");
			} // for i
			// get the PASSWORD entries
			for (int i = PASSWORD_COLUMNS.length - 1; i >= 0; i--) {
				sql1.append("P.").append(PASSWORD_COLUMNS[i]).append(",");
			} // for i
			// get the USER_PROPERTY entries
			sql1.append("PR.PROPERTY_DEF_ID,PR.BOOLEAN_VALUE,PR.DATE_VALUE,"
					+ "PR.FLOAT_VALUE,");
			sql1.append("PR.INT_VALUE,PR.STRING_VALUE ");
			if (sortByAdminGroup) {
				sql1.append(",AG.QUALIFIED_NAME ");
			}
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				sql1.append("FROM PASSWORD P, USER_PROPERTY PR, USERS U ");
				// if sorting by adminGroup must join ADMIN_GROUP table too
				if (sortByAdminGroup) {
					sql1.append(", ADMIN_GROUP AG ");
				}
				sql1.append("WHERE (U.ID=P.USER_ID) AND (P.USER_ID=PR.USER_ID(+)) ");
				// This branch tests membership with IN, while the other branch joins USER_GROUP;
				// both restrict the result to the one group.
				sql1.append(" AND U.ID in (SELECT USER_ID "
						+ "FROM USER_GROUP WHERE GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
				if (sortByAdminGroup) {
					sql1.append(" AND (AG.ID=U.ADMIN_GROUP_ID) ");
				}
			} else {
				sql1
						.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				sql1.append("JOIN USER_GROUP UG ON UG.USER_ID=U.ID ");
				// if sorting by adminGroup must join ADMIN_GROUP table too
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=U.ADMIN_GROUP_ID ");
				}
				sql1
						.append("LEFT OUTER JOIN USER_PROPERTY PR ON U.ID=PR.USER_ID ");
				sql1.append("WHERE UG.GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(" ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
			}
			// check the count of the results
			String thresholdSQL = new StringBuffer().append(
					"SELECT COUNT(*) FROM " + "USER_GROUP WHERE GROUP_ID  = ")
					.append(poGroupUID.getSeqNum()).toString();
			if (Debug.isActive()) {
				Debug.println("getUsersInGroup:SQL <" + thresholdSQL + ">");
			} // Debug
			// The count covers every USER_GROUP row of the group before the visibility filter, so
			// it can exceed the number of users the main query returns. The same statement is used
			// again for the main query below.
			rs = SQLHelper.executeQuery(statement, thresholdSQL);
			int resultSize = 0;
			// get the result set
			while (rs.next()) {
				// COUNT(*) yields a single row and the loop keeps its value; if no row comes back,
				// 0 stands.
				resultSize = rs.getInt(1);
			} // while
			// perform the check
			if (Debug.isActive()) {
				Debug.println("The number of results that will be returned is "
						+ resultSize + "; global sort threshold is "
						+ m_oConnectionData.getSortThreshold());
			} // if
			// check the result set size against the global threshold
			if (resultSize < m_oConnectionData.getSortThreshold()) {
				// Reached only when the member count is below the global sort threshold. Example:
				// with a threshold of 1000, a group of 999 members is sorted and checked against
				// the size limit, while a group of 1000 gets neither.
				if (sortControl != null) {
					// add the page limit check
					if (sortControl.hasSortSizeLimit()) {
						final int sortSizeLimit = sortControl.getSortSizeLimit();
						if (resultSize > sortSizeLimit) {
							throw new ResultSetThresholdException(
									"The result set exceeds the allowed size limit of "
											+ sortSizeLimit + " items.");
						}
					} // if
					// if sorting by adminGroup, the ADMIN_GROUP table is joined
					// on
					if (sortControl.getSortKey().equals(
							"SORT_BY_ADMIN_GROUP")) {
						sql1.append(SQLHelper.makeSortClause(sortControl,
								"AG.QUALIFIED_NAME"));
					} // if sorting by admin group
					else {
						if (sortControl.getSortKey().equals(
								"SORT_BY_ID")
								|| sortControl.getSortKey().equals(
										"SORT_BY_LAST_NAME")
								|| sortControl.getSortKey().equals(
										"SORT_BY_FIRST_NAME")) {
							sql1.append(SQLHelper.makeSortClause(sortControl));
						} else {
							sql1.append(" ORDER BY NAME ");
						} // if/else sort columns are normal in table
					} // if/else sorting by admin group
				} // if sort control != null
				else {
					sql1.append(" ORDER BY NAME ");
				} // if/else sort control not defined
			} else {
				// At or above the global threshold no ORDER BY is added, and the sort control,
				// including its size limit, is not consulted.
				Debug.println("NOT sorting query results.");
			} // if input result size is within datastore limit
			// get the string for the query to execute
			sql = sql1.toString();
			// specific USER columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// execute the query
			Debug.println("getUsersInGroup:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.USER,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getUsersInGroup");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			// the statement stays open only when its results are returned
			if (null == oReturn && null != statement) {
				try {
					statement.close();
				} catch (SQLException sqle2) {
					// the original exception is the one reported
				} // try/catch
			} // if
		} // try/finally
		return oReturn;

	} // getUsersInGroup(Connection, SQLUniqueIdentifier, SortControl)

	/**
	 * Reads member IDs directly from USER_GROUP with no visibility filter. Each ID becomes a UID
	 * of class USER, the class processProperties treats as a user. An empty group gives an empty
	 * list.
	 */
	List getUserUIDsInGroup(Connection poConnection,
			SQLUniqueIdentifier poGroupUID) throws DataStoreException {
		// the search results
		LinkedList oReturn = new LinkedList();
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql = null;
		// id parsed from the result set
		long id = 0;
		// uid instance used to build up the return map
		SQLUniqueIdentifier oUID = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			sql = new StringBuffer(512);
			sql.append("SELECT USER_ID FROM USER_GROUP  ").append(
					"WHERE GROUP_ID = ").append(poGroupUID.getSeqNum())
					.append(" ");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getUserUIDsInGroup:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// loop through the result set and build up the return
			// list of uid's
			while (rs.next()) {
				// get the users id
				id = rs.getLong(1);
				// create the uid
				oUID = new SQLUniqueIdentifier(UniqueIdentifier.USER,
						"Testv2", id);
				oReturn.add(oUID);
			} // while
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getUserUIDsInGroup");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getUserUIDsInGroup");
				} // if !bInException
			} // try/catch
		} // try/finally i.e. close cursor context and return connection
		return oReturn;

	} // getUserUIDsInGroup(Connection, SQLUniqueIdentifier)

	/**
	 * Creates a new user.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLEntry
	 *            the user to create
	 */
	void createUser(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			DataStoreException {
		// uid instance used to build up the return map
		SQLUniqueIdentifier uid = null;
		// Inserts the USERS row, its PASSWORD row, its properties and its admin roles in one
		// transaction. Any failure before the commit is rolled back in the finally block.
		SQLUniqueIdentifier adminGroupUID = null;
		long userID = -1;
		long adminGroupID = -1;
		Boolean publicStateFlag = null;
		String firstName = null;
		String dn = null;
		Boolean adminLockoutFlag = null;
		long passwordID = -1;
		String password = null;
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		PreparedStatement addUserStatement = null;
		PreparedStatement addPwdStatement = null;
		StringBuffer sql1 = null;
		StringBuffer sql2 = null;
		// the size of the id block to obtain from the
		// sequence table
		int iBlockSize = 1;
		// the starting value to reserve from the database sequence table
		long lSeqStart = -1;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			uid = poEntry.getUniqueIdentifier();
			userID = uid.getSeqNum();
			adminGroupUID = (SQLUniqueIdentifier) poEntry
					.getAttributeValue(USER_COLUMNS[1]);
			// ADMIN_GROUP_ID must be set; a null UID throws NullPointerException before any
			// statement is prepared.
			adminGroupID = adminGroupUID.getSeqNum();
			// get the rest of the user attributes
			publicStateFlag = (Boolean) poEntry
					.getAttributeValue(USER_COLUMNS[2]);
			Boolean superUserFlag = (Boolean) poEntry
					.getAttributeValue(USER_COLUMNS[3]);
			Boolean superHelpDeskFlag = (Boolean) poEntry
					.getAttributeValue(USER_COLUMNS[4]);
			String userName = (String) poEntry
					.getAttributeValue(USER_COLUMNS[6]);
			firstName = (String) poEntry
					.getAttributeValue(USER_COLUMNS[7]);
			String lastName = (String) poEntry
					.getAttributeValue(USER_COLUMNS[8]);
			String email = (String) poEntry
					.getAttributeValue(USER_COLUMNS[9]);
			Date creationDate = (Date) poEntry
					.getAttributeValue(USER_COLUMNS[11]);
			Date beginDate = (Date) poEntry
					.getAttributeValue(USER_COLUMNS[12]);
			Date inactiveDate = (Date) poEntry
					.getAttributeValue(USER_COLUMNS[13]);
			dn = (String) poEntry.getAttributeValue(USER_COLUMNS[10]);
			adminLockoutFlag = (Boolean) poEntry
					.getAttributeValue(USER_COLUMNS[5]);
			String description = (String) poEntry
					.getAttributeValue(USER_COLUMNS[14]);
			// now get the password informatio
			password = (String) poEntry
					.getAttributeValue(PASSWORD_COLUMNS[0]);
			Date passwordCreationDate = (Date) poEntry
					.getAttributeValue("PASSWORD_CREATION_DATE");
			Date passwordExpirationDate = (Date) poEntry
					.getAttributeValue("EXPIRATION_DATE");
			Boolean overridePolicyFlag = (Boolean) poEntry
					.getAttributeValue("OVERRIDE_POLICY");
			// EXPIRATION_STATUS must be present; it is unboxed, so a null throws
			// NullPointerException here.
			int expirationStatus = ((Integer) poEntry
					.getAttributeValue("EXPIRATION_STATUS")).intValue();

			// reserve the appropriate number of id's
			// get the number of id's to obtain
			iBlockSize = getNewPropertyCount(poEntry) + 1;
			// Reserves one ID for the PASSWORD row plus one per new property. Example: 3 new
			// properties reserve 4 IDs, and a block starting at 500 gives the password row 500 and
			// the properties 501 to 503. The USERS row uses the ID already held in the entry's
			// UID.
			lSeqStart = m_oSequenceHelper.reserveSequence(poConnection,
					iBlockSize);
			// create the insert statement
			sql1 = new StringBuffer(512);
			// The column order here differs from USER_COLUMNS, because ADMIN_LOCKOUT comes after
			// DN. The parameter numbers below follow this list, not the array.
			sql1
					.append(
							"INSERT INTO USERS (ID,ADMIN_GROUP_ID,PUBLIC_STATE,"
									+ "SUPER_USER,SUPER_HELP_DESK,NAME,")
					.append(
							"FIRST_NAME,LAST_NAME,EMAIL,CREATION_DATE,"
									+ "BEGIN_DATE,INACTIVE_DATE,DN,ADMIN_LOCKOUT,")
					.append("DESCRIPTION) ").append(
							"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			addUserStatement = poConnection.prepareStatement(sql1.toString());
			Debug.println("createUser:SQL <" + sql1.toString() + ">" + "");
			// set the statment parameter values
			addUserStatement.setLong(1, userID);
			addUserStatement.setLong(2, adminGroupID);
			// A null flag is bound as a DECIMAL null, matching the numeric storage of BIT columns.
			if (null != publicStateFlag) {
				addUserStatement.setShort(3,
						publicStateFlag.booleanValue() ? DAL_TRUE : DAL_FALSE);
			} else {
				addUserStatement.setNull(3, java.sql.Types.DECIMAL);
			} // if/else publicStateFlag != null
			if (null != superUserFlag) {
				addUserStatement.setShort(4, superUserFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				addUserStatement.setNull(4, java.sql.Types.DECIMAL);
			} // if/else superUserFlag != null
			if (null != superHelpDeskFlag) {
				addUserStatement.setShort(5, superHelpDeskFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				addUserStatement.setNull(5, java.sql.Types.DECIMAL);
			} // if/else superHelpDeskFlag != null
			addUserStatement.setString(6, userName);
			if (null != firstName) {
				addUserStatement.setString(7, firstName);
			} else {
				addUserStatement.setNull(7, java.sql.Types.VARCHAR);
			} // if/else firstName != null
			if (null != lastName) {
				addUserStatement.setString(8, lastName);
			} else {
				addUserStatement.setNull(8, java.sql.Types.VARCHAR);
			} // if/else lastName != null
			if (null != email) {
				addUserStatement.setString(9, email);
			} else {
				addUserStatement.setNull(9, java.sql.Types.VARCHAR);
			} // if/else email != null
			addUserStatement.setTimestamp(10, m_oFilterHelper
					.convertToSQLTimestamp(creationDate));
			addUserStatement.setTimestamp(11, m_oFilterHelper
					.convertToSQLTimestamp(beginDate));
			addUserStatement.setTimestamp(12, m_oFilterHelper
					.convertToSQLTimestamp(inactiveDate));
			if (null != dn) {
				addUserStatement.setString(13, dn);
			} else {
				addUserStatement.setNull(13, java.sql.Types.VARCHAR);
			} // if/else dn != null
			if (null != adminLockoutFlag) {
				addUserStatement.setShort(14,
						adminLockoutFlag.booleanValue() ? DAL_TRUE : DAL_FALSE);
			} else {
				addUserStatement.setNull(14, java.sql.Types.DECIMAL);
			} // if/else adminLockoutFlag != null
			if (null != description) {
				addUserStatement.setString(15, description);
			} else {
				addUserStatement.setNull(15, java.sql.Types.VARCHAR);
			} // if/else description != null
			// add the sql for the password entity management
			// create the SQL statement
			sql2 = new StringBuffer(512);
			// FAILED_COUNT is always inserted as the literal 0, so only nine parameters are bound.
			sql2
					.append("INSERT INTO PASSWORD (ID, USER_ID, PASSWORD, "
							+ "PASSWORD_CREATION_DATE, EXPIRATION_DATE,")
					.append(
							"OVERRIDE_POLICY,EXPIRATION_STATUS,LOCKOUT_EXPIRATION,"
									+ "LAST_RESET,FAILED_COUNT) ").append(
							"VALUES (?,?,?,?,?,?,?,?,?,0) ");
			// create the prepared statement
			addPwdStatement = poConnection.prepareStatement(sql2.toString());
			Debug.println("createUser:SQL <" + sql2.toString() + ">" + "");
			// set the statment parameter values
			passwordID = lSeqStart++;
			addPwdStatement.setLong(1, passwordID);
			addPwdStatement.setLong(2, userID);
			addPwdStatement.setString(3, password);
			addPwdStatement.setTimestamp(4, m_oFilterHelper
					.convertToSQLTimestamp(passwordCreationDate));
			if (null != passwordExpirationDate) {
				addPwdStatement.setTimestamp(5, m_oFilterHelper
						.convertToSQLTimestamp(passwordExpirationDate));
			} else {
				addPwdStatement.setNull(5, java.sql.Types.TIMESTAMP);
			} // if/else passwordExpirationDate != null
			if (null != overridePolicyFlag) {
				addPwdStatement.setShort(6, overridePolicyFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				addPwdStatement.setNull(6, java.sql.Types.DECIMAL);
			} // if/else overridePolicyFlag != null
			addPwdStatement.setInt(7, expirationStatus);
			// Parameter 8 is LOCKOUT_EXPIRATION and parameter 9 is LAST_RESET; both start at the
			// current time.
			addPwdStatement.setTimestamp(8, m_oFilterHelper
					.convertToSQLTimestamp(new Date()));
			addPwdStatement.setTimestamp(9, m_oFilterHelper
					.convertToSQLTimestamp(new Date()));
			// Auto-commit is switched off only when it is on. bInTransaction is set right after,
			// so the rollback in finally covers every statement from here to the commit.
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			// execute the statement to add the user to the
			// datastore
			SQLHelper.executeUpdate(addUserStatement, sql1);
			// execute the statement to add the user's
			// password to the datastore
			SQLHelper.executeUpdate(addPwdStatement, sql2);
			// process the properties and the admin roles
			// for the user
			processProperties(poConnection, poEntry, userID, lSeqStart);
			// Properties are written before roles, using the IDs left over after the password row.
			processAdminUserRoles(poConnection, poEntry, userID);
			// commit the transaction
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle, "createUser");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				// bInTransaction is still true only if the commit was not reached, so the rollback
				// undoes every insert of this call.
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				if (null != addUserStatement) {
					addUserStatement.close();
				} // if
				if (null != addPwdStatement) {
					addPwdStatement.close();
				} // if
			} catch (SQLException sqle2) {
				// Close failures are logged only when no earlier exception is already on its way
				// out, so the first error is not masked.
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"createUser");
				} // if if (!bInException)
			} // try/catch
		} // try/finally
	} // createUser(Connection, SQLEntry)

	/**
	 * Updates an existing user.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLEntry
	 *            the user to update
	 */
	void updateUser(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			NoSuchEntryException, DataStoreException {
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		// number of rows affected by the execution of the
		// statement
		int count = 0;
		int iBlockSize = 1;
		long lSeqStart = -1;
		PreparedStatement updateUserStatement = null;
		PreparedStatement updatePasswordStatement = null;
		Statement updateHistoryStatement = null;
		Statement passwordIDStatement = null;
		Statement resetCount = null;
		// Collection of the password IDs to be removed from the database
		ResultSet passwordIDs = null;
		try {
			// gets the user id
			long userID = poEntry.getUniqueIdentifier().getSeqNum();
			/** Store the user sql update in a string * */
			String userWhereClause = null;
			// Only a database type of mssql, in any case, gets the CAST; every other type binds
			// the ID directly.
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("mssql")) {
				userWhereClause = " WHERE ID = CAST( ? AS NUMERIC(19,0))";
			} else {
				userWhereClause = " WHERE ID = ?";
			}
			// Sets the user update statement
			updateUserStatement = poConnection
					.prepareStatement(UPDATEUSERSQL + userWhereClause);
			/**
			 * 
			 * The ID column is not updated, since the user's unique
			 * identifier should not be updated.
			 * 
			 * Sets the parameters within the User update statement
			 */

			updateUserStatement.setLong(1, ((SQLUniqueIdentifier) poEntry
					.getAttributeValue(USER_COLUMNS[1])).getSeqNum());
			// The parameter index equals the array index. ADMIN_GROUP_ID is parameter 1 and
			// DESCRIPTION (index 14) is parameter 14, because UPDATEUSERSQL starts at
			// USER_COLUMNS[1]. USER_COLUMN_TYPES must stay parallel to USER_COLUMNS for this loop
			// to bind the right types.
			for (int i = 2; i < USER_COLUMNS.length; i++) {
				Object temp = poEntry.getAttributeValue(USER_COLUMNS[i]);
				updateColumn(updateUserStatement, temp, i, USER_COLUMN_TYPES[i]);
			} // for
			// The ID in the WHERE clause is parameter 15, the one after the 14 SET parameters,
			// which equals USER_COLUMNS.length.
			updateUserStatement.setLong(USER_COLUMNS.length, userID);

			// update the history table if necessary
			Integer size = (Integer) poEntry.getAttributeValue("HISTORYSIZE");
			// With HISTORYSIZE absent the password history is left alone. When it is present the
			// history is pruned, and for sizes above 1 the current password is also copied into
			// it.
			if (size != null) {
				updateHistoryStatement = poConnection.createStatement();
				int historySize = size.intValue();
				// Only a history size above 1 copies the current password into PASSWORD_HISTORY; a
				// size of 1 or less only prunes. The new ID is reserved before auto-commit is
				// switched off further down.
				if (historySize > 1) {
					// If new password being added to history,
					// change ID so that older version of password can be put in
					// the history.
					long newID = m_oSequenceHelper
							.reserveSequence(poConnection, 1);
					// Batch order matters. The ID change runs before the INSERT ... SELECT, so the
					// history row is copied with newID rather than the old password ID.
					String updateID = "UPDATE PASSWORD SET ID=" + newID
							+ " WHERE USER_ID=" + userID;
					updateHistoryStatement.addBatch(updateID);
					String updateOldPassword = "INSERT INTO PASSWORD_HISTORY "
							+ " SELECT ID, USER_ID, PASSWORD,"
							+ " PASSWORD_CREATION_DATE from PASSWORD"
							+ " WHERE USER_ID =" + userID;
					updateHistoryStatement.addBatch(updateOldPassword);
				}
				// Get the ID that will be deleted, update statement added to
				// rest of batch if no error occurs
				passwordIDStatement = poConnection.createStatement(
						java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
						java.sql.ResultSet.CONCUR_READ_ONLY);
				// The statement is scroll-insensitive because the pruning below moves the cursor
				// with relative(), which a forward-only result set does not allow. IDs come newest
				// first, so row n is the n-th most recent history entry.
				passwordIDs = SQLHelper.executeQuery(passwordIDStatement,
						"SELECT ID FROM PASSWORD_HISTORY WHERE USER_ID = "
								+ userID + " ORDER BY ID DESC");
				if (passwordIDs.next()) {
					// The cursor starts on the newest history row; relative(historySize - 2) moves
					// it to row historySize - 1 and returns false when there are fewer rows than
					// that, so nothing is pruned until the history is long enough. Example:
					// historySize 5 with existing IDs 40, 30, 20 and 10 puts the cursor on 10, and
					// the delete keeps 40, 30 and 20. With historySize 1 or less the cursor stays
					// on the newest row, and every existing history row for the user is deleted.
					if (historySize <= 1 || passwordIDs.relative(historySize -2)) {
						long id = passwordIDs.getLong("ID");
						String deleteOldPassword = "DELETE FROM "
								+ "PASSWORD_HISTORY WHERE ID <= " + id
								+ " AND USER_ID= " + userID;
						updateHistoryStatement.addBatch(deleteOldPassword);
					}
				}
			}

			/** Store the password sql update into a string * */
			String passwdWhereClause = null;
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("mssql")) {
				passwdWhereClause = " WHERE USER_ID = CAST( ? AS NUMERIC(19,0))";
			} else {
				passwdWhereClause = " WHERE USER_ID = ?";
			}
			// Sets the password update statement
			updatePasswordStatement = poConnection
					.prepareStatement(UPDATEPASSWORDSQL + passwdWhereClause);
			// sets the parameters for the password update statement
			updatePasswordStatement.setLong(PASSWORD_COLUMNS.length + 1, userID);
			// Parameters 1 to 7 take PASSWORD through LOCKOUT_EXPIRATION in array order.
			// FAILED_COUNT is skipped because its slot, parameter 8, carries the INCREMENT bound
			// below rather than a stored value.
			for (int i = 0; i < PASSWORD_COLUMNS.length - 1; i++) {
				Object temp = poEntry.getAttributeValue(PASSWORD_COLUMNS[i]);
				updateColumn(updatePasswordStatement, temp, i + 1,
						PASSWORD_COLUMN_TYPES[i]);
			} // for
			// Parameter 8 is the amount added to FAILED_COUNT, not a new count, typed with the
			// last entry of PASSWORD_COLUMN_TYPES.
			updatePasswordStatement.setObject(PASSWORD_COLUMNS.length, poEntry
					.getAttributeValue("INCREMENT"),
					PASSWORD_COLUMN_TYPES[PASSWORD_COLUMNS.length - 1]);

			// Figures out the new properties that should be added to the DB
			iBlockSize = getNewPropertyCount(poEntry);
			// On update the block holds only the new properties, since no password row is
			// inserted. Zero new properties still calls reserveSequence, with 0.
			lSeqStart = m_oSequenceHelper
					.reserveSequence(poConnection, iBlockSize);

			// perform the user update
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			// RESET_COUNT must be present, because a null unboxes to NullPointerException. The
			// reset runs before the PASSWORD update, whose FAILED_COUNT = FAILED_COUNT + ? then
			// adds INCREMENT to zero. Example: a count of 4, reset true and INCREMENT 1 leave a
			// count of 1.
			if (((Boolean) poEntry.getAttributeValue("RESET_COUNT"))
					.booleanValue()) {
				resetCount = poConnection.createStatement();
				SQLHelper.executeUpdate(resetCount,
						"UPDATE PASSWORD SET FAILED_COUNT = 0 where USER_ID = "
								+ userID);
				Debug
						.println("updateUser:Reseting Failed Count "
								+ " <UPDATE PASSWORD SET FAILED_COUNT = 0 where USER_ID = "
								+ userID + ">");

			}
			// execute the update statement
			Debug.println("updateUser:SQL <" + UPDATEUSERSQL + ">");
			// A zero update count means no USERS row has this ID. Setting bInException first keeps
			// close errors in finally from being logged again, and the rollback there undoes the
			// failed-count reset above.
			count = SQLHelper.executeUpdate(updateUserStatement, UPDATEUSERSQL);
			if (count == 0) {
				// indicate in exception to prevent repetition
				// of error logging during clean up
				bInException = true;
				throw new NoSuchEntryException(
						"User could not be updated because it does not exist.");
			} // if the update count is zero (0), then error was not generated
			// above
			// Update password history if updateHistoryStatement is not null
			if (updateHistoryStatement != null) {
				// The batch runs only after the user row is known to exist. It also runs before
				// the PASSWORD update below, so the copy into PASSWORD_HISTORY still sees the old
				// password and creation date.
				updateHistoryStatement.executeBatch();
			}

			// execute the update statement
			Debug.println("updateUser:SQL <" + UPDATEPASSWORDSQL + ">");
			SQLHelper.executeUpdate(updatePasswordStatement, UPDATEPASSWORDSQL);
			// process the properties and admin roles for the user
			processProperties(poConnection, poEntry, userID, lSeqStart);

			processAdminUserRoles(poConnection, poEntry, userID);
			// commit the transaction
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle, "updateUser");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				// Closing is in reverse dependency order: the result set goes before the statement
				// that produced it.
				if (null != passwordIDs) {
					passwordIDs.close();
				} // if
				if (null != passwordIDStatement) {
					passwordIDStatement.close();
				} // if
				if (null != updateUserStatement) {
					updateUserStatement.close();
				} // if
				if (null != updatePasswordStatement) {
					updatePasswordStatement.close();
				}
				if (null != updateHistoryStatement) {
					updateHistoryStatement.close();
				}
				if (null != resetCount) {
					resetCount.close();
				}
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"updateUser");
				} // if
			} // try/catch
		} // try/finally
	} // updateUser(Connection, SQLEntry)

	/**
	 * Simple method for setting entries in a PreparedStatement.
	 * 
	 * @param stmt
	 *            PreparedStamtent to be updated
	 * @param obj
	 *            Object containing the entry to be updated
	 * @param idx
	 *            the index within use to be updated
	 * @param type
	 *            use the java.sql.Types type
	 */
	private void updateColumn(PreparedStatement stmt, Object obj, int idx,
			int type) throws SQLException {
		// Nulls for BIT columns are bound as DECIMAL, matching how flags are stored. Dates become
		// SQL timestamps through the filter helper. Booleans become 1 or 0 only when the column
		// type is BIT. Anything else goes to setObject with the column's own type.
		if (obj == null) {
			stmt.setNull(idx, (type == Types.BIT) ? Types.DECIMAL : type);
		} else if (obj instanceof java.util.Date) {
			stmt.setObject(idx, (m_oFilterHelper
					.convertToSQLTimestamp((java.util.Date) obj)), type);
		} else if ((type == Types.BIT) && obj instanceof Boolean) {
			// for sql server type bit is actually translated as a number
			// even though the values are 1 or 0 to the caller
			stmt.setShort(idx, ((Boolean) obj).booleanValue() ? DAL_TRUE : DAL_FALSE);
		} else {
			stmt.setObject(idx, obj, type);
		}
	} // updateColumn (PreparedStatement obj...

	/**
	 * Obtains a group from the database.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the group to query on.
	 * @return SQLEntry the group with the specified unique key.
	 */
	SQLEntry getGroup(Connection poConnection, Map pmapUniqueKey)
			throws NoSuchEntryException, DataStoreException {
		// the search filter
		String sUniqueFilter = null;
		// the group to return
		SQLEntry oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			// create the filter for the object
			sUniqueFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection,
					UniqueIdentifier.GROUP, pmapUniqueKey, "G");
			sql1 = new StringBuffer(255);
			// need to know if MS SQL Server or Oracle syntax
			sql1.append(
					"SELECT G.ID AS ID,G.ADMIN_GROUP_ID,G.NAME,G.DESCRIPTION,"
							+ "G.PUBLIC_STATE,G.CREATION_DATE,")
					.append(
							"GP.PROPERTY_DEF_ID,GP.BOOLEAN_VALUE,GP.DATE_VALUE,"
									+ "GP.FLOAT_VALUE,GP.INT_VALUE,GP.STRING_VALUE ");
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {				
				sql1.append("FROM GROUPS G, GROUP_PROPERTY GP ");
				// The outer join keeps groups without properties. A group with properties comes
				// back as one row per property, and ORDER BY ID keeps those rows together.
				sql1.append("WHERE G.ID=GP.GROUP_ID(+) ");
				sql1.append(" AND ").append(sUniqueFilter);
			} else {
				//ms sql server version
				sql1.append("FROM GROUPS G ");
				sql1.append("LEFT OUTER JOIN GROUP_PROPERTY GP "
						+ "ON G.ID=GP.GROUP_ID ");
				sql1.append(" WHERE ").append(sUniqueFilter);
			}
			// add the sort clause to the statement
			sql1.append(" ORDER BY ID ");
			// get the string for the query to execute
			sql = sql1.toString();
			// create statement
			statement = poConnection.createStatement();
			// execute the query
			Debug.println("getGroup:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// attempt to get a group from the result set
			if (rs.next()) {
				// specific GROUP columns for SQLResultSetConvertor
				ArrayList lstCols = new ArrayList();
				lstCols.add("PROPERTY_DEF_ID");
				lstCols.add("BOOLEAN_VALUE");
				lstCols.add("DATE_VALUE");
				lstCols.add("FLOAT_VALUE");
				lstCols.add("INT_VALUE");
				lstCols.add("STRING_VALUE");
				// get an entry object from the result set
				oReturn = SQLResultSetConvertor.makeSQLEntry(rs,
						UniqueIdentifier.GROUP, lstCols);
			} else {
				// throw an exception indicating the group was
				// not found
				throw new NoSuchEntryException("No such group defined.");
			} // if rs.next()
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper
						.handleFatalSQLException(sqle, "getGroup");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getGroup");
				} // if !bInExecption
			} // try/catch
		} // try/finally
		return oReturn;

	} // getGroup(Connection, Map)

	/**
	 * Obtains the groups belonging to an admin group.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the admin group whose groups should
	 *            be returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getGroupsForAdminGroup(Connection poConnection,
			SQLUniqueIdentifier poAdminGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// set the filter based on the admin group
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(
				poAdminGroupUID, "G", "ADMIN_GROUP_ID", true);
		// get the groups from datastore based on the constructed filter
		return getGroups(poConnection, sVisibilityFilter, sortControl);
	} // getGroupsForAdminGroup(Connection, SQLUniqueIdentifier, SortControl)

	/**
	 * Searches the datastore for group objects which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs of the group to query on.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getGroups(Connection poConnection, Map pmapFilter,
			SortControl sortControl) throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the non key filter
		String sNonKeyFilter = null;
		// the completed filter
		String sFilter = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("G",
				"ADMIN_GROUP_ID", true);
		// create the non key filter
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, "G");
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sNonKeyFilter);
		// return all groups matching the filter
		return getGroups(poConnection, sFilter, sortControl);
	} // getGroups(Connection, Map, SortControl)

	/**
	 * Searches the datastore for group objects which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param GroupSearch
	 *            the advanced search object
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getGroups(Connection poConnection,
			GroupSearch poGroupSearch) throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the advanced search filter
		String sAdvFilter = null;
		// the completed filter
		String sFilter = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("G",
				"ADMIN_GROUP_ID", true);
		// create the advanced filter
		sAdvFilter = m_oFilterHelper.createAdvancedSearchFilter(poGroupSearch,
				"G");
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sAdvFilter);
		// return all groups matching the filter
		return getGroups(poConnection, sFilter, poGroupSearch.getSortControl());
	} // getGroups(Connection, GroupSearch)

	/**
	 * Searches the datastore for group objects which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param String
	 *            the pre-built string version of the filter to apply to the
	 *            database query.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	private SQLSearchResults getGroups(Connection poConnection,
			String psFilter, SortControl sortControl)
			throws DataStoreException {
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// portion of the select clause added to the from clause
		StringBuffer selectSQL = null;
		// the string form of the completed sql query
		String sql = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// Unlike the user searches, no ORDER BY is added when there is no sort control or when the
		// key is neither SORT_BY_NAME nor SORT_BY_ADMIN_GROUP.
		try {
			sql1 = new StringBuffer(512);
			selectSQL = new StringBuffer(150);
			// build up the sql statement to execute
			selectSQL
					.append(
							"SELECT G.ID AS ID,G.ADMIN_GROUP_ID,G.NAME,G.DESCRIPTION,G.PUBLIC_STATE,"
									+ "G.CREATION_DATE,")
					.append(
							"GP.PROPERTY_DEF_ID,GP.BOOLEAN_VALUE,GP.DATE_VALUE,"
									+ "GP.FLOAT_VALUE,GP.INT_VALUE,GP.STRING_VALUE");
			if (sortByAdminGroup) {
				selectSQL.append(",AG.QUALIFIED_NAME");
			}
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				//oracle version
				sql1.append(" FROM GROUPS G, GROUP_PROPERTY GP");
				if (sortByAdminGroup) {
					sql1.append(", ADMIN_GROUP AG");
				}
				sql1.append(" WHERE G.ID=GP.GROUP_ID(+) ");
				if (null != psFilter) {
					sql1.append(" AND ").append(psFilter);
				} // if
				if (sortByAdminGroup) {
					sql1.append(" AND (AG.ID=G.ADMIN_GROUP_ID) ");
				}
			} else {
				//mssql version: join syntax is different			
				sql1.append(" FROM GROUPS G");
				if (sortByAdminGroup) {
					sql1.append(" JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=G.ADMIN_GROUP_ID ");
				}
				sql1
						.append(" LEFT OUTER JOIN GROUP_PROPERTY GP ON G.ID=GP.GROUP_ID ");
				// check the input filter
				if (null != psFilter) {
					sql1.append(" WHERE ").append(psFilter);
				} // if
			} //Oracle or MSSQLserver
			// add the sort clause if necessary
			if (sortControl != null) {
				// The count runs before the sort clause is appended. DISTINCT G.ID is used because
				// the property outer join repeats a group once per property.
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT G.ID) "
							+ sql1.toString(), sortSizeLimit);
				}
				String sortKey = sortControl.getSortKey();
				if (sortKey.equals("SORT_BY_NAME")) {
					sql1.append(SQLHelper.makeSortClause(sortControl, "NAME"));
				} else if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				}
			} // if sort control != null
			// get the string for the query to execute
			sql = selectSQL.append(sql1).toString();
			// specific group columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getGroups:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.GROUP,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getGroups");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getGroups(Connection, String, SortControl)

	/**
	 * Obtains all parent groups of a given group.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the group whose parents should be
	 *            returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getParentGroups(Connection poConnection,
			SQLUniqueIdentifier poGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// GROUP_SUBGROUP links PARENT_GROUP_ID to CHILD_GROUP_ID. Here the given group is the
		// child and G is each of its parents.
		try {
			// set the filter based on visibility
			sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("G",
					"ADMIN_GROUP_ID", true);
			sql1 = new StringBuffer(512);
			// get the parent information for the child group
			sql1
					.append(
							"SELECT G.ID AS ID,G.ADMIN_GROUP_ID,G.NAME,G.DESCRIPTION,"
									+ "G.PUBLIC_STATE,G.CREATION_DATE, ")
					.append(
							"GP.PROPERTY_DEF_ID,GP.BOOLEAN_VALUE,GP.DATE_VALUE,"
									+ "GP.FLOAT_VALUE,GP.INT_VALUE,GP.STRING_VALUE ");
			// if sorting by adminGroup, get the admin group name too
			if (sortByAdminGroup) {
				sql1.append(",AG.QUALIFIED_NAME ");
			} // if
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				sql1.append("FROM GROUPS G, GROUP_PROPERTY GP, "
						+ "GROUP_SUBGROUP GS ");
				// if sorting by adminGroup then join to the ADMIN_GROUP table
				if (sortByAdminGroup) {
					sql1.append(",ADMIN_GROUP AG ");
				} // if
				sql1.append("WHERE (G.ID = GS.PARENT_GROUP_ID) AND "
						+ "(G.ID=GP.GROUP_ID(+)) ");
				sql1.append(" AND (GS.CHILD_GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
				// if sorting by adminGroup, then require ADMIN_GROUP table join
				if (sortByAdminGroup) {
					sql1.append(" AND (AG.ID=G.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//mssql server version
				sql1
						.append("FROM GROUPS G JOIN GROUP_SUBGROUP GS ON GS.PARENT_GROUP_ID=G.ID ");
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=G.ADMIN_GROUP_ID ");
				} // if
				sql1
						.append("LEFT OUTER JOIN GROUP_PROPERTY GP ON G.ID=GP.GROUP_ID ");
				sql1.append(" WHERE (GS.CHILD_GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
			}
			if (sortControl != null) {
				String sortKey = sortControl.getSortKey();
				// end of the filtered query, before any sort clause
				final int iFilterEnd = sql1.length();
				// Only SORT_BY_NAME and SORT_BY_ADMIN_GROUP add an ORDER BY; other keys leave the
				// result unordered.
				if (sortKey.equals("SORT_BY_NAME")) {
					sql1.append(SQLHelper.makeSortClause(sortControl));
				} else if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				} // if
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT G.ID) "
							+ sql1.substring(sql1.indexOf("FROM "), iFilterEnd), sortSizeLimit);
				} // if the page size limit is specified
			} // if sort control != null
			else {
				sql1.append(" ORDER BY NAME ");
			} // if/else sort control not specified
			// get the string for the query to execute
			sql = sql1.toString();
			// specific group columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getParentGroups:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.GROUP,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getParentGroups");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getParentGroups(Connection, SQLUniqueIdentifier, SortControl)

	/**
	 * Obtains the subgroups of a group from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the group whose subgroups should be
	 *            returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getSubGroups(Connection poConnection,
			SQLUniqueIdentifier poGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// The given group is the parent and G is each of its direct children.
		try {
			// set the filter based on visibility
			sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("G",
					"ADMIN_GROUP_ID", true);
			sql1 = new StringBuffer(512);
			sql1
					.append(
							"SELECT G.ID AS ID,G.ADMIN_GROUP_ID,G.NAME,G.DESCRIPTION,"
									+ "G.PUBLIC_STATE,G.CREATION_DATE, ")
					.append(
							"GP.PROPERTY_DEF_ID,GP.BOOLEAN_VALUE,GP.DATE_VALUE,"
									+ "GP.FLOAT_VALUE,GP.INT_VALUE,GP.STRING_VALUE ");
			// if sorting by adminGroup, get the admin group name too
			if (sortByAdminGroup) {
				sql1.append(",AG.QUALIFIED_NAME ");
			} // if
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				sql1.append("FROM GROUPS G, GROUP_PROPERTY GP, GROUP_SUBGROUP GS ");
				// if sorting by adminGroup then join to the ADMIN_GROUP table
				if (sortByAdminGroup) {
					sql1.append(",ADMIN_GROUP AG ");
				} // if
				sql1.append("WHERE (G.ID = GS.CHILD_GROUP_ID) AND "
						+ "(G.ID=GP.GROUP_ID(+)) ");
				sql1.append(" AND (GS.PARENT_GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
				// if sorting by adminGroup, then require ADMIN_GROUP table join
				if (sortByAdminGroup) {
					sql1.append(" AND (AG.ID=G.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//sql server version					
				sql1.append("FROM GROUPS G JOIN GROUP_SUBGROUP GS ON GS.CHILD_GROUP_ID=G.ID ");
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=G.ADMIN_GROUP_ID ");
				} // if
				sql1.append("LEFT OUTER JOIN GROUP_PROPERTY GP "
						+ "ON G.ID=GP.GROUP_ID ");
				sql1.append(" WHERE (GS.PARENT_GROUP_ID = ").append(
						poGroupUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
			}

			if (sortControl != null) {
				String sortKey = sortControl.getSortKey();
				// end of the filtered query, before any sort clause
				final int iFilterEnd = sql1.length();
				if (sortKey.equals("SORT_BY_NAME")) {
					sql1.append(SQLHelper.makeSortClause(sortControl));
				} else if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				} else {
					// Unknown keys fall back to ORDER BY NAME here, unlike getParentGroups.
					sql1.append(" ORDER BY NAME ");
				} // if not a valid sort key
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT G.ID) "
							+ sql1.substring(sql1.indexOf("FROM "), iFilterEnd), sortSizeLimit);
				} // if the page size limit is specified
			} // if sort control != null
			else {
				sql1.append(" ORDER BY NAME ");
			} // if/else sort control not specified
			// get the string for the query to execute
			sql = sql1.toString();
			// specific group columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getChildGroups:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.GROUP,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getSubGroups");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getSubGroups(Connection, SQLUniqueIdentifier, SortControl)

	/**
	 * Direct children only, with no visibility filter. Each ID becomes a class GROUP UID, the class
	 * processProperties treats as a group.
	 */
	List getSubGroupUIDs(Connection poConnection, SQLUniqueIdentifier poGroupUID)
			throws DataStoreException {
		// uid instance used to build up the return map
		SQLUniqueIdentifier oUID = null;
		// the search results
		LinkedList oReturn = new LinkedList();
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql = null;
		// id parsed from the result set
		long id = 0;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			sql = new StringBuffer(512);
			sql.append("SELECT CHILD_GROUP_ID FROM GROUP_SUBGROUP "
					+ "WHERE PARENT_GROUP_ID = ").append(
					poGroupUID.getSeqNum()).append(" ");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getSubGroupUIDs:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// loop through the result set and build up the
			// return list of uid's
			while (rs.next()) {
				// get the subgroup id
				id = rs.getLong(1);
				// create the uid
				oUID = new SQLUniqueIdentifier(UniqueIdentifier.GROUP,
						"Testv2", id);
				oReturn.add(oUID);
			} // while
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getSubGroupUIDs");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getSubGroupUIDs");
				} // if
			} // try/catch
		} // try/finally
		return oReturn;

	} // getSubGroupUIDs(Connection, SQLUniqueIdentifier)

	/**
	 * Obtains all groups that a specified user belongs to.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the user whose groups should be
	 *            returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getGroupsForUser(Connection poConnection,
			SQLUniqueIdentifier poUserUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// the search results
		SQLSearchResults oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		// Groups are reached through USER_GROUP rows for the given user, so only direct
		// memberships are returned.
		try {
			// set the filter based on visibility
			sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("G",
					"ADMIN_GROUP_ID", true);
			sql1 = new StringBuffer(512);
			sql1
					.append(
							"SELECT G.ID AS ID,G.ADMIN_GROUP_ID,G.NAME,G.DESCRIPTION,"
									+ "G.PUBLIC_STATE,G.CREATION_DATE, ")
					.append(
							"GP.PROPERTY_DEF_ID,GP.BOOLEAN_VALUE,GP.DATE_VALUE,"
									+ "GP.FLOAT_VALUE,GP.INT_VALUE,GP.STRING_VALUE ");
			if (sortByAdminGroup) {
				sql1.append(",AG.QUALIFIED_NAME ");
			} // if
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				sql1.append("FROM GROUPS G, GROUP_PROPERTY GP, USER_GROUP UG ");
				// if sorting by adminGroup then join to the ADMIN_GROUP table
				if (sortByAdminGroup) {
					sql1.append(",ADMIN_GROUP AG ");
				} // if
				sql1.append("WHERE (G.ID = UG.GROUP_ID) AND "
						+ "(G.ID=GP.GROUP_ID(+)) ");
				sql1.append(" AND (UG.USER_ID = ").append(
						poUserUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
				if (sortByAdminGroup) {
					sql1.append(" AND (AG.ID=G.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//ms sql version
				sql1.append("FROM GROUPS G JOIN USER_GROUP UG ON UG.GROUP_ID=G.ID ");
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=G.ADMIN_GROUP_ID ");
				} // if
				sql1.append("LEFT OUTER JOIN GROUP_PROPERTY GP "
						+ "ON G.ID=GP.GROUP_ID ");
				sql1.append(" WHERE (UG.USER_ID = ").append(
						poUserUID.getSeqNum()).append(") ");
				if (null != sVisibilityFilter) {
					sql1.append(" AND ").append(sVisibilityFilter);
				} // if
			}
			if (sortControl != null) {
				String sortKey = sortControl.getSortKey();
				// end of the filtered query, before any sort clause
				final int iFilterEnd = sql1.length();
				if (sortKey.equals("SORT_BY_NAME")) {
					sql1.append(SQLHelper.makeSortClause(sortControl));
				} else if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				} // if
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT G.ID) "
							+ sql1.substring(sql1.indexOf("FROM "), iFilterEnd), sortSizeLimit);
				} // if the page size limit is specified
			} // if sort control != null
			else {
				sql1.append(" ORDER BY NAME ");
			} // if/else sort control not specified
			// get the string for the query to execute
			sql = sql1.toString();
			// specific group columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getGroupsForUser:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.GROUP,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getGroupsForUser");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getGroupsForUser(Connection, SQLUniqueIdentifier, SortControl)

	/**
	 * Creates a new group.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLEntry
	 *            the group to create
	 */
	void createGroup(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			DataStoreException {
		// uid instance used to build up the return map
		SQLUniqueIdentifier uid = null;
		// Inserts the GROUPS row, its properties and its member changes in one transaction, rolled
		// back in finally if the commit is not reached.
		SQLUniqueIdentifier adminGroupUID = null;
		long groupID = 0;
		String groupName = null;
		String groupDescription = null;
		Boolean publicStateFlag = null;
		Date creationDate = null;
		PreparedStatement addGroupStatement = null;
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		// the sql string to execute
		StringBuffer sql = null;
		// the size of the id block to obtain from the sequence table
		int iBlockSize = 1;
		// the starting value to reserve from the database sequence table
		long lSeqStart = -1;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			uid = poEntry.getUniqueIdentifier();
			groupID = uid.getSeqNum();
			adminGroupUID = (SQLUniqueIdentifier) poEntry
					.getAttributeValue("ADMIN_GROUP_ID");
			// get the group attributes
			groupName = (String) poEntry.getAttributeValue("NAME");
			groupDescription = (String) poEntry
					.getAttributeValue("DESCRIPTION");
			publicStateFlag = (Boolean) poEntry
					.getAttributeValue("PUBLIC_STATE");
			creationDate = (Date) poEntry
					.getAttributeValue("CREATION_DATE");
			// get the number of id's to obtain
			iBlockSize = getNewPropertyCount(poEntry);
			// Groups have no password row, so the block holds exactly one ID per new property. The
			// group row itself uses the ID in the entry's UID.
			lSeqStart = m_oSequenceHelper
					.reserveSequence(poConnection, iBlockSize);
			// create the SQL statement
			sql = new StringBuffer(512);
			sql.append(
					"INSERT INTO GROUPS (ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,"
							+ "PUBLIC_STATE,CREATION_DATE) ").append(
					"VALUES (?,?,?,?,?,?) ");
			// create the prepared statement
			addGroupStatement = poConnection.prepareStatement(sql.toString());
			Debug.println("createGroup:SQL <" + sql.toString() + ">" + "");
			// set the statment parameter values
			addGroupStatement.setLong(1, groupID);
			addGroupStatement.setLong(2, adminGroupUID.getSeqNum());
			addGroupStatement.setString(3, groupName);
			// get/verify the group description
			if (null == groupDescription) {
				addGroupStatement.setNull(4, java.sql.Types.VARCHAR);
			} else {
				addGroupStatement.setString(4, groupDescription);
			} // if/else groupDescription == null
			// get/verify the public state flag
			if (null != publicStateFlag) {
				addGroupStatement.setShort(5, publicStateFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				addGroupStatement.setNull(5, java.sql.Types.DECIMAL);
			} // if/else publicStateFlag == null
			addGroupStatement.setTimestamp(6, m_oFilterHelper
					.convertToSQLTimestamp(creationDate));
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			// execute the statement to add the group to the
			// datastore
			SQLHelper.executeUpdate(addGroupStatement, sql);
			// process the properties and the group/user membership
			// for the group
			processProperties(poConnection, poEntry, groupID, lSeqStart);
			// Membership changes run after properties inside the same transaction.
			processGroupMembers(poConnection, poEntry, groupID);
			// commit the transaction
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle, "createGroup");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				if (null != addGroupStatement) {
					addGroupStatement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"createUser");
				} // if
			} // try/catch
		} // try/finally
	} // createGroup(Connection, SQLEntry)

	/**
	 * Updates an existing group.
	 * 
	 * @param Connection
	 *            the database connection to use for the update.
	 * @param SQLEntry
	 *            the group to update
	 */
	void updateGroup(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			NoSuchEntryException, DataStoreException {
		// uid instance used to build up the return map
		SQLUniqueIdentifier uid = null;
		SQLUniqueIdentifier adminGroupUID = null;
		long groupID = 0;
		String groupName = null;
		String groupDescription = null;
		Boolean publicStateFlag = null;
		Date creationDate = null;
		PreparedStatement updateGroupStatement = null;
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		// the sql string to execute
		StringBuffer sql = null;
		// the number of rows affected by the update operation
		int count = 0;
		// the size of the id block to obtain from the sequence table
		int iBlockSize = 1;
		// the starting value to reserve from the database sequence table
		long lSeqStart = -1;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			uid = poEntry.getUniqueIdentifier();
			groupID = uid.getSeqNum();
			adminGroupUID = (SQLUniqueIdentifier) poEntry
					.getAttributeValue("ADMIN_GROUP_ID");
			groupName = (String) poEntry.getAttributeValue("NAME");
			groupDescription = (String) poEntry
					.getAttributeValue("DESCRIPTION");
			publicStateFlag = (Boolean) poEntry
					.getAttributeValue("PUBLIC_STATE");
			creationDate = (Date) poEntry
					.getAttributeValue("CREATION_DATE");
			// create the SQL statement
			sql = new StringBuffer(512);

			String groupWhereClause = null;
			// Only the mssql type casts the bound group ID to NUMERIC(19,0).
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("mssql")) {
				groupWhereClause = " WHERE ID = CAST ( ? AS NUMERIC(19,0))";
			} else {
				groupWhereClause = " WHERE ID = ?";
			}

			sql.append(
					"UPDATE GROUPS SET ADMIN_GROUP_ID = ? ,NAME = ?,"
							+ "DESCRIPTION = ?,").append(
					"PUBLIC_STATE = ?, CREATION_DATE = ? ").append(groupWhereClause);
			updateGroupStatement = poConnection.prepareStatement(sql
					.toString());
			Debug.println("updateGroup:SQL <" + sql.toString() + ">" + "");
			// set the parameters for the statement
			updateGroupStatement.setLong(1, adminGroupUID.getSeqNum());
			updateGroupStatement.setString(2, groupName);
			if (null == groupDescription) {
				updateGroupStatement.setNull(3, java.sql.Types.VARCHAR);
			} else {
				updateGroupStatement.setString(3, groupDescription);
			} // if/else groupDescription == null
			if (null != publicStateFlag) {
				updateGroupStatement.setShort(4, publicStateFlag
						.booleanValue() ? DAL_TRUE : DAL_FALSE);
			} else {
				updateGroupStatement.setNull(4, java.sql.Types.DECIMAL);
			} // if/else publicStateFlag == null
			updateGroupStatement.setTimestamp(5, m_oFilterHelper
					.convertToSQLTimestamp(creationDate));
			// The group ID is the sixth parameter, the one in the WHERE clause.
			updateGroupStatement.setLong(6, groupID);
			// get the new property count
			iBlockSize = getNewPropertyCount(poEntry);
			lSeqStart = m_oSequenceHelper
					.reserveSequence(poConnection, iBlockSize);
			// perform the update operation
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			count = SQLHelper.executeUpdate(updateGroupStatement, sql);
			// Zero rows means no group has this ID. The rollback in finally then undoes nothing
			// beyond this call, since nothing else has run yet.
			if (count == 0) {
				// indicate an internal exception has occurred
				// to prevent further logging on exception
				bInException = true;
				throw new NoSuchEntryException(
						"Group could not be updated because it does not exist.");
			} // if count == 0
			lSeqStart = processProperties(poConnection, poEntry, groupID,
					lSeqStart);
			processGroupMembers(poConnection, poEntry, groupID);
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle, "updateGroup");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				if (null != updateGroupStatement) {
					updateGroupStatement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"updateGroup");
				} // if
			} // try/catch
		} // try/finally
	} // updateGroup(Connection, SQLEntry)

	/**
	 * Obtains a property definition from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the unique key name value pairs/
	 * @return SQLEntry the property definition object associated with the
	 *         unique identifier.
	 */
	SQLEntry getPropertyDefinition(Connection poConnection, Map pmapUniqueKey)
			throws NoSuchEntryException, DataStoreException {
		// the search filter
		String sFilter = null;
		// the property definition to return
		SQLEntry oReturn = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		// A null alias is passed because PROPERTY_DEF is the only table in the query, so the
		// filter uses bare column names.
		try {
			// create the filter for the object
			sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection,
					UniqueIdentifier.PROPERTY_DEFINITION, pmapUniqueKey,
					null);
			sql = new StringBuffer(255);
			sql
					.append(
							"SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,DEF_TYPE_NAME,"
									+ "PUBLIC_STATE,")
					.append(
							"READABLE_STATE,HELP_DESK_ACCESSIBLE,EXPORTABLE_STATE,REQUIRED,OWNER_TYPE,")
					.append("EXTERNAL_STATE,PROVIDER_NAME FROM PROPERTY_DEF ")
					.append("WHERE ").append(sFilter);
			// create statement
			statement = poConnection.createStatement();
			// execute the query
			Debug.println("getPropertyDefinition:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// attempt to get a property definition from the result set
			if (rs.next()) {
				// get an entry object from the result set
				oReturn = SQLResultSetConvertor.makeSQLEntry(rs,
						UniqueIdentifier.PROPERTY_DEFINITION, null);
			} else {
				// throw an exception indicating the property definition was
				// not found
				throw new NoSuchEntryException(
						"No such property definition defined.");
			} // if rs.next()
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getPropertyDefinition");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getPropertyDefinition");
				} // if
			} // try/catch
		} // try/finally
		return oReturn;

	} // getPropertyDefinition(Connection, Map)

	/**
	 * Obtains an admin group's property definitions.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of the admin group whose property
	 *            definitions should be returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getPropertyDefinitionsForAdminGroup(Connection poConnection,
			SQLUniqueIdentifier poAdminGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sFilter = null;
		// set the filter based on admin group
		sFilter = m_oFilterHelper.createVisibilityFilter(poAdminGroupUID, null,
				"ADMIN_GROUP_ID", true);
		// get the property definitions from db and return the search
		// results
		return getPropertyDefinitions(poConnection, sFilter, sortControl);
	} // getPropertyDefinitionsForAdminGroup(Connection,SQLUniqueIdentifier,
	// SortControl)

	/**
	 * Obtains the property definitions for an entity type.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param int the entity type: group or user.
	 * @param Map
	 *            the key name paired search parameters to use in the filter.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getPropertyDefinitions(Connection poConnection,
			int piObjectClassID, Map pmapFilter, SortControl sortControl)
			throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the non key filter
		String sNonKeyFilter = null;
		// the completed filter
		String sFilter = null;
		// the owner type name
		String sOwnerType = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(null,
				"ADMIN_GROUP_ID", true);
		// create the non key filter
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sNonKeyFilter);
		// get the entity type
		if (UniqueIdentifier.GROUP == piObjectClassID) {
			// Only GROUP and USER are accepted, mapped to the GROUP and USER owner names. The name
			// is written into the SQL as a quoted literal.
			sOwnerType = EntityClass.getEntityClassName(EntityClass.GROUP);
		} else if (UniqueIdentifier.USER == piObjectClassID) {
			sOwnerType = EntityClass.getEntityClassName(EntityClass.USER);
		} else {
			throw new DataStoreException("Invalid entity type .");
		} // if/else piObjectClassID == GROUP
		// verify the filter is not null
		if (null != sFilter) {
			// finish creating the filter
			sFilter = new StringBuffer().append(sFilter)
					.append(" AND ( OWNER_TYPE = '").append(sOwnerType)
					.append("') ").toString();
		} else {
			// finish creating the filter
			sFilter = new StringBuffer().append("( OWNER_TYPE = '").append(
					sOwnerType).append("') ").toString();
		} // if sFilter != null
		// get the property definitions from db and return the search
		// results
		return getPropertyDefinitions(poConnection, sFilter, sortControl);
	} // getPropertyDefinitions(Connection, int, Map )

	/**
	 * Obtains property definitions matching a filter.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param Map
	 *            the name-value pairs referenced in the key
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getPropertyDefinitions(Connection poConnection,
			Map pmapFilter, SortControl sortControl) throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the non key filter
		String sNonKeyFilter = null;
		// the completed filter
		String sFilter = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(null,
				"ADMIN_GROUP_ID", true);
		// create the non key filter
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sNonKeyFilter);
		// get the property definitions from db and return the search
		// results
		return getPropertyDefinitions(poConnection, sFilter, sortControl);
	} // getPropertyDefinitions(Connection, Map, SortControl)
	
	/**
	 * Obtains the user property definitions matching an advanced search.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param UserPropDefSearch
	 *            the search indicating which property definitions should be
	 *            returned.
	 * @return SQLSearchResults a set of SQLEntry objects which match the search criteria.
	 */	
	SQLSearchResults getPropertyDefinitions(Connection poConnection, UserPropDefSearch poUserPropDefSearch )
	throws DataStoreException 
	{
		// the visibility filter
		String sVisibilityFilter = null;
		// the advanced search filter
		String sAdvFilter = null;
		// the completed filter
		String sFilter = null;
		// the owner type name
		String sOwnerType = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(null,
				"ADMIN_GROUP_ID", true);
		// create the advanced search filter
		sAdvFilter = m_oFilterHelper.createAdvancedSearchFilter( poUserPropDefSearch, null );
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sAdvFilter);
		// get the entity type - always User for this type of search
		sOwnerType = EntityClass.getEntityClassName(EntityClass.USER);

		// verify the filter is not null
		if (null != sFilter) {
			// finish creating the filter
			sFilter = new StringBuffer().append(sFilter)
					.append(" AND ( OWNER_TYPE = '").append(sOwnerType)
					.append("') ").toString();
		} else {
			// finish creating the filter
			sFilter = new StringBuffer().append("( OWNER_TYPE = '").append(
					sOwnerType).append("') ").toString();
		} // if sFilter != null
		
		// get the property definitions from db and return the search
		// results
		return getPropertyDefinitions(poConnection, sFilter, poUserPropDefSearch.getSortControl() );		
	}
	
	/**
	 * Obtains property definitions matching a pre-built condition.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param String
	 *            the pre-built sql condition to query on.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	private SQLSearchResults getPropertyDefinitions(Connection poConnection,
			String psFilter, SortControl sortControl) throws DataStoreException {
		// the statement to execute
		StringBuffer sql = null;
		try {
			sql = new StringBuffer(512);
			sql
					.append(
							"SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,DEF_TYPE_NAME,"
									+ "PUBLIC_STATE,")
					.append(
							"READABLE_STATE,HELP_DESK_ACCESSIBLE,EXPORTABLE_STATE,"
									+ "REQUIRED,OWNER_TYPE,")
					.append("EXTERNAL_STATE,PROVIDER_NAME FROM PROPERTY_DEF ");
			if (null != psFilter) {
				sql.append(" WHERE ").append(psFilter);
			} // if
			// check the sort control
			if (sortControl == null) {
				// With no sort control the default is SORT_BY_NAME, and executeSearch receives
				// that default as well.
				sortControl = new SortControl(
						"SORT_BY_NAME");
			} // if
			// add the sort clause to the end of the statement
			if (sortControl.getSortKey().equals(
					"SORT_BY_NAME")) {
				sql.append(SQLHelper.makeSortClause(sortControl));
			} else if (sortControl.getSortKey().equals(
					"SORT_BY_EXPORT_FLAG")) {
				// Keys other than the three listed here add no ORDER BY.
				sql.append(SQLHelper.makeSortClause(sortControl,
						"EXPORTABLE_STATE", false));
			} else if (sortControl.getSortKey().equals(
					"SORT_BY_EXTERNAL_FLAG")) {
				sql.append(SQLHelper.makeSortClause(sortControl,
						"EXTERNAL_STATE", false));
			} // if/else on sort key
			// print for testing
			Debug.println("getPropertyDefinitions:SQL <" + sql.toString()
					+ ">");
			// get the property definitions from db and return the
			// search results
			return executeSearch(poConnection, sql.toString(), sortControl,
					UniqueIdentifier.PROPERTY_DEFINITION);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getPropertyDefinitions");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
	} // getPropertyDefinitions(Connectioin, String, SortControl)

	/**
	 * Returns the propertyDefinitions which apply to a given application
	 */
	public SQLSearchResults getPropertyDefinitionsForApplication(Connection conn,
			SQLUniqueIdentifier appUID, SortControl sortControl)
			throws DataStoreException {
		SQLSearchResults oReturn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		// RESOURCE_PROPERTY links property definitions to a resource; RP.RESOURCE_ID is matched
		// against the application's sequence number.
		String sql = "SELECT P.ID,P.ADMIN_GROUP_ID,"
				+ "P.NAME,P.DESCRIPTION,P.DEF_TYPE_NAME,P.PUBLIC_STATE,"
				+ "P.READABLE_STATE,P.HELP_DESK_ACCESSIBLE,"
				+ "P.EXPORTABLE_STATE,"
				+ "P.REQUIRED,P.OWNER_TYPE,P.EXTERNAL_STATE,P.PROVIDER_NAME "
				+ "FROM PROPERTY_DEF P, RESOURCE_PROPERTY RP "
				+ "WHERE P.ID=RP.PROPERTY_DEF_ID AND RP.RESOURCE_ID=? ";
		String visFilter = m_oFilterHelper.createVisibilityFilter("P",
				"ADMIN_GROUP_ID", true);
		if (visFilter != null)
			sql = sql + " AND " + visFilter;

		// makeSortClause gives a clause on the bare column; the text after "ORDER BY UPPER(" is
		// kept and prefixed with P. . Example: a clause " ORDER BY UPPER(NAME) ASC" becomes "
		// ORDER BY UPPER(P.NAME) ASC". This relies on the clause containing "ORDER BY UPPER("
		// exactly.
		if (sortControl != null) {
			String sortClause = SQLHelper.makeSortClause(sortControl);
			// qualify the sort column with the property definition alias
			sql = sql + " ORDER BY UPPER(P."
					+ sortClause.substring(sortClause.indexOf("ORDER BY UPPER(")
							+ "ORDER BY UPPER(".length());
		} else {
			sql = sql + " ORDER BY P.NAME ";
		}
		try {
			statement = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The application ID is bound as a parameter rather than written into the SQL text.
			statement.setLong(1, appUID.getSeqNum());
			Debug.println("getPropertyDefinitionsForApplication:SQL <" + sql
					+ "> app=" + appUID.toString());
			rs = SQLHelper.executeQuery(statement, sql);
			oReturn = new SQLSearchResults(rs,
					UniqueIdentifier.PROPERTY_DEFINITION, null);
			return oReturn;
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getPropertyDefinitionsForApplication");
			}
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}

	}
	
	/**
	 * Returns the propertyDefinitions which apply to a given application's URI,
	 * sorted by name.
	 * @param conn A database connection
	 * @param uri The URI of an application in the data store
	 * @param sortControl The sort key for the search. 
	 * @return The search results containing the property definitions for the application's URI
	 */
	public SQLSearchResults getPropertyDefinitionsForURI(Connection conn,
			String uri, SortControl sortControl)
			throws DataStoreException {		
		SQLSearchResults oReturn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;		
		String sql = null;
		try {

			// The application is found through WEB_APP_URL by its URI, and the URI is bound as the
			// only parameter. Results are always ordered by P.NAME.
			sql = "SELECT P.ID,P.ADMIN_GROUP_ID,"
					+ "P.NAME,P.DESCRIPTION,P.DEF_TYPE_NAME,P.PUBLIC_STATE,"
					+ "P.READABLE_STATE,P.HELP_DESK_ACCESSIBLE,"
					+ "P.EXPORTABLE_STATE,"
					+ "P.REQUIRED,P.OWNER_TYPE,P.EXTERNAL_STATE,P.PROVIDER_NAME "
					+ "FROM PROPERTY_DEF P, RESOURCE_PROPERTY RP, WEB_APP_URL W "
					+ "WHERE P.ID=RP.PROPERTY_DEF_ID AND RP.RESOURCE_ID=W.APP_ID AND W.URI=? "
					+ "ORDER BY P.NAME ";
			statement = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setString(1, uri);
			Debug.println("getPropertyDefinitions:SQL <" + sql + "> uri="
					+ uri);
			rs = SQLHelper.executeQuery(statement, sql);
			oReturn = new SQLSearchResults(rs,
					UniqueIdentifier.PROPERTY_DEFINITION, null);
			return oReturn;
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getPropertyDefinitions");
			}
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		
	}

	/**
	 * Creates a new property definition.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLEntry
	 *            the property definition to create
	 */
	void createPropertyDefinition(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			DataStoreException {
		// unique identifier of the property definition
		SQLUniqueIdentifier uid = null;
		// Inserts one PROPERTY_DEF row in its own transaction. The ID comes from the entry's UID,
		// so no sequence block is reserved.
		SQLUniqueIdentifier adminGroupUID = null;
		// name-value pairs used to submit the statement
		// to the database
		long propDefID = 0;
		String propDefName = null;
		String propDefDescription = null;
		String propDefTypeName = null;
		Boolean publicStateFlag = null;
		Boolean readableStateFlag = null;
		Boolean helpDeskFlag = null;
		Boolean exportableFlag = null;
		Boolean requiredFlag = null;
		String ownerEntityType = null;
		Boolean externalFlag = null;
		String providerName = null;
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		PreparedStatement prepStatement = null;
		StringBuffer sql = null;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			uid = poEntry.getUniqueIdentifier();
			propDefID = uid.getSeqNum();
			// get the name-value pairs that make up the
			// search parameters for the object
			propDefName = (String) poEntry.getAttributeValue("NAME");
			// get and verify the description,
			// note: it may be null
			propDefDescription = (String) poEntry
					.getAttributeValue("DESCRIPTION");
			// get the type
			propDefTypeName = (String) poEntry
					.getAttributeValue("DEF_TYPE_NAME");
			// get the rest of the property definition attributes
			adminGroupUID = ((SQLUniqueIdentifier) poEntry
					.getAttributeValue("ADMIN_GROUP_ID"));
			publicStateFlag = (Boolean) poEntry
					.getAttributeValue("PUBLIC_STATE");
			readableStateFlag = (Boolean) poEntry
					.getAttributeValue("READABLE_STATE");
			helpDeskFlag = (Boolean) poEntry
					.getAttributeValue("HELP_DESK_ACCESSIBLE");
			exportableFlag = (Boolean) poEntry
					.getAttributeValue("EXPORTABLE_STATE");
			requiredFlag = (Boolean) poEntry.getAttributeValue("REQUIRED");
			ownerEntityType = (String) poEntry.getAttributeValue("OWNER_TYPE");
			externalFlag = (Boolean) poEntry
					.getAttributeValue("EXTERNAL_STATE");
			// get the property provider name
			providerName = (String) poEntry.getAttributeValue("PROVIDER_NAME");
			// create sql statement to add the property definition
			sql = new StringBuffer(512);
			sql.append(
					"INSERT INTO PROPERTY_DEF (ID,ADMIN_GROUP_ID,NAME,"
							+ "DESCRIPTION,DEF_TYPE_NAME,PUBLIC_STATE,").append(
					"READABLE_STATE,HELP_DESK_ACCESSIBLE,EXPORTABLE_STATE,"
							+ "REQUIRED,OWNER_TYPE,").append(
					"EXTERNAL_STATE,PROVIDER_NAME) VALUES "
							+ "(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			prepStatement = poConnection.prepareStatement(sql.toString());
			Debug.println("createPropertyDefinition:SQL <" + sql.toString()
					+ ">");
			// set the parameters for the statement
			prepStatement.setLong(1, propDefID);
			// ADMIN_GROUP_ID must be set; a null UID throws NullPointerException before the
			// transaction starts.
			prepStatement.setLong(2, adminGroupUID.getSeqNum());
			prepStatement.setString(3, propDefName);
			if (null == propDefDescription) {
				prepStatement.setNull(4, java.sql.Types.VARCHAR);
			} else {
				prepStatement.setString(4, propDefDescription);
			} // if/else propDefDescription == null
			prepStatement.setString(5, propDefTypeName);
			if (null != publicStateFlag) {
				prepStatement.setShort(6, publicStateFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(6, java.sql.Types.DECIMAL);
			} // if/else publicStateFlag == null
			if (null != readableStateFlag) {
				prepStatement.setShort(7, readableStateFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(7, java.sql.Types.DECIMAL);
			} // if/else readableSTateFlag == null
			if (null != helpDeskFlag) {
				prepStatement.setShort(8, helpDeskFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(8, java.sql.Types.DECIMAL);
			} // if/else helpDeskFlag == null
			if (null != exportableFlag) {
				prepStatement.setShort(9, exportableFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(9, java.sql.Types.DECIMAL);
			} // if/else exportableFlag == null
			if (null != requiredFlag) {
				prepStatement.setShort(10, requiredFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(10, java.sql.Types.DECIMAL);
			} // if/else requiredFlag == null
			prepStatement.setString(11, ownerEntityType);
			if (externalFlag != null) {
				prepStatement
						.setShort(12, externalFlag.booleanValue() ? DAL_TRUE
								: DAL_FALSE);
			} else {
				prepStatement.setNull(12, java.sql.Types.DECIMAL);
			} // if/else externalFlag == null
			prepStatement.setString(13, providerName);
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			// execute the statement
			SQLHelper.executeUpdate(prepStatement, sql);
			// commit the transaction
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle,
					"createPropertyDefinition");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				if (null != prepStatement) {
					prepStatement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"createPropertyDefinition");
				} // if
			} // try/catch
		} // try/finally
	} // createPropertyDefinition(Connection, SQLEntry)

	/**
	 * Updates an existing property definition.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLEntry
	 *            the property definition to update
	 */
	void updatePropertyDefinition(Connection poConnection, SQLEntry poEntry)
			throws ConcurrentModificationException, DuplicateEntryException,
			NoSuchEntryException, DataStoreException {
		// unique identifier of the property definition
		SQLUniqueIdentifier uid = null;
		// Rewrites every column of the definition, including nulls for absent flags; only the ID
		// in the WHERE clause stays fixed.
		SQLUniqueIdentifier adminGroupUID = null;
		// name-value pairs used to submit the statement
		// to the database
		long propDefID = 0;
		String propDefName = null;
		String propDefDescription = null;
		String propDefTypeName = null;
		Boolean publicStateFlag = null;
		Boolean readableStateFlag = null;
		Boolean helpDeskFlag = null;
		Boolean exportableFlag = null;
		Boolean requiredFlag = null;
		String ownerEntityType = null;
		Boolean externalFlag = null;
		String providerName = null;
		// the status of whether a transaction is active
		boolean bInTransaction = false;
		PreparedStatement prepStatement = null;
		StringBuffer sql = null;
		// number of rows affected by the execution of the statement
		int count = 0;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			uid = poEntry.getUniqueIdentifier();
			// get the id of the property definition
			propDefID = uid.getSeqNum();
			// get the name-value pairs that make up the
			// search parameters for the object
			propDefName = (String) poEntry.getAttributeValue("NAME");
			// get and verify the description,
			// note: it may be null
			propDefDescription = (String) poEntry
					.getAttributeValue("DESCRIPTION");
			// get the type
			propDefTypeName = (String) poEntry
					.getAttributeValue("DEF_TYPE_NAME");
			// get the rest of the property definition attributes
			adminGroupUID = ((SQLUniqueIdentifier) poEntry
					.getAttributeValue("ADMIN_GROUP_ID"));
			publicStateFlag = (Boolean) poEntry
					.getAttributeValue("PUBLIC_STATE");
			readableStateFlag = (Boolean) poEntry
					.getAttributeValue("READABLE_STATE");
			helpDeskFlag = (Boolean) poEntry
					.getAttributeValue("HELP_DESK_ACCESSIBLE");

			exportableFlag = (Boolean) poEntry

					.getAttributeValue("EXPORTABLE_STATE");
			requiredFlag = (Boolean) poEntry.getAttributeValue("REQUIRED");
			ownerEntityType = (String) poEntry.getAttributeValue("OWNER_TYPE");
			externalFlag = (Boolean) poEntry
					.getAttributeValue("EXTERNAL_STATE");
			// get the property provider name
			providerName = (String) poEntry.getAttributeValue("PROVIDER_NAME");
			// create sql statement to update the property definition
			sql = new StringBuffer(512);
			sql.append(
					"UPDATE PROPERTY_DEF SET ADMIN_GROUP_ID = ?,NAME = ?,"
							+ "DESCRIPTION = ?,").append(
					"DEF_TYPE_NAME = ?,PUBLIC_STATE = ?,"
							+ "READABLE_STATE = ?,HELP_DESK_ACCESSIBLE=?,")
					.append("EXPORTABLE_STATE = ?,REQUIRED = ?,OWNER_TYPE = ?,")
					.append(
							"EXTERNAL_STATE = ?,PROVIDER_NAME = ? WHERE ID = ? ");
			prepStatement = poConnection.prepareStatement(sql.toString());
			Debug.println("updatePropertyDefinition:SQL <" + sql.toString()
					+ ">");
			// set the parameters for the statement - SET clause
			prepStatement.setLong(1, adminGroupUID.getSeqNum());
			prepStatement.setString(2, propDefName);
			if (null == propDefDescription) {
				prepStatement.setNull(3, java.sql.Types.VARCHAR);
			} else {
				prepStatement.setString(3, propDefDescription);
			} // if/else propDefDescription == null
			prepStatement.setString(4, propDefTypeName);
			if (null != publicStateFlag) {
				prepStatement.setShort(5, publicStateFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(5, java.sql.Types.DECIMAL);
			} // if/else publicStateFlag == null
			if (null != readableStateFlag) {
				prepStatement.setShort(6, readableStateFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(6, java.sql.Types.DECIMAL);
			} // if/else readaableStateFlag == null
			if (null != helpDeskFlag) {
				prepStatement.setShort(7, helpDeskFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(7, java.sql.Types.DECIMAL);
			} // if/else helpDeskFlag == null
			if (null != exportableFlag) {
				prepStatement.setShort(8, exportableFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(8, java.sql.Types.DECIMAL);
			} // if/else exportableFlag == null
			if (null != requiredFlag) {
				prepStatement.setShort(9, requiredFlag.booleanValue() ? DAL_TRUE
						: DAL_FALSE);
			} else {
				prepStatement.setNull(9, java.sql.Types.DECIMAL);
			} // if/else requiredFlag == null
			prepStatement.setString(10, ownerEntityType);
			if (externalFlag != null) {
				prepStatement
						.setShort(11, externalFlag.booleanValue() ? DAL_TRUE
								: DAL_FALSE);
			} else {
				prepStatement.setNull(11, java.sql.Types.DECIMAL);
			} // if/else externalFlag == null
			prepStatement.setString(12, providerName);
			prepStatement.setLong(13, propDefID);
			if (poConnection.getAutoCommit()) {
				poConnection.setAutoCommit(false);
			} // if
			bInTransaction = true;
			// execute the statement
			count = SQLHelper.executeUpdate(prepStatement, sql);
			// Zero rows means no definition has this ID; bInException is set first so that close
			// errors are not logged again.
			if (count == 0) {
				// indicate in exception to prevent message
				// from being logged during clean up
				bInException = true;
				throw new NoSuchEntryException(
						"Property Definition could not be updated because it does not exist.");
			} // if count == 0
			// commit the transaction
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException sqle) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(sqle,
					"updatePropertyDefinition");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				} // if
				if (null != prepStatement) {
					prepStatement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"updatePropertyDefinition");
				} // if
			} // try/catch
		} // try/finally
	} // updatePropertyDefinition(Connection, SQLEntry)

	/**
	 * Gets the new property count from the passedSQLEntry
	 * 
	 * @param the
	 *            SQLentry containing the properties to add to the database
	 * @return the number of new properties added to the DB
	 */
	int getNewPropertyCount(SQLEntry poEntry) {
		/**
		 * List of the uids of the additional properties that should be added to
		 * the DB
		 */
		List addPropDefUIDs = null;
		/** Number of entries that need to be added to the DB */
		int addCount = 0;
		// Only entries in PROPERTY_DEF_IDS get new rows in processProperties, so this is the
		// number of IDs it draws from the reserved block. A missing list counts as 0.
		addPropDefUIDs = poEntry.getAttribute("PROPERTY_DEF_IDS");
		if (null != addPropDefUIDs)
			addCount = addPropDefUIDs.size();
		return addCount;
	} // getNewPropertyCount(SQLEntry)

	/**
	 * Updates or deletes the properties as necessary of a given user or group
	 * from the DAL db
	 * 
	 * @param poConnection
	 *            the database connection to use for the update.
	 * @param poEntry
	 *            the entry containing the new properties
	 * @param plEntityID
	 *            the ID of the entity whose properties are being modified.
	 * @param plSeqStart
	 *            first id taken from the sequence table
	 * @return the next unused sequence id
	 */
	long processProperties(Connection poConnection, SQLEntry poEntry,
			long plEntityID, long plSeqStart) throws SQLException {
		// statement to add property values
		PreparedStatement addStatement = null;
		// statement to delete property values
		PreparedStatement deleteStatement = null;
		/** List of entries which should be deleted */
		List updatedPropDefUIDs = null;
		/** Iterators going through the SQL Entry Lists */
		Iterator addPropDefUIDsIter = null;
		Iterator booleanValuesIter = null;
		Iterator dateValuesIter = null;
		Iterator floatValuesIter = null;
		Iterator intValuesIter = null;
		Iterator stringValuesIter = null;
		/** The current entries for the respecive iterators */
		Object boolValue = null;
		Object dateValue = null;
		Object floatValue = null;
		Object intValue = null;
		Object stringValue = null;
		/**
		 * The property and property definition IDs of the additional data that
		 * should be added to the property table
		 */
		long propID = 0;
		long propDefID = 0;
		// uid of the entity
		SQLUniqueIdentifier uid = null;
		// Replaces property rows for a user (class USER) or a group (class GROUP). Rows named in
		// UPDATED_PROPERTY_DEF_IDS are deleted, then one row is inserted per entry of
		// PROPERTY_DEF_IDS, each taking the next ID from the reserved block. Returns the first
		// unused ID. Example: a start of 501 and three new properties insert IDs 501 to 503 and
		// return 504.
		try {
			uid = poEntry.getUniqueIdentifier();
			int iEntityType = uid.getObjectClassIdentifier();
			String tableName;
			String ownerColumn;
			// check out the object type
			if (UniqueIdentifier.USER == iEntityType) {
				tableName = "USER_PROPERTY";
				ownerColumn = "USER_ID";
			} else if (UniqueIdentifier.GROUP == uid
					.getObjectClassIdentifier()) {
				tableName = "GROUP_PROPERTY";
				ownerColumn = "GROUP_ID";
			} else {
				// Any other class identifier writes nothing and returns the block start untouched.
				return plSeqStart;
			}
			updatedPropDefUIDs = poEntry.getAttribute("UPDATED_PROPERTY_DEF_IDS");
			// With no UPDATED_PROPERTY_DEF_IDS list nothing is deleted or inserted, even if
			// PROPERTY_DEF_IDS holds entries. Callers must supply the list, empty if nothing is
			// being replaced.
			if (null == updatedPropDefUIDs)
				return plSeqStart;
			// The five value lists are read in step with PROPERTY_DEF_IDS: entry n of each belongs
			// to the n-th property. Every list must be present and at least as long. A missing
			// list fails with NullPointerException, and a shorter one fails with
			// NoSuchElementException.
			addPropDefUIDsIter = poEntry.getAttribute("PROPERTY_DEF_IDS")
					.iterator();
			booleanValuesIter = poEntry.getAttribute("BOOLEAN_VALUES")
					.iterator();
			dateValuesIter = poEntry.getAttribute("DATE_VALUES").iterator();
			floatValuesIter = poEntry.getAttribute("FLOAT_VALUES").iterator();
			intValuesIter = poEntry.getAttribute("INT_VALUES").iterator();
			stringValuesIter = poEntry.getAttribute("STRING_VALUES").iterator();
			// Create the statement used to delete entries which
			// should be removed because they have been updated.
			StringBuffer deleteSQLBuf = new StringBuffer(256);
			// Table and owner column come only from the two fixed pairs above; only the IDs are
			// bound as parameters.
			deleteSQLBuf.append("DELETE FROM " + tableName + " WHERE "
					+ ownerColumn + " = ? AND ");
			deleteSQLBuf.append("PROPERTY_DEF_ID = ? ");
			deleteStatement = poConnection.prepareStatement(deleteSQLBuf.toString());
			Debug.println("processProperties:SQL < " + deleteSQLBuf.toString()
					+ " >");

			StringBuffer addSQLBuf = new StringBuffer(256);
			addSQLBuf.append("INSERT INTO " + tableName + " (ID," + ownerColumn
					+ ",PROPERTY_DEF_ID,");
			addSQLBuf
					.append("BOOLEAN_VALUE,DATE_VALUE,FLOAT_VALUE,INT_VALUE,STRING_VALUE) ");
			addSQLBuf.append("VALUES (?,?,?,?,?,?,?,?) ");

			// create the prepared statement used to create entry
			addStatement = poConnection.prepareStatement(addSQLBuf.toString());

			Debug.println("processProperties:SQL < " + addSQLBuf.toString()
					+ " >");
			// loop through the update entries and delete the old entries
			Iterator updatedPropIter = updatedPropDefUIDs.iterator();
			// Deletes run before inserts, so a property listed in both lists ends with only its
			// new row.
			while (updatedPropIter.hasNext()) {
				propDefID = ((SQLUniqueIdentifier) updatedPropIter.next())
						.getSeqNum();
				deleteStatement.setLong(1, plEntityID);
				deleteStatement.setLong(2, propDefID);
				SQLHelper.executeUpdate(deleteStatement, deleteSQLBuf);
			} // loop through all the updated properties
			// Loop through the new entries and update the user/group
			// properties
			while (addPropDefUIDsIter.hasNext()) {
				// the property id comes from the reserved sequence block
				propID = plSeqStart++;
				propDefID = ((SQLUniqueIdentifier) addPropDefUIDsIter.next())
						.getSeqNum();
				boolValue = booleanValuesIter.next();
				dateValue = dateValuesIter.next();
				floatValue = floatValuesIter.next();
				intValue = intValuesIter.next();
				stringValue = stringValuesIter.next();
				addStatement.setLong(1, propID);
				addStatement.setLong(2, plEntityID);
				addStatement.setLong(3, propDefID);
				// clear all value columns; only the one holding a value is
				// set below
				addStatement.setNull(4, java.sql.Types.INTEGER);
				addStatement.setNull(5, java.sql.Types.TIMESTAMP);
				addStatement.setNull(6, Types.FLOAT);
				addStatement.setNull(7, java.sql.Types.INTEGER);
				addStatement.setNull(8, java.sql.Types.VARCHAR);
				// Only the first non-null value is stored, in the order boolean, date, float, int,
				// string. A property whose values are all null gets a row with every value column
				// null.
				if (null != boolValue) {
					if (((Boolean) boolValue).booleanValue()) {
						// Boolean property values use the same 1 and 0 as the BIT flag columns.
						addStatement.setInt(4, DAL_TRUE);
					} else {
						addStatement.setInt(4, DAL_FALSE);
					} // if/else boolVal != null
				} else if (null != dateValue) {
					addStatement.setObject(5, m_oFilterHelper
							.convertToSQLTimestamp((java.util.Date) dateValue),
							java.sql.Types.TIMESTAMP);
				} else if (null != floatValue) {
					addStatement.setObject(6, floatValue, Types.FLOAT);
				} else if (null != intValue) {
					addStatement.setObject(7, intValue, java.sql.Types.INTEGER);
				} else if (null != stringValue) {
					addStatement.setObject(8, stringValue, java.sql.Types.VARCHAR);
				} // if else if
				SQLHelper.executeUpdate(addStatement, addSQLBuf);
			} // loop through additional properties

		} finally {
			if (null != addStatement)
				addStatement.close();
			if (null != deleteStatement)
				deleteStatement.close();
		}
		return plSeqStart;
	} // processProperties(Connection, SQLEntry, long, long)

	/**
	 * Processes the added and deleted group members of a group.
	 * 
	 * @param poConnection
	 *            the database connection to use for the update.
	 * @param poEntry
	 *            the entry containing the new group mapping.
	 * @param plGroupID
	 *            the ID of the group being modified.
	 */
	private void processGroupMembers(Connection poConnection, SQLEntry poEntry,
			long plGroupID) throws SQLException {
		// statement to add subgroups
		PreparedStatement addSubGroupStatement = null;
		// statement to delete subgroups
		PreparedStatement deleteSubGroupStatement = null;
		// statement to add users to a group
		PreparedStatement addUserStatement = null;
		// statement to delete users from a group
		PreparedStatement deleteUserStatement = null;
		// subgroups added and deleted from group
		List addedMemberGroups = null;
		// Statements are prepared only for non-empty lists. The order is subgroup deletes,
		// subgroup adds, user deletes, user adds, so an ID in both the deleted and added list of
		// the same kind ends up a member.
		List deletedMemberGroups = null;
		// users added and deleted from group
		List addedMemberUsers = null;
		List deletedMemberUsers = null;
		// id of sub-group or user
		long childID = 0;
		// iterator through the member relationships
		Iterator memberIter = null;
		try {
			addedMemberGroups = poEntry.getAttribute("ADDED_MEMBER_GROUP_IDS");
			deletedMemberGroups = poEntry
					.getAttribute("DELETED_MEMBER_GROUP_IDS");
			addedMemberUsers = poEntry.getAttribute("ADDED_MEMBER_USER_IDS");
			deletedMemberUsers = poEntry.getAttribute("DELETED_MEMBER_USER_IDS");
			// creates the subgroup map statements
			String addSubGroupSQL = null;
			if (null != addedMemberGroups && addedMemberGroups.size() > 0) {
				// sql string to insert subgroup into group map
				addSubGroupSQL = "INSERT INTO GROUP_SUBGROUP "
						+ "(PARENT_GROUP_ID,CHILD_GROUP_ID) VALUES (?, ?)";
				// create the prepared statement
				addSubGroupStatement = poConnection.prepareStatement(addSubGroupSQL);
				// print out for testing
				Debug.println("processGroupMembers:SQL < " + addSubGroupSQL
						+ " >");
			}
			String deleteSubGroupSQL = null;
			if (null != deletedMemberGroups && deletedMemberGroups.size() > 0) {
				// sql string to delete subgroup from group map
				deleteSubGroupSQL = "DELETE FROM GROUP_SUBGROUP "
						+ "WHERE PARENT_GROUP_ID = ? AND CHILD_GROUP_ID = ?";
				// create the prepared statement
				deleteSubGroupStatement = poConnection.prepareStatement(deleteSubGroupSQL);
				// print out for testing
				Debug.println("processGroupMembers:SQL < " + deleteSubGroupSQL
						+ " >");
			}
			String addUserSQL = null;
			if (null != addedMemberUsers && addedMemberUsers.size() > 0) {
				// sql string to insert user into group map
				addUserSQL = "INSERT INTO USER_GROUP "
						+ "(USER_ID,GROUP_ID) VALUES (?, ?)";
				// create the prepared statement
				addUserStatement = poConnection.prepareStatement(addUserSQL);
				// print out for testing
				Debug.println("processGroupMembers:SQL < " + addUserSQL + " >");
			}
			String deleteUserSQL = null;
			if (null != deletedMemberUsers && deletedMemberUsers.size() > 0) {
				// sql string to delete user from group map
				deleteUserSQL = "DELETE FROM USER_GROUP "
						+ "WHERE USER_ID = ? AND GROUP_ID = ?";
				// create the prepared statement
				deleteUserStatement = poConnection.prepareStatement(deleteUserSQL);
				// print out for testing
				Debug.println("processGroupMembers:SQL < " + deleteUserSQL
						+ " >");
			}
			if (null != deleteSubGroupStatement && null != deletedMemberGroups) {
				// obtain the iterator and create statement
				// to delete subgroups
				memberIter = deletedMemberGroups.iterator();
				// loop through the members to delete
				while (memberIter.hasNext()) {
					// get the next member id
					childID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statment parameter values
					deleteSubGroupStatement.setLong(1, plGroupID);
					// GROUP_SUBGROUP takes (parent, child), so the group being changed is
					// parameter 1.
					deleteSubGroupStatement.setLong(2, childID);
					// execute the statement and handle results
					SQLHelper.executeUpdate(deleteSubGroupStatement, deleteSubGroupSQL);
				} // while memeberIter.hasNext()
			}
			if (null != addSubGroupStatement && null != addedMemberGroups) {
				// obtain the iterator and create statement
				// to add subgroups
				memberIter = addedMemberGroups.iterator();
				// loop throuh the group members to add
				while (memberIter.hasNext()) {
					// get the next member id
					childID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statement values
					addSubGroupStatement.setLong(1, plGroupID);
					addSubGroupStatement.setLong(2, childID);
					// execute the statement
					SQLHelper.executeUpdate(addSubGroupStatement, addSubGroupSQL);
				} // while memberIter.hasNext()
			}
			if (null != deleteUserStatement && null != deletedMemberUsers) {
				// obtain the iterator and create statement
				// to delete users
				memberIter = deletedMemberUsers.iterator();
				// loop through the members to delete
				while (memberIter.hasNext()) {
					// get the next member id
					childID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statment parameter values
					deleteUserStatement.setLong(1, childID);
					// USER_GROUP takes (user, group), the reverse of GROUP_SUBGROUP, so the user
					// is parameter 1 here.
					deleteUserStatement.setLong(2, plGroupID);
					// execute the statement and handle results
					SQLHelper.executeUpdate(deleteUserStatement, deleteUserSQL);
				} // while memeberIter.hasNext()
			}
			if (null != addUserStatement && null != addedMemberUsers) {
				// obtain the iterator and create statement
				// to add users
				memberIter = addedMemberUsers.iterator();
				// loop throuh the group members to add
				while (memberIter.hasNext()) {
					// get the next member id
					childID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statement values
					addUserStatement.setLong(1, childID);
					addUserStatement.setLong(2, plGroupID);
					// execute the statement
					SQLHelper.executeUpdate(addUserStatement, addUserSQL);
				} // while memberIter.hasNext()
			}
		} finally {
			if (null != addSubGroupStatement)
				addSubGroupStatement.close();
			if (null != deleteSubGroupStatement)
				deleteSubGroupStatement.close();
			if (null != addUserStatement)
				addUserStatement.close();
			if (null != deleteUserStatement)
				deleteUserStatement.close();
		}
	} // processGroupMembers(Connection, SQLEntry, long)

    /**
     * Updates the user lockout information in the USERS and PASSWORD tables.
     * @param poConnection Connection to the DAL DB
     * @param poEntry the SQLEntry containing the information that has to modified
     */
    public void updateUserLockout(Connection poConnection, SQLEntry poEntry)
    throws DataStoreException, NoSuchEntryException, DuplicateEntryException {
        // update String used to updated failed count in password table
        String updateUserPasswordSQL = null;
        // As in updateUser, only the mssql type casts the bound user ID to NUMERIC(19,0).
        if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("mssql"))
            updateUserPasswordSQL = "UPDATE PASSWORD SET FAILED_COUNT = " +
			"FAILED_COUNT+?, LAST_RESET =?, LOCKOUT_EXPIRATION=? WHERE " +
			"PASSWORD.USER_ID = CAST ( ? as NUMERIC(19,0))";
        else
            updateUserPasswordSQL = "UPDATE PASSWORD SET FAILED_COUNT = " +
			"FAILED_COUNT+?, LAST_RESET =?, LOCKOUT_EXPIRATION=? WHERE " +
			"PASSWORD.USER_ID = ?";
        // statement used to update the failed count in password table
        PreparedStatement updateUserPasswordStmt = null;
        // statement used to reset the failed count
        Statement resetCount = null;
        // statement used to set the lockout flag in users table
        Statement updateUserLockoutStmt = null;
        // whether a transaction has started
        boolean bInTransaction = false;
        // whether an exception has occurred
        boolean bInException = false;
        // Adds INCREMENT to FAILED_COUNT and sets LAST_RESET and LOCKOUT_EXPIRATION. With
        // RESET_COUNT the count is zeroed first, so it ends at INCREMENT. INCREMENT, RESET_COUNT
        // and ADMIN_LOCKOUT must all be present, because each is unboxed.
        try {
            // gets the user id
            long userID = poEntry.getUniqueIdentifier().getSeqNum();
            // Sets the password update statement
            updateUserPasswordStmt =
            poConnection.prepareStatement(updateUserPasswordSQL);
            // sets the parameters for the password update statement
            updateUserPasswordStmt.setInt(1,
            ((Integer) poEntry.getAttributeValue("INCREMENT")).intValue());
            updateUserPasswordStmt.setTimestamp(2, m_oFilterHelper
            .convertToSQLTimestamp((Date) poEntry.getAttributeValue("LAST_RESET")));
            Date lockoutExpirationDate = (Date)poEntry.getAttributeValue("LOCKOUT_EXPIRATION");
            updateUserPasswordStmt.setTimestamp(3, m_oFilterHelper
            .convertToSQLTimestamp(lockoutExpirationDate));
            updateUserPasswordStmt.setLong(4, userID);
            // begin the transaction
            if (poConnection.getAutoCommit()) {
                poConnection.setAutoCommit(false);
            } // if
            bInTransaction = true;
            if (((Boolean) poEntry.getAttributeValue("RESET_COUNT")).booleanValue()) {
                resetCount = poConnection.createStatement();
                SQLHelper.executeUpdate(resetCount,
                "UPDATE PASSWORD SET FAILED_COUNT = 0 where USER_ID = " + userID);
                Debug.println("updateUserLockout :Reseting Failed Count " +
				" <UPDATE PASSWORD SET FAILED_COUNT = 0 where USER_ID = "
				+ userID + ">");
            }
            Boolean lockoutFlag = (Boolean) poEntry
            .getAttributeValue("ADMIN_LOCKOUT");
            // A true flag sets ADMIN_LOCKOUT to 1, and false leaves the column as it is, so this
            // method never clears a lockout.
            if (lockoutFlag.booleanValue()) {
                updateUserLockoutStmt = poConnection.createStatement();
                SQLHelper.executeUpdate(updateUserLockoutStmt,
                "UPDATE USERS SET ADMIN_LOCKOUT = 1 where ID = " + userID);
                Debug.println("updateUserLockout : Locking user account "+
				"<UPDATE USERS SET ADMIN_LOCKOUT = 1 where ID = " + userID + ">");
            }
            Debug.println("updateUserLockout : " + updateUserPasswordSQL);
            // Runs after the optional reset inside the same transaction, so the increment applies
            // to the reset count.
            SQLHelper.executeUpdate(updateUserPasswordStmt,
            updateUserPasswordSQL);
            // commit the transaction
            poConnection.commit();
            bInTransaction = false;
        } catch (SQLException sqle) {
            bInException = true;
            sqle.printStackTrace();
            m_oExceptionHelper.handleSQLException(sqle,
            "updateUserLockout");
            throw new DataStoreException(m_oExceptionHelper
            .getErrorMessage(sqle));
        } finally {
            try {
                if (bInTransaction) {
                    // rollback the transaction
                    poConnection.rollback();
                    bInTransaction = false;
                } // if
                if (null != updateUserLockoutStmt) {
                    updateUserLockoutStmt.close();
                } // if
                if (null != updateUserPasswordStmt) {
                    updateUserPasswordStmt.close();
                } // if
                if (null != resetCount) {
                    resetCount.close();
                } // if
            } catch (SQLException sqle2) {
                if (!bInException) {
                    m_oExceptionHelper
                    .handleUnknownSQLException(sqle2, "updateUserLockout");
                } // if
            } // try/catch
        } // try/finally

    } // updateUserLockout(Connection, SQLEntry)

	/**
	 * Obtains administrative users belonging to an admin group from the datastore.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param SQLUniqueIdentifier
	 *            the unique identifier of admin group whose users should be returned.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 */
	SQLSearchResults getAdminUsersForAdminGroup(Connection poConnection,
			SQLUniqueIdentifier poAdminGroupUID, SortControl sortControl)
			throws DataStoreException {
		// the search filter
		String sVisibilityFilter = null;
		// set the filter based on the admin group
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter(
				poAdminGroupUID, "U", "ADMIN_GROUP_ID", true);
		// get the users from datastore based on the constructed filter
		return getAdminUsers(poConnection, sVisibilityFilter,sortControl);
	} // getAdminUsersForAdminGroup(Connection, SQLUniqueIdentifier, SortControl)
	
	/**
	 * Gets the administrative users matching a given set of name value pairs
	 * 
	 * @param Connection
	 *            connection to the data base
	 * @param Map
	 *            the name-value pairs of the users to query on.
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 * @exception DataStoreException
	 *                an error occurred in the processing of the search resuts
	 */
	SQLSearchResults getAdminUsers(Connection poConnection,
			Map pmapFilter,SortControl sortControl)
			throws DataStoreException {
		// the visibility filter
		String sVisibilityFilter = null;
		// the non key filter
		String sNonKeyFilter = null;
		// the completed filter
		String sFilter = null;
		// set the visibility filter
		sVisibilityFilter = m_oFilterHelper.createVisibilityFilter("U",
				"ADMIN_GROUP_ID", true);
		String givenDN = (String) pmapFilter.get("DN");
		if (givenDN != null)
			pmapFilter.put("DN", normalizeDN(givenDN));
		// create the non key filter
		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, "U");
		// set the full filter
		sFilter = m_oFilterHelper.joinFilters(sVisibilityFilter, sNonKeyFilter);
		// return all users matching the filter
		return getAdminUsers(poConnection, sFilter, sortControl);
	} // getAdminUsers(Connection, Map, SortControl)

	/**
	 * SQLSelection version of the admin user search. The inner join to ADMIN_USER keeps only users
	 * with at least one admin role row.
	 */
	SQLSearchResults getAdminUsers(Connection conn, AdministrativeUserSearch search)
	throws DataStoreException 
	{
		final SQLSelection sel = new SQLSelection(m_oFilterHelper,
											      m_oConnectionData
												      .getDatabaseType());
		final SQLSelection.Table user = sel.fromTable("USERS");
		user.selectColumn("ID");	
		final SQLSelection.Table.Column adminGroupIDCol = user
				.selectColumn("ADMIN_GROUP_ID");
		user.selectColumn("ADMIN_GROUP_ID");		

		user.selectColumn("PUBLIC_STATE");
		user.selectColumn("SUPER_USER", search.getSuperUserCriterion());
		user.selectColumn("SUPER_HELP_DESK", search.getSuperHelpDeskCriterion());
		// NAME ordering is registered before any sort-control ordering below.
		sel.orderBy(user.selectColumn("NAME", search.getUserIDCriterion()));
		user.selectColumn("FIRST_NAME", search.getFirstNameCriterion());
		user.selectColumn("LAST_NAME", search.getLastNameCriterion());
		user.selectColumn("EMAIL", search.getEmailAddressCriterion());		
		user.selectColumn("CREATION_DATE");
		user.selectColumn("BEGIN_DATE", search.getAccountStartCriterion());
		user.selectColumn("INACTIVE_DATE", search.getAccountEndCriterion());		
		// normalize the DN criterion before using it
		StringCriterion sc = search.getDNCriterion();
		if (sc != null) {
		  // The caller's criterion object is changed in place to hold the normalized DN.
		  sc.setStringValue(normalizeDN(sc.getStringValue()));
		}
		user.selectColumn("DN", sc);		
		user.selectColumn("ADMIN_LOCKOUT", search.getUserLockoutCriterion());
		user.selectColumn("DESCRIPTION");
		
		// Get the password information.
		final SQLSelection.Table pswd = sel.joinTable("PASSWORD", "USER_ID",
													  user.column("ID"));
		pswd.selectColumn("PASSWORD");
		pswd.selectColumn("PASSWORD_CREATION_DATE");
		pswd.selectColumn("EXPIRATION_DATE");
		pswd.selectColumn("OVERRIDE_POLICY");
		pswd.selectColumn("EXPIRATION_STATUS");
		pswd.selectColumn("FAILED_COUNT");
		pswd.selectColumn("LAST_RESET");
		pswd.selectColumn("LOCKOUT_EXPIRATION");
		
	
		// This is merely a check that the user is an Administrative user
		sel.joinTable("ADMIN_USER", "USER_ID", user.column("ID"));
		
		
		// Get the extended attributes of the Users's View
		final SQLSelection.Table userProp =
			sel.outerJoinTable("USER_PROPERTY", "USER_ID",
					user.column("ID"));
		userProp.selectColumn("PROPERTY_DEF_ID");
		userProp.selectColumn("BOOLEAN_VALUE");
		userProp.selectColumn("DATE_VALUE");
		userProp.selectColumn("FLOAT_VALUE");
		userProp.selectColumn("INT_VALUE");
		userProp.selectColumn("STRING_VALUE");
		// Some sort keys will also require joins on another table.
		SQLSelection.Table adminGroup = null;
		SortControl sortControl = search.getSortControl();
		if (sortControl != null) {
			final String sortKey = sortControl.getSortKey();
			final boolean ascending = sortControl.isAscending();

			if (sortKey.equals("SORT_BY_ADMIN_GROUP")) {
				adminGroup = sel.joinTable("ADMIN_GROUP", "ID", adminGroupIDCol);
				sel.orderBy(adminGroup.selectColumn("QUALIFIED_NAME"),
						ascending);
			} else if (sortKey.equals("SORT_BY_ID")
					|| sortKey.equals("SORT_BY_FIRST_NAME")
					|| sortKey.equals("SORT_BY_LAST_NAME")) {
				sel.orderBy(getColumnForSortKey(sortKey, user), ascending);			
			}
		}

		// Take the other criterion and add conditions (in the WHERE clause).
		sc = search.getSecondaryNameCriterion();
		if (sc != null)
			sel.addCondition(user.column("NAME"), sc);

		sc = search.getOwnerCriterion();
		if (sc != null) {
			if (adminGroup == null)
				adminGroup = sel.joinTable("ADMIN_GROUP", "ID", adminGroupIDCol);
			sel.addCondition(adminGroup.column("QUALIFIED_NAME"), sc);
		}
		sel.addExtraConditions(m_oFilterHelper.createVisibilityFilter(
				user.mAlias, "ADMIN_GROUP_ID", true));

		// Prepare and execute the statement!
		Debug
				.println("getAdminUsers:SQL <" + sel.makeFullStatement() + ">");
		try {
			final PreparedStatement statement = sel.makePreparedStatment(conn);
			// execute the statement and add the results to the search results
			ArrayList lstCols = new ArrayList(2);
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			
			// Same rule as the user search: a count equal to the limit passes, and a count query
			// with no row is an error.
			if (sortControl != null && sortControl.hasSortSizeLimit()) {
				checkSizeLimit(sel, user.column("ID"), conn, statement,
						sortControl.getSortSizeLimit());
			}
			
			
			final ResultSet rs = SQLHelper.executeQuery(statement, sel.toString());
			return new SQLSearchResults(rs, UniqueIdentifier.USER, lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle))
				m_oExceptionHelper.handleFatalSQLException(sqle, "getAdminUsers");
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
	} // getAdminUsers(Connection, AdministrativeUserSearch)
	
	
	/**
	 * Searches the datastore for administrative users which match the specified search
	 * criteria.
	 * 
	 * @param Connection
	 *            the database connection to use for the search.
	 * @param String
	 *            the prebuilt sql query filter
	 * @param SortControl
	 *            the sort control
	 * @return SQLSearchResults a set of SQLEntry objects which matched the
	 *         search criteria.
	 * @exception DataStoreException
	 *                an error occurred in the processing of the results
	 */
	private SQLSearchResults getAdminUsers(Connection poConnection,
			String psFilter, SortControl sortControl)
			throws DataStoreException {
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// select clause for building up sql statement
		StringBuffer selectSQL = null;
		// string representation of the sql statement
		String sql = null;
		// the fully built sql query
		StringBuffer sql1 = null;
		// the search result for return
		SQLSearchResults oReturn = null;
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		try {
			sql1 = new StringBuffer(512);
			// build up the sql statement to execute
			selectSQL = new StringBuffer(512);
			selectSQL
					.append(
							"SELECT U.ID,U.ADMIN_GROUP_ID,U.PUBLIC_STATE,U.SUPER_USER,"
									+ "U.SUPER_HELP_DESK,U.NAME,U.FIRST_NAME,")
					.append(
							"U.LAST_NAME,U.EMAIL,U.CREATION_DATE,U.BEGIN_DATE,"
									+ "U.INACTIVE_DATE,U.DN,U.ADMIN_LOCKOUT,")
					.append(
							"U.DESCRIPTION,P.PASSWORD,P.PASSWORD_CREATION_DATE,"
									+ " P.EXPIRATION_DATE, P.OVERRIDE_POLICY,")
					.append(
							"P.EXPIRATION_STATUS,P.FAILED_COUNT,P.LAST_RESET,"
									+ "P.LOCKOUT_EXPIRATION,").append(
							"PR.PROPERTY_DEF_ID, PR.BOOLEAN_VALUE,"
									+ "PR.DATE_VALUE,PR.FLOAT_VALUE,PR.INT_VALUE,"
									+ "PR.STRING_VALUE ");
			// if sorting by adminGroup, get the admin group name too
			if (sortByAdminGroup) {
				selectSQL.append(",AG.QUALIFIED_NAME ");
			} // if sorting by adminGroup
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				//for oracle version
				sql1.append("FROM PASSWORD P, USER_PROPERTY PR, "
						+ "ADMIN_USER AU, USERS U ");
				// if sorting by adminGroup, get the admin group table too
				if (sortByAdminGroup) {
					sql1.append(",ADMIN_GROUP AG ");
				} // if
				sql1
						.append("WHERE (U.ID=P.USER_ID) AND "
								+ "(P.USER_ID=AU.USER_ID) AND "
								+ "(P.USER_ID=PR.USER_ID(+)) ");
				// check the filter
				if (null != psFilter) {
					sql1.append(" AND ").append(psFilter);
				} // if
				// if sorting by admin group, then require ADMIN_GROUP table
				// join/
				if (sortByAdminGroup) {
					sql1.append("AND (AG.ID=U.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//MS Sql Server version				
				sql1.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				sql1
						.append("JOIN ADMIN_USER AU ON AU.USER_ID=P.USER_ID ");
				// if sorting by admin group, get the admin group table join
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=U.ADMIN_GROUP_ID ");
				} // if
				sql1
						.append("LEFT OUTER JOIN USER_PROPERTY PR ON U.ID=PR.USER_ID ");
				// check the filter
				if (null != psFilter) {
					sql1.append(" WHERE ").append(psFilter);
				} // if
			} //Oracle or MSSQL Server
			// add the sort clause, if necessary, to the
			// sql statement
			if (sortControl != null) {
				// The count runs before the sort clause is appended; DISTINCT U.ID is used because
				// the property outer join repeats each user.
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT U.ID) "
							+ sql1.toString(), sortSizeLimit);
				} // optional page size limit test
				if (sortByAdminGroup) {
					// uses joins created for filter
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				}
				// sorting by admin group as since ADMIN_GROUP table is joined
				// on,
				// then can apply the sort directly to the qualified name
				// column
				else {
					// otherwise check if sorting by a normal sort
					// column
					if (sortControl.getSortKey().equals("SORT_BY_ID")
							|| sortControl.getSortKey().equals(
									"SORT_BY_FIRST_NAME")
							|| sortControl.getSortKey().equals(
									"SORT_BY_LAST_NAME")) {
						sql1.append(SQLHelper.makeSortClause(sortControl));
					} else {
						// else if unknown sort key then order by name
						sql1.append(" ORDER BY U.NAME ");
					} // if on a normal column
				} // if/else sorting by admin group
			} // if sort control defined
			else {
				sql1.append(" ORDER BY U.NAME ");
			} // if/else sort control not defined
			// get the string for the query to execute
			sql = selectSQL.append(sql1).toString();
			// specific USER columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getAdminUsers:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.USER,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getAdminUsers");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getAdminUsers(Connection, String, SortControl)
	
	
	/**
	 * Returns users holding the given admin role, matched by ADMIN_USER.ADMIN_ID and limited by
	 * the visibility filter.
	 */
	SQLSearchResults getAdminUsersForAdminRole(Connection poConnection, SQLUniqueIdentifier poAdminRoleUID,
			SortControl sortControl)	throws DataStoreException {
		// the search filter
		String sFilter = null;
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql1 = null;
		// the string form of the completed sql query
		String sql = null;
		// the search result for return
		SQLSearchResults oReturn = null;
		// set the filter based on visibility
		sFilter = m_oFilterHelper.createVisibilityFilter("U",
				"ADMIN_GROUP_ID", true);
		// whether the results are sorted by admin group
		boolean sortByAdminGroup = sortControl != null
				&& sortControl.getSortKey().equals(
						"SORT_BY_ADMIN_GROUP");
		try {
			sql1 = new StringBuffer(512);
			// get the user information
			sql1
					.append(
							"SELECT U.ID,U.ADMIN_GROUP_ID,U.PUBLIC_STATE,U.SUPER_USER,U.SUPER_HELP_DESK,"
									+ "U.NAME,U.FIRST_NAME,")
					.append(
							"U.LAST_NAME,U.EMAIL,U.CREATION_DATE,U.BEGIN_DATE,U.INACTIVE_DATE,"
									+ "U.DN,U.ADMIN_LOCKOUT,")
					.append(
							"U.DESCRIPTION,P.PASSWORD,P.PASSWORD_CREATION_DATE, P.EXPIRATION_DATE, "
									+ "P.OVERRIDE_POLICY,")
					.append(
							"P.EXPIRATION_STATUS,P.FAILED_COUNT,P.LAST_RESET,P.LOCKOUT_EXPIRATION,")
					.append(
							"PR.PROPERTY_DEF_ID, PR.BOOLEAN_VALUE,PR.DATE_VALUE,"
									+ "PR.FLOAT_VALUE,PR.INT_VALUE,PR.STRING_VALUE ");
			// if sorting by admin group, get the admin group name too
			if (sortByAdminGroup) {
				sql1.append(",AG.QUALIFIED_NAME ");
			} // if
			if (m_oConnectionData.getDatabaseType().equalsIgnoreCase("oracle")) {
				sql1.append("FROM PASSWORD P, USER_PROPERTY PR, ADMIN_USER AU, USERS U ");
				// if sorting by admin groups, then joins to ADMIN_GROUP table
				if (sortByAdminGroup) {
					sql1.append(",ADMIN_GROUP AG ");
				} // if
				sql1.append("WHERE (U.ID=P.USER_ID) AND (P.USER_ID=AU.USER_ID) "
						+ "AND (P.USER_ID=PR.USER_ID(+)) ");
				sql1.append(" AND (AU.ADMIN_ID = ").append(
						poAdminRoleUID.getSeqNum()).append(") ");
				if (null != sFilter) {
					sql1.append(" AND ").append(sFilter);
				} // if
				if (sortByAdminGroup) {
					sql1.append("AND (AG.ID=U.ADMIN_GROUP_ID) ");
				} // if
			} else {
				//ms sql version
				sql1.append("FROM PASSWORD P JOIN USERS U ON U.ID=P.USER_ID ");
				sql1.append("JOIN ADMIN_USER AU ON AU.USER_ID=P.USER_ID ");
				if (sortByAdminGroup) {
					sql1.append("JOIN ADMIN_GROUP AG "
							+ "ON AG.ID=U.ADMIN_GROUP_ID ");
				}
				sql1.append("LEFT OUTER JOIN USER_PROPERTY PR ON U.ID=PR.USER_ID ");
				sql1.append(" WHERE (AU.ADMIN_ID = ").append(
						poAdminRoleUID.getSeqNum()).append(") ");
				// check the filter
				if (null != sFilter) {
					sql1.append(" AND ").append(sFilter);
				} // if
			} // oracle or ms sql server
			// add the sort clause, if necessary, to the
			// sql statement
			if (sortControl != null) {
				if (sortControl.hasSortSizeLimit()) {
					final int sortSizeLimit = sortControl.getSortSizeLimit();
					// now check the results
					checkSizeLimit(poConnection, "SELECT count(DISTINCT U.ID) "
							+ sql1.substring(sql1.indexOf("FROM ")), sortSizeLimit);
				} // optional page size limit test
				if (sortByAdminGroup) {
					// uses joins created for filter
					sql1.append(SQLHelper.makeSortClause(sortControl,
							"AG.QUALIFIED_NAME"));
				}
				// sorting by admin group as since ADMIN_GROUP table is joined
				// on,
				// then can apply the sort directly to the qualified name
				// column
				else {
					// otherwise check if sorting by a normal sort
					// column
					if (sortControl.getSortKey().equals("SORT_BY_ID")
							|| sortControl.getSortKey().equals(
									"SORT_BY_FIRST_NAME")
							|| sortControl.getSortKey().equals(
									"SORT_BY_LAST_NAME")) {
						sql1.append(SQLHelper.makeSortClause(sortControl));
					} else {
						// else if unknown sort key then order by name
						sql1.append(" ORDER BY NAME ");
					} // if on a normal column
				} // if/else sorting by admin group
			} // if sort control defined
			else {
				sql1.append(" ORDER BY NAME ");
			} // if/else sort control not defined
			// get the string for the query to execute
			sql = sql1.toString();
			// specific USER columns for SQLResultSetConvertor
			ArrayList lstCols = new ArrayList();
			lstCols.add("PROPERTY_DEF_ID");
			lstCols.add("BOOLEAN_VALUE");
			lstCols.add("DATE_VALUE");
			lstCols.add("FLOAT_VALUE");
			lstCols.add("INT_VALUE");
			lstCols.add("STRING_VALUE");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getAdminUsersForAdminRole:SQL <" + sql + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// create the search results object
			oReturn = new SQLSearchResults(rs, UniqueIdentifier.USER,
					lstCols);
		} catch (SQLException sqle) {
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getAdminUsersForAdminRole");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper
					.getErrorMessage(sqle));
		}
		return oReturn;

	} // getAdminUsersForAdminRole(Connection, SQLUniqueIdentifier, SortControl)
	
	
	/**
	 * Deletes run before adds, so a role in both lists ends up assigned. ADMIN_USER takes (role,
	 * user).
	 */
	private void processAdminUserRoles(Connection poConnection, SQLEntry poEntry, long plUserID)
			throws SQLException {
		// statement to add admin roles
		PreparedStatement addRoleStatement = null;
		// statement to delete admin roles
		PreparedStatement deleteRoleStatement = null;
		// admin roles added to and deleted from the user
		List addedRoles = null;
		List deletedRoles = null;

		// id of admin role
		long roleID = 0;
		// iterator through the user to role relationships
		Iterator memberIter = null;
		try {
			addedRoles = poEntry.getAttribute("ADDED_MEMBER_ROLE_IDS");
			deletedRoles = poEntry.getAttribute("DELETED_MEMBER_ROLE_IDS");
			String addRoleSQL = null;
			if (null != addedRoles && addedRoles.size() > 0) {
				// sql string to insert user into role map
				addRoleSQL = "INSERT INTO ADMIN_USER (ADMIN_ID,USER_ID) VALUES ( ?, ?)";
				// create the prepared statement
				addRoleStatement = poConnection.prepareStatement(addRoleSQL);
				// print out for testing
				Debug.println("createAdminUser:SQL <" + addRoleSQL + ">");
			}
			String deleteRoleSQL = null;
			if (null != deletedRoles && deletedRoles.size() > 0) {
				// sql string to delete user from role map
				deleteRoleSQL = "DELETE FROM ADMIN_USER WHERE ADMIN_ID = ? AND USER_ID = ?";
				// create the prepared statement
				deleteRoleStatement = poConnection.prepareStatement(deleteRoleSQL);
				// print out for testing
				Debug.println("createAdminUser:SQL <" + deleteRoleSQL + ">");
			}
			if (null != deleteRoleStatement && null != deletedRoles) {
				// obtain the iterator and create statement
				// to delete admin roles
				memberIter = deletedRoles.iterator();
				// loop through the members to delete
				while (memberIter.hasNext()) {
					// get the next member id
					roleID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statment parameter values
					deleteRoleStatement.setLong(1, roleID);
					deleteRoleStatement.setLong(2, plUserID);
					// execute the statement and handle results
					SQLHelper.executeUpdate(deleteRoleStatement, deleteRoleSQL);
				} // while memeberIter.hasNext()
			}
			if (null != addRoleStatement && null != addedRoles) {
				// obtain the iterator and create statement
				// to add admin roles
				memberIter = addedRoles.iterator();
				// loop throuh the roles to add
				while (memberIter.hasNext()) {
					// get the next member id
					roleID = ((SQLUniqueIdentifier) memberIter.next())
							.getSeqNum();
					// set the statement values
					addRoleStatement.setLong(1, roleID);
					addRoleStatement.setLong(2, plUserID);
					// execute the statement
					SQLHelper.executeUpdate(addRoleStatement, addRoleSQL);
				} // while memberIter.hasNext()
			}

		} finally {
			if (null != addRoleStatement)
				addRoleStatement.close();
			if (null != deleteRoleStatement)
				deleteRoleStatement.close();
		}
	} // processAdminUserRoles(Connection, SQLEntry, long)

	/**
	 * Each ADMIN_ID becomes a class ADMINISTRATIVE_ROLE UID; a user with no role rows gets an empty
	 * list.
	 */
	public List getAdminRoleUIDsForUser(Connection poConnection, SQLUniqueIdentifier poUserUID)
			throws DataStoreException {
		// uid instance used to build up the return map
		SQLUniqueIdentifier oUID = null;
		// the search results
		LinkedList oReturn = new LinkedList();
		// the database statement to execute
		Statement statement = null;
		// the result set returned from the database
		ResultSet rs = null;
		// the sql query to submit to the database
		StringBuffer sql = null;
		// id parsed from the result set
		long id = 0;
		// the status of whether an internal exception has occurred
		boolean bInException = false;
		try {
			sql = new StringBuffer(512);
			sql.append("SELECT ADMIN_ID FROM ADMIN_USER " + "WHERE USER_ID = ").append(
					poUserUID.getSeqNum()).append(" ");
			// create statement
			statement = poConnection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute the query
			Debug.println("getAdminRoleUIDsForUser:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// loop through the result set and build up the
			// return list of uid's
			while (rs.next()) {
				// get the role id
				id = rs.getLong(1);
				// create the admin role uid
				oUID = new SQLUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_ROLE,
						"Testv2", id);
				oReturn.add(oUID);
			} // while
		} catch (SQLException sqle) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(sqle)) {
				m_oExceptionHelper.handleFatalSQLException(sqle,
						"getAdminRoleUIDsForUser");
			} // if
			// use the returned error string
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(sqle));
		} finally {
			try {
				if (null != rs) {
					rs.close();
				} // if
				if (null != statement) {
					statement.close();
				} // if
			} catch (SQLException sqle2) {
				if (!bInException) {
					m_oExceptionHelper.handleUnknownSQLException(sqle2,
							"getAdminRoleUIDsForUser");
				} // if
			} // try/catch
		} // try/finally
		return oReturn;

	} // getAdminRoleUIDsForUser(Connection, SQLUniqueIdentifier)
}
