/*
 * Reads and writes the FILTER table (smart rules) and the EXPLICIT_ENTITLEMENT table
 * (entitlements) over a JDBC connection supplied by the caller. Single-row reads build a
 * unique-key WHERE clause through the filter helper, run it, and turn the first row into an
 * SQLEntry. List reads build a non-key WHERE clause, then add sorting or joins before handing the
 * SQL to executeSearch. Inserts and updates bind every column on a PreparedStatement, switch off
 * auto-commit, execute, and commit. If anything fails before the commit, the finally block rolls
 * back. Every SQLException is passed to the exception helper and then rethrown as a
 * DataStoreException carrying that helper's message.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.debug.Debug;

/**
 * Holds three helpers that share the same connection data. The class works on connections passed
 * into each call and does not own them: it closes the statements and result sets it opens, but
 * never closes a connection.
 */
class SQLPolicyHelper extends SQLObjectHelper {

	/**
	 * Short values written to the CONDITION_NEGATED and ALLOW columns in place of Java booleans:
	 * true is stored as 1 and false as 0.
	 */
	static short DAL_TRUE = 1, DAL_FALSE = 0;

	/**
	 * Created in the constructor and afterwards only given new connection data through
	 * setConnectionData.
	 */
	private SQLSequenceHelper m_oSequenceHelper = null;
	private SQLFilterHelper m_oFilterHelper = null;
	private SQLExceptionHelper m_oExceptionHelper = null;

	/**
	 * The helpers must be created before setConnectionData runs, because that method dereferences
	 * all three fields and would throw a NullPointerException if they were still null.
	 */
	SQLPolicyHelper(ClientUser poClientUser, SQLConnectionData poConnectionData) {
		m_oSequenceHelper = new SQLSequenceHelper(poConnectionData);
		m_oFilterHelper = new SQLFilterHelper(poClientUser, poConnectionData);
		m_oExceptionHelper = new SQLExceptionHelper(poConnectionData);
		this.setConnectionData(poConnectionData);
	}

	/**
	 * Passes one connection-data object to all three helpers, so a later call changes the data for
	 * every one of them together.
	 */
	void setConnectionData(SQLConnectionData poConnectionData) {
		m_oSequenceHelper.setConnectionData(poConnectionData);
		m_oFilterHelper.setConnectionData(poConnectionData);
		m_oExceptionHelper.setConnectionData(poConnectionData);
	}

	/**
	 * Looks up one smart rule by its unique key. If no row matches, it throws
	 * NoSuchEntryException; SQL errors become DataStoreException. Only the first matching row is
	 * converted, even if the key filter matches more than one.
	 */
	SQLEntry getSmartRule(Connection poConnection, Map pmapUniqueKey) throws NoSuchEntryException, DataStoreException {
		String sFilter = null;
		SQLEntry oReturn = null;
		Statement statement = null;
		ResultSet rs = null;
		StringBuffer sql = null;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// The same SMART_RULE is passed to createUniqueKeyFilter and makeSQLEntry. Keep the two
			// in step.
			sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.SMART_RULE, pmapUniqueKey,
					null);
			sql = new StringBuffer(255);
			// The column order here is what makeSQLEntry reads for SMART_RULE, so a column added
			// here must also be handled there.
			sql.append("SELECT ID,RESOURCE_ID,PROPERTY_DEF_ID,BOOLEAN_VALUE,DATE_VALUE,FLOAT_VALUE,").append(
					"INT_VALUE,STRING_VALUE,OPERATOR,CATEGORY,DESCRIPTION,").append(
					"NAME,CONDITION_NAME,CONDITION_GROUP,CONDITION_NEGATED,STATUS ").append("FROM FILTER WHERE ")
					.append(sFilter);
			statement = poConnection.createStatement();
			Debug.println("getSmartRule:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// NoSuchEntryException is not an SQLException, so it passes straight through the catch
			// below and leaves bInException false. In that case a failure while closing is still
			// reported through handleUnknownSQLException.
			if (!rs.next()) {
				throw new NoSuchEntryException("No such smart rule defined.");
			}
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.SMART_RULE, null);
		} catch (SQLException e) {
			// Marks that an error is already on its way, so the finally block does not report a
			// second, secondary close failure on top of it.
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getSmartRule");
			throw new zenvatia.da.exception.DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				// The result set is closed before its statement, and each close is skipped if the
				// object was never created.
				if (null != rs)
					rs.close();
				if (null != statement)
					statement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "getSmartRule");
			}
		}
		return (oReturn);
	}

	/**
	 * Turns a column-to-value map into a WHERE fragment without a table alias, then delegates to
	 * the private overload. A null fragment from the helper means no WHERE clause is added.
	 */
	SQLSearchResults getSmartRules(Connection poConnection, Map pmapFilter, SortControl sortControl)
			throws DataStoreException {
		String sNonKeyFilter = null;

		sNonKeyFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);

		return getSmartRules(poConnection, sNonKeyFilter, sortControl);
	}

	/**
	 * The SELECT aliases FILTER as SR, but the public overload builds its filter with a null
	 * alias, so the fragment's columns are not prefixed with SR.
	 */
	private SQLSearchResults getSmartRules(Connection poConnection, String psFilter, SortControl sortControl)
			throws DataStoreException {
		StringBuffer sql = null;
		// A non-null SortControl must return a non-null sort key, otherwise equals throws a
		// NullPointerException. Any key other than SORT_BY_NAME, or no SortControl at all, gives
		// the default ORDER BY SR.ID.
		boolean sortByName = (sortControl != null && sortControl.getSortKey().equals("SORT_BY_NAME"));

		try {
			sql = new StringBuffer(512);

			sql.append(
					"SELECT SR.ID,SR.RESOURCE_ID,SR.PROPERTY_DEF_ID,SR.BOOLEAN_VALUE,SR.DATE_VALUE,SR.FLOAT_VALUE,")
					.append("SR.INT_VALUE,SR.STRING_VALUE,SR.OPERATOR,SR.CATEGORY,SR.DESCRIPTION,SR.NAME,SR.CONDITION_NAME,")
					.append("SR.CONDITION_GROUP,SR.CONDITION_NEGATED,SR.STATUS ");

			sql.append("FROM FILTER SR ");

			// The filter text is spliced into the SQL as it stands; with null the query returns
			// every row in FILTER.
			if (null != psFilter)
				sql.append(" WHERE ").append(psFilter);

			// For SORT_BY_NAME no ORDER BY is written into the SQL; the SortControl is only passed
			// on to executeSearch together with the query.
			if (!sortByName)
				sql.append(" ORDER BY SR.ID");

			Debug.println("getSmartRules:SQL <" + sql.toString() + ">");
			// SMART_RULE tells executeSearch which entry type each row becomes, so it must stay in
			// step with the columns selected above.
			return (executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.SMART_RULE));
		} catch (SQLException e) {
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getSmartRules");
			throw new zenvatia.da.exception.DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	/**
	 * Inserts one smart rule inside its own transaction. The row ID is the sequence number already
	 * held in the entry's unique identifier; this method does not draw a new one.
	 */
	void createSmartRule(Connection poConnection, SQLEntry poEntry) throws ConcurrentModificationException,
			DuplicateEntryException, DataStoreException {

		// Fields to hold create data
		SQLUniqueIdentifier uid = null;
		SQLUniqueIdentifier resourceUID = null;
		SQLUniqueIdentifier propDefUID = null;
		Object value = null;
		String filterOperator = null;
		String filterCategory = null;
		String filterDescription = null;
		String filterName = null;
		String conditionName = null;
		short conditionGroup = 0;
		Boolean conditionNegatedFlag = null;
		short status = 0;
		long filterID = 0;

		// Database transaction
		boolean bInTransaction = false;

		PreparedStatement prepStatement = null;

		StringBuffer sql = null;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// All attribute reads happen before any SQL is prepared. A missing RESOURCE_ID,
			// PROPERTY_DEF_ID, CONDITION_GROUP, CONDITION_NEGATED or STATUS therefore fails with a
			// NullPointerException before the database is touched, and a value of the wrong type
			// fails with a ClassCastException.
			uid = poEntry.getUniqueIdentifier();
			filterID = uid.getSeqNum();
			resourceUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("RESOURCE_ID");
			propDefUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("PROPERTY_DEF_ID");
			filterOperator = (String) poEntry.getAttributeValue("OPERATOR");
			filterCategory = (String) poEntry.getAttributeValue("CATEGORY");
			filterDescription = (String) poEntry.getAttributeValue("DESCRIPTION");
			filterName = (String) poEntry.getAttributeValue("NAME");
			conditionName = (String) poEntry.getAttributeValue("CONDITION_NAME");
			// CONDITION_GROUP and STATUS must be stored in the entry as Short objects; the cast
			// followed by shortValue rejects Integer and any other type.
			conditionGroup = ((Short) poEntry.getAttributeValue("CONDITION_GROUP")).shortValue();
			conditionNegatedFlag = (Boolean) poEntry.getAttributeValue("CONDITION_NEGATED");
			status = ((Short) poEntry.getAttributeValue("STATUS")).shortValue();

			sql = new StringBuffer(512);
			// The sixteen placeholders bind in the same order as the column list, for example ID
			// at 1, STRING_VALUE at 8 and STATUS at 16.
			sql.append("INSERT INTO FILTER (ID,RESOURCE_ID,PROPERTY_DEF_ID,BOOLEAN_VALUE,DATE_VALUE,").append(
					"FLOAT_VALUE,INT_VALUE,STRING_VALUE,OPERATOR,CATEGORY,DESCRIPTION,").append(
					"NAME,CONDITION_NAME,CONDITION_GROUP,CONDITION_NEGATED,STATUS) ").append(
					"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			prepStatement = poConnection.prepareStatement(sql.toString());
			prepStatement.setLong(1, filterID);
			prepStatement.setLong(2, resourceUID.getSeqNum());
			prepStatement.setLong(3, propDefUID.getSeqNum());

			// Optional typed values; null when not present
			if ((value = poEntry.getAttributeValue("BOOLEAN_VALUE")) != null)
				prepStatement.setObject(4, value, java.sql.Types.INTEGER);
			else
				prepStatement.setNull(4, java.sql.Types.DECIMAL);
			// Each of these optional value columns is filled independently, so a rule may carry
			// several of them at once or none; any value that is absent is stored as SQL NULL.
			if ((value = poEntry.getAttributeValue("DATE_VALUE")) != null)
				prepStatement.setTimestamp(5, m_oFilterHelper.convertToSQLTimestamp((Date) value));
			else
				prepStatement.setNull(5, java.sql.Types.TIMESTAMP);
			if ((value = poEntry.getAttributeValue("FLOAT_VALUE")) != null)
				prepStatement.setObject(6, value, java.sql.Types.FLOAT);
			else
				prepStatement.setNull(6, java.sql.Types.FLOAT);
			if ((value = poEntry.getAttributeValue("INT_VALUE")) != null)
				prepStatement.setObject(7, value, java.sql.Types.INTEGER);
			else
				prepStatement.setNull(7, java.sql.Types.INTEGER);
			if ((value = poEntry.getAttributeValue("STRING_VALUE")) != null)
				prepStatement.setObject(8, value, java.sql.Types.VARCHAR);
			else
				prepStatement.setNull(8, java.sql.Types.VARCHAR);

			// OPERATOR, CATEGORY, NAME and CONDITION_NAME are bound as given, with no null check
			// of their own.
			prepStatement.setString(9, filterOperator);
			prepStatement.setString(10, filterCategory);

			// Handle case where description is null
			if (null == filterDescription)
				prepStatement.setNull(11, java.sql.Types.VARCHAR);
			else
				prepStatement.setString(11, filterDescription);

			prepStatement.setString(12, filterName);
			prepStatement.setString(13, conditionName);
			prepStatement.setShort(14, conditionGroup);
			// A TRUE negation flag writes DAL_TRUE (1) and FALSE writes DAL_FALSE (0); a null flag
			// throws a NullPointerException here.
			prepStatement.setShort(15, (conditionNegatedFlag.booleanValue() ? DAL_TRUE : DAL_FALSE));
			prepStatement.setShort(16, status);

			// Auto-commit is switched off only when it is on, and it is not switched back
			// afterwards, so the caller's connection stays in manual-commit mode.
			if (poConnection.getAutoCommit())
				poConnection.setAutoCommit(false);
			bInTransaction = true;

			Debug.println("createSmartRule:SQL <" + sql.toString() + ">");
			// The number of rows affected is not checked for inserts; any constraint violation
			// arrives as an SQLException.
			SQLHelper.executeUpdate(prepStatement, sql);

			// bInTransaction is cleared only after a successful commit, so any failure before this
			// point leaves it true and triggers the rollback in finally.
			poConnection.commit();
			bInTransaction = false;

		} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e, "createSmartRule");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				// This runs both after SQLExceptions and after runtime exceptions such as
				// NullPointerException from binding, undoing any partial work on the connection.
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				}

				if (null != prepStatement)
					prepStatement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "createSmartRule");
			}
		}
	}

	/**
	 * Overwrites every column of the FILTER row whose ID equals the entry's sequence number. It
	 * commits only if at least one row changed, and otherwise throws NoSuchEntryException.
	 */
	void updateSmartRule(Connection poConnection, SQLEntry poEntry) throws ConcurrentModificationException,
			DuplicateEntryException, NoSuchEntryException, DataStoreException {

		// Fields to hold update data
		SQLUniqueIdentifier uid = null;
		SQLUniqueIdentifier resourceUID = null;
		SQLUniqueIdentifier propDefUID = null;
		Object value = null;
		String filterOperator = null;
		String filterCategory = null;
		String filterDescription = null;
		String filterName = null;
		String conditionName = null;
		short conditionGroup = 0;
		Boolean conditionNegatedFlag = null;
		short status = 0;

		long filterID = 0;

		// Database transaction
		boolean bInTransaction = false;

		PreparedStatement prepStatement = null;

		StringBuffer sql = null;
		int count = 0;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// Same attribute preconditions as createSmartRule: the required attributes must be
			// present and the two shorts must be Short objects, or the call fails before any SQL
			// runs.
			uid = poEntry.getUniqueIdentifier();
			filterID = uid.getSeqNum();
			resourceUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("RESOURCE_ID");
			propDefUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("PROPERTY_DEF_ID");
			filterOperator = (String) poEntry.getAttributeValue("OPERATOR");
			filterCategory = (String) poEntry.getAttributeValue("CATEGORY");
			filterDescription = (String) poEntry.getAttributeValue("DESCRIPTION");
			filterName = (String) poEntry.getAttributeValue("NAME");
			conditionName = (String) poEntry.getAttributeValue("CONDITION_NAME");
			conditionGroup = ((Short) poEntry.getAttributeValue("CONDITION_GROUP")).shortValue();
			conditionNegatedFlag = (Boolean) poEntry.getAttributeValue("CONDITION_NEGATED");
			status = ((Short) poEntry.getAttributeValue("STATUS")).shortValue();

			sql = new StringBuffer(512);
			// Unlike the insert, ID is not in the SET list. It moves to the last placeholder,
			// which shifts each bound column one position lower than in createSmartRule.
			sql.append("UPDATE FILTER SET RESOURCE_ID = ?,PROPERTY_DEF_ID = ?,BOOLEAN_VALUE = ?,").append(
					"DATE_VALUE = ?, FLOAT_VALUE = ?, INT_VALUE = ?, STRING_VALUE = ?, ").append(
					"OPERATOR = ? ,CATEGORY = ?,DESCRIPTION = ?,NAME = ?,CONDITION_NAME = ?,").append(
					"CONDITION_GROUP = ?,CONDITION_NEGATED = ?,STATUS = ? ").append("WHERE ID = ? ");

			// Placeholders 1 to 15 follow the SET list in order, and 16 is the WHERE ID.
			prepStatement = poConnection.prepareStatement(sql.toString());

			prepStatement.setLong(1, resourceUID.getSeqNum());
			prepStatement.setLong(2, propDefUID.getSeqNum());

			// Optional typed values; null when not present
			if ((value = poEntry.getAttributeValue("BOOLEAN_VALUE")) != null)
				prepStatement.setObject(3, value, java.sql.Types.INTEGER);
			else
				prepStatement.setNull(3, java.sql.Types.DECIMAL);
			if ((value = poEntry.getAttributeValue("DATE_VALUE")) != null)
				prepStatement.setTimestamp(4, m_oFilterHelper.convertToSQLTimestamp((Date) value));
			else
				prepStatement.setNull(4, java.sql.Types.TIMESTAMP);
			if ((value = poEntry.getAttributeValue("FLOAT_VALUE")) != null)
				prepStatement.setObject(5, value, java.sql.Types.FLOAT);
			else
				prepStatement.setNull(5, java.sql.Types.FLOAT);
			if ((value = poEntry.getAttributeValue("INT_VALUE")) != null)
				prepStatement.setObject(6, value, java.sql.Types.INTEGER);
			else
				prepStatement.setNull(6, java.sql.Types.INTEGER);
			if ((value = poEntry.getAttributeValue("STRING_VALUE")) != null)
				prepStatement.setObject(7, value, java.sql.Types.VARCHAR);
			else
				prepStatement.setNull(7, java.sql.Types.VARCHAR);

			prepStatement.setString(8, filterOperator);
			prepStatement.setString(9, filterCategory);

			// Handle case where description is null
			if (null == filterDescription)
				prepStatement.setNull(10, java.sql.Types.VARCHAR);
			else
				prepStatement.setString(10, filterDescription);

			prepStatement.setString(11, filterName);
			prepStatement.setString(12, conditionName);
			prepStatement.setShort(13, conditionGroup);
			prepStatement.setShort(14, (conditionNegatedFlag.booleanValue() ? DAL_TRUE : DAL_FALSE));
			prepStatement.setShort(15, status);
			// The key is bound last because it fills the WHERE ID placeholder, the sixteenth in
			// the statement text.
			prepStatement.setLong(16, filterID);

			// Auto-commit is turned off before executing, so a zero-row result can still be rolled
			// back rather than committed.
			if (poConnection.getAutoCommit())
				poConnection.setAutoCommit(false);
			bInTransaction = true;
			
			Debug.println("updateSmartRule:SQL <" + sql.toString() + ">");
			// The returned count is the JDBC update count for the single WHERE ID match: 0 if the
			// ID is absent, 1 normally.
			count = SQLHelper.executeUpdate(prepStatement, sql);

			// With count 0 the thrown exception is not an SQLException and escapes the catch.
			// Because bInTransaction is still true, the finally block rolls back before it
			// propagates.
			if (count == 0) {
				// Set the boolean flag for finally block
				bInException = true;
				throw new NoSuchEntryException("Smart Rule could not be updated because it does not exist.");
			}

			// Reached only after a row was changed, so only real updates are committed.
			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e, "updateSmartRule");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				// The rollback is a no-op in effect after a zero-row update, but it also closes
				// the transaction opened when auto-commit was turned off.
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				}

				if (null != prepStatement)
					prepStatement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "updateSmartRule");
			}
		}
	}

	/**
	 * Reads one entitlement by its unique key, following the same pattern as getSmartRule:
	 * NoSuchEntryException when no row matches, DataStoreException for SQL errors.
	 */
	SQLEntry getEntitlement(Connection poConnection, Map pmapUniqueKey) throws NoSuchEntryException, DataStoreException {
		String sFilter = null;
		SQLEntry oReturn = null;
		Statement statement = null;
		ResultSet rs = null;
		StringBuffer sql = null;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// The same ENTITLEMENT is passed to createUniqueKeyFilter and makeSQLEntry, matching
			// the columns selected below.
			sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.ENTITLEMENT, pmapUniqueKey,
					null);

			sql = new StringBuffer(255);
			// The seven columns here are the ENTITLEMENT layout that makeSQLEntry and
			// SQLSearchResults expect for every entitlement query in this class.
			sql.append("SELECT ID,RESOURCE_ID,ENTITY_ID,ALLOW,NAME,PRIORITY,STATUS  ").append(
					"FROM EXPLICIT_ENTITLEMENT WHERE ").append(sFilter);

			statement = poConnection.createStatement();
			Debug.println("getEntitlement:SQL <" + sql.toString() + ">");
			rs = SQLHelper.executeQuery(statement, sql);
			// As in getSmartRule, this exception bypasses the catch and leaves bInException false.
			if (!rs.next()) {
				throw new NoSuchEntryException("No such entitlement defined.");
			}
			oReturn = SQLResultSetConvertor.makeSQLEntry(rs, UniqueIdentifier.ENTITLEMENT, null);

		} catch (SQLException e) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getEntitlement");
			throw new zenvatia.da.exception.DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != statement)
					statement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "getEntitlement");
			}
		}
		return (oReturn);
	}

	/**
	 * Builds the non-key filter with alias "E", which matches the alias the private overload gives
	 * EXPLICIT_ENTITLEMENT in every branch.
	 */
	SQLSearchResults getEntitlements(Connection poConnection, Map pmapFilter, SortControl sortControl)
			throws DataStoreException {

		String sFilter = null;

		sFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, "E");

		return getEntitlements(poConnection, sFilter, sortControl);
	}

	/**
	 * Chooses between a plain single-table query and a three-way UNION that adds the application
	 * name, depending on the sort key.
	 */
	private SQLSearchResults getEntitlements(Connection poConnection, String psFilter, SortControl sortControl)
			throws DataStoreException {

		StringBuffer sql = null;
		boolean sortByAccess = false;
		boolean sortByApplication = false;

		// The sort key must not be null when a SortControl is given. An unrecognised key leaves
		// both flags false, which produces the plain query with no ORDER BY.
		if (sortControl != null) {
			String sortKey = sortControl.getSortKey();
			if (sortKey.equals("SORT_BY_ACCESS"))
				sortByAccess = true;
			else if (sortKey.equals("SORT_BY_APPLICATION"))
				sortByApplication = true;
		}

		try {
			sql = new StringBuffer(512);

			// The plain branch covers both an access sort and the unsorted case.
			if (!sortByApplication) {
				sql.append("SELECT E.ID,E.RESOURCE_ID,E.ENTITY_ID,E.ALLOW,E.NAME,E.PRIORITY,E.STATUS  ");
				sql.append("FROM EXPLICIT_ENTITLEMENT E ");

				if (null != psFilter)
					sql.append(" WHERE ").append(psFilter);

				// Only this branch sorts by the ALLOW column; makeSortClause receives the
				// SortControl and the column name.
				if (sortByAccess)
					sql.append(SQLHelper.makeSortClause(sortControl, "E.ALLOW", false));
			} else {
				// APP_NAME is an extra eighth column. Each UNION arm must select the same columns
				// in the same order, which is why all three reuse this string.
				String columns = "SELECT E.ID,E.RESOURCE_ID,E.ENTITY_ID,E.ALLOW,E.NAME,E.PRIORITY,E.STATUS, A.NAME AS APP_NAME ";
				String from1 = "FROM EXPLICIT_ENTITLEMENT E, APP A ";
				String from2 = "FROM EXPLICIT_ENTITLEMENT E, APP A, WEB_APP_URL WAU ";
				String from3 = "FROM EXPLICIT_ENTITLEMENT E, APP A, APP_FUNCTION AF ";

				StringBuffer where1 = new StringBuffer("WHERE ");
				where1.append("(A.ID=E.RESOURCE_ID) ");
				StringBuffer where2 = new StringBuffer("WHERE ");
				where2.append("(WAU.ID=E.RESOURCE_ID) AND (A.ID=WAU.APP_ID) ");
				StringBuffer where3 = new StringBuffer("WHERE ");
				where3.append("(AF.ID=E.RESOURCE_ID) AND (A.ID=AF.APP_ID) ");

				// The same filter is appended to all three WHERE clauses so that each arm of the
				// UNION applies identical criteria. Its columns must therefore use the E alias,
				// the only table common to all arms.
				if (null != psFilter) {
					// Augment the where clauses
					where1.append("AND ").append(psFilter);
					where2.append("AND ").append(psFilter);
					where3.append("AND ").append(psFilter);
				}

				// Build the query for App, WebAppResource, and AppFunction
				// entitlements
				sql.append(columns).append(from1).append(where1);
				// Each arm finds the application a different way: first where the resource is the
				// app itself, then through WEB_APP_URL.APP_ID, then through APP_FUNCTION.APP_ID.
				// An entitlement whose resource matches none of these is left out, and UNION also
				// drops duplicate rows.
				sql.append(" UNION ");
				sql.append(columns).append(from2).append(where2);
				sql.append(" UNION ");
				sql.append(columns).append(from3).append(where3);

				// The sort clause comes after the last arm, so it orders the combined result by
				// the APP_NAME alias.
				sql.append(SQLHelper.makeSortClause(sortControl, "APP_NAME", false));
			} // end SORT_BY_APPLICATION

			Debug.println("getEntitlements:SQL <" + sql.toString() + ">");
			// The same ENTITLEMENT type is passed for both branches, so the extra APP_NAME column
			// in the UNION result is present but is not part of the entitlement layout.
			return (executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.ENTITLEMENT));
		} catch (SQLException e) {
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getEntitlements");
			throw new zenvatia.da.exception.DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

	/**
	 * Inserts one entitlement in its own transaction, using the sequence number from the entry's
	 * identifier as the row ID.
	 */
	void createEntitlement(Connection poConnection, SQLEntry poEntry) throws ConcurrentModificationException,
			DuplicateEntryException, DataStoreException {

		// Fields to hold create data
		SQLUniqueIdentifier uid = null;
		SQLUniqueIdentifier resourceUID = null;
		SQLUniqueIdentifier entityUID = null;
		long entitlementID = -1;
		Boolean entitlementModeFlag = null;
		String entitlementName = null;

		// Database transaction
		boolean bInTransaction = false;

		PreparedStatement prepStatement = null;

		StringBuffer sql = null;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// RESOURCE_ID and ENTITY_ID must be present and PRIORITY and STATUS must be non-null
			// Short objects; otherwise the call fails here, before a statement is prepared.
			uid = poEntry.getUniqueIdentifier();
			entitlementID = uid.getSeqNum();
			resourceUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("RESOURCE_ID");
			entityUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("ENTITY_ID");
			entitlementModeFlag = (Boolean) poEntry.getAttributeValue("ALLOW");
			entitlementName = (String) poEntry.getAttributeValue("NAME");
			// PRIORITY and STATUS are widened from Short to int and bound with setInt.
			int entitlementPriority = ((Short) poEntry.getAttributeValue("PRIORITY")).intValue();
			int entitlementStatus = ((Short) poEntry.getAttributeValue("STATUS")).intValue();

			sql = new StringBuffer(512);
			sql
					.append("INSERT INTO EXPLICIT_ENTITLEMENT (ID,RESOURCE_ID, ENTITY_ID, ALLOW, NAME, PRIORITY, STATUS) ");
			sql.append("VALUES (?,?,?,?,?,?,?) ");

			// Placeholders follow the column list: ID, RESOURCE_ID, ENTITY_ID, ALLOW, NAME,
			// PRIORITY, STATUS.
			prepStatement = poConnection.prepareStatement(sql.toString());

			prepStatement.setLong(1, entitlementID);
			prepStatement.setLong(2, resourceUID.getSeqNum());
			prepStatement.setLong(3, entityUID.getSeqNum());

			// The allow flag is stored as a short; null when not present
			if (null != entitlementModeFlag)
				prepStatement.setShort(4, entitlementModeFlag.booleanValue() ? DAL_TRUE : DAL_FALSE);
			else
				prepStatement.setNull(4, java.sql.Types.DECIMAL);
			// NAME is bound without a null check.
			prepStatement.setString(5, entitlementName);
			prepStatement.setInt(6, entitlementPriority);
			prepStatement.setInt(7, entitlementStatus);

			// As in the other writes, auto-commit is left off once it has been changed here.
			if (poConnection.getAutoCommit())
				poConnection.setAutoCommit(false);
			bInTransaction = true;

			Debug.println("createEntitlement:SQL <" + sql.toString() + ">");
			SQLHelper.executeUpdate(prepStatement, sql);

			poConnection.commit();
			bInTransaction = false;

		} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e, "createEntitlement");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				}

				if (prepStatement != null)
					prepStatement.close();

			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "createEntitlement");
			}
		}
	}

	/**
	 * Update an entitlement in the target repository during a transaction
	 */
	void updateEntitlement(Connection poConnection, SQLEntry poEntry) throws ConcurrentModificationException,
			DuplicateEntryException, NoSuchEntryException, DataStoreException {

		// Fields to hold update data
		SQLUniqueIdentifier uid = null;
		// Same attribute requirements and binding as createEntitlement, except that the ID is
		// bound last for the WHERE clause.
		SQLUniqueIdentifier resourceUID = null;
		SQLUniqueIdentifier entityUID = null;
		long entitlementID = -1;
		Boolean entitlementModeFlag = null;
		String entitlementName = null;

		// Database transaction
		boolean bInTransaction = false;

		PreparedStatement prepStatement = null;

		StringBuffer sql = null;
		int count = 0;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		try {
			// The entry's identifier selects the row to overwrite; every other column is replaced
			// from the entry's attributes.
			uid = poEntry.getUniqueIdentifier();
			entitlementID = uid.getSeqNum();
			resourceUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("RESOURCE_ID");
			entityUID = (SQLUniqueIdentifier) poEntry.getAttributeValue("ENTITY_ID");
			entitlementModeFlag = (Boolean) poEntry.getAttributeValue("ALLOW");
			entitlementName = (String) poEntry.getAttributeValue("NAME");
			int entitlementPriority = ((Short) poEntry.getAttributeValue("PRIORITY")).intValue();
			int entitlementStatus = ((Short) poEntry.getAttributeValue("STATUS")).intValue();

			sql = new StringBuffer(512);
			// SET covers placeholders 1 to 6 and WHERE ID is placeholder 7.
			sql.append("UPDATE EXPLICIT_ENTITLEMENT SET RESOURCE_ID = ?, ENTITY_ID = ?,").append(
					"ALLOW = ?, NAME = ?, PRIORITY = ?, STATUS = ? ").append("WHERE ID = ? ");

			prepStatement = poConnection.prepareStatement(sql.toString());

			prepStatement.setLong(1, resourceUID.getSeqNum());
			prepStatement.setLong(2, entityUID.getSeqNum());

			// The allow flag is stored as a short; null when not present
			if (null != entitlementModeFlag)
				prepStatement.setShort(3, entitlementModeFlag.booleanValue() ? DAL_TRUE : DAL_FALSE);
			else
				prepStatement.setNull(3, java.sql.Types.DECIMAL);
			prepStatement.setString(4, entitlementName);
			prepStatement.setInt(5, entitlementPriority);
			prepStatement.setInt(6, entitlementStatus);
			// Binding the ID last matches its position in the WHERE clause.
			prepStatement.setLong(7, entitlementID);

			if (poConnection.getAutoCommit())
				poConnection.setAutoCommit(false);
			bInTransaction = true;

			Debug.println("updateEntitlement:SQL <" + sql.toString() + ">");
			count = SQLHelper.executeUpdate(prepStatement, sql);

			// A zero count means no entitlement has this ID. The exception escapes the catch, and
			// the still-open transaction is rolled back in finally.
			if (count == 0) {
				// Set the boolean flag for finally block
				bInException = true;
				throw new NoSuchEntryException("Entitlement could not be updated because it does not exist.");
			}

			poConnection.commit();
			bInTransaction = false;
		} catch (SQLException e) {
			bInException = true;
			m_oExceptionHelper.handleSQLException(e, "updateEntitlement");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				if (bInTransaction) {
					poConnection.rollback();
					bInTransaction = false;
				}

				if (prepStatement != null)
					prepStatement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "updateEntitlement");
			}
		}
	}

	/**
	 * Purpose: Get count of the entitlements in the EXPLICIT_ENTITLEMENT
	 * table that match the filter.
	 * 
	 * @param poConnection
	 *            Parent's connection
	 * @param pmapFilter
	 *            Filter object
	 * @return count
	 * @throws DataStoreException
	 */
	int getCountOfEntitlements(Connection poConnection, Map pmapFilter) throws DataStoreException {
		// Counts matching rows rather than fetching them, for example to size a result page.
		String sFilter = null;

		// Boolean flag to keep track of fatal errors in try block
		// To prevent duplicate code in finally block
		// (in case an exception is thrown in finally block)
		boolean bInException = false;

		// The filter is built with a null alias, which fits because the COUNT query does not alias
		// the table.
		sFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);

		Statement statement = null;
		ResultSet rs = null;
		StringBuffer sql = null;
		int count = 0;

		try {
			sql = new StringBuffer(512);
			// ENT_COUNT names the single result column so that it can be read by name below.
			sql.append("SELECT COUNT(*) AS ENT_COUNT FROM EXPLICIT_ENTITLEMENT ");

			// With a null filter the count covers the whole table.
			if (null != sFilter) {
				sql.append(" WHERE ").append(sFilter);
			}

			// Create a scroll-insensitive, read/only cursor
			statement = poConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// The SQL text is built for logging only when debugging is active.
			if (Debug.isActive())
				Debug.println("getCountOfEntitlements:SQL <" + sql.toString() + ">");

			rs = SQLHelper.executeQuery(statement, sql);
			// COUNT(*) returns one row, but if none arrives count keeps its initial 0.
			if (rs.next()) {
				count = rs.getInt("ENT_COUNT");
			}
		} catch (SQLException e) {
			bInException = true;
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getCountOfEntitlements");
			throw new zenvatia.da.exception.DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != statement)
					statement.close();
			} catch (SQLException e) {
				if (!bInException)
					m_oExceptionHelper.handleUnknownSQLException(e, "getCountOfEntitlements");
			}
		}
		return count;
	}

	/**
	 * Returns the entitlements on one resource that are granted to the groups containing a user
	 * (level 1) or to the parents of those groups (level 2). The filter map must hold RESOURCE_ID
	 * and ENTITY_ID as SQLUniqueIdentifier values.
	 */
	SQLSearchResults getEntitlementsForParentGroups(Connection poConnection, Map pmapFilter, int level)
			throws DataStoreException {
		// Extract parameters from filter map
		SQLUniqueIdentifier resourceUID = (SQLUniqueIdentifier) pmapFilter.get("RESOURCE_ID");
		// A missing ENTITY_ID gives a NullPointerException at the class check below, not the
		// DataStoreException.
		SQLUniqueIdentifier entityUID = (SQLUniqueIdentifier) pmapFilter.get("ENTITY_ID");

		// Only user entities (class USER) and levels 1..2 are supported
		if ((entityUID.getObjectClassIdentifier() != UniqueIdentifier.USER)
				|| (level < 1) || (level > 2))
			throw new DataStoreException("getEntitlementsForParentGroups: bad parameter!");

		// The IDs are numbers taken from the identifiers and written straight into the SQL text
		// rather than bound as parameters.
		StringBuffer query = new StringBuffer(512);

		// Example for level 2 with resource 10 and user 5: WHERE RESOURCE_ID=10 AND ENTITY_ID IN (
		// SELECT GG.PARENT_GROUP_ID FROM GROUP_SUBGROUP GG, USER_GROUP UG WHERE GG.CHILD_GROUP_ID
		// = UG.GROUP_ID AND UG.USER_ID=5 ).
		query
				.append("SELECT ID,RESOURCE_ID,ENTITY_ID,ALLOW,NAME,PRIORITY,STATUS FROM EXPLICIT_ENTITLEMENT WHERE RESOURCE_ID=");
		query.append(String.valueOf(resourceUID.getSeqNum()));

		// Level 1 reads the user's direct groups from USER_GROUP. Level 2 joins one step further
		// up through GROUP_SUBGROUP, and deeper ancestors are not included.
		if (level == 1) {
			// 1st level and direct parent groups of the user
			query.append(" AND ENTITY_ID IN ( SELECT GROUP_ID FROM USER_GROUP WHERE USER_ID=");
		} else { // level == 2
			// parent groups of the 1st level parent groups
			query
					.append(" AND ENTITY_ID IN ( SELECT GG.PARENT_GROUP_ID FROM GROUP_SUBGROUP GG, USER_GROUP UG ")
					.append("WHERE GG.CHILD_GROUP_ID = UG.GROUP_ID AND UG.USER_ID=");
		}
		// The user's sequence number closes the subquery condition for whichever level was chosen,
		// and the closing parenthesis ends the IN list.
		query.append(String.valueOf(entityUID.getSeqNum()));
		query.append(" )");

		// Create a read/only, scroll-insensitive result set
		Statement stmt = null;
		// Unlike the other reads, this method has no finally block, because on success the result
		// set must stay open for the caller.
		try {
			stmt = poConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// The query runs before it is logged, so a failing query is never printed by this
			// method.
			ResultSet rs = SQLHelper.executeQuery(stmt, query);

			if (Debug.isActive())
				Debug.println("getEntitlementsForParentGroups: query=" + query.toString());

			// The statement and the open result set are not closed here. The result set is handed
			// to SQLSearchResults, and ENTITLEMENT must match the column list selected above.
			return (new SQLSearchResults(rs, UniqueIdentifier.ENTITLEMENT, null));
		} catch (SQLException e) {
			// On failure the statement is closed here, since nothing else will. A close error is
			// ignored so that it does not replace the query error.
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException eClose) {
					// The query error is the one reported
				}
			}
			if (m_oExceptionHelper.isDBFatalException(e))
				m_oExceptionHelper.handleFatalSQLException(e, "getEntitlementsForParentGroups");
			throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
		}
	}

}
