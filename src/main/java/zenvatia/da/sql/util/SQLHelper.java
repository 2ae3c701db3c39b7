/*
 * Runs JDBC queries and updates through one timed path, and builds ORDER BY clauses from a
 * SortControl. Each executeQuery and executeUpdate overload picks one of four operation codes and
 * passes the statement to executeSQL. executeSQL applies the shared query timeout and runs the
 * call. It then records the elapsed milliseconds with instrumentation when that is enabled, and
 * writes a profile line when the dal_profile debug facility is active. The timeout is process-wide
 * static state, and setConnectionData replaces it for every later call.
 */
package zenvatia.da.sql.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import zenvatia.da.admin.search.SortControl;
import zenvatia.da.util.ConnectionManager;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.util.debug.Debug;

public class SQLHelper
{

	/**
	 * For a prepared statement the SQL text is not run again, because the statement already holds
	 * its SQL and parameters; the text only labels the profile output.
	 */
	public static int executeUpdate( PreparedStatement statement, String sqlQuery ) throws SQLException
	{
		Integer retValue = (Integer) executeSQL(statement, sqlQuery,
												PREPARED_STATEMENT_UPDATE);
		return retValue.intValue();
	}

	public static int executeUpdate( PreparedStatement statement, StringBuffer sqlQuery ) throws SQLException
	{
		Integer retValue = (Integer) executeSQL(statement, sqlQuery.toString(),
												PREPARED_STATEMENT_UPDATE);
		return retValue.intValue();
	}

	/**
	 * Runs sqlQuery through Statement.executeUpdate and unboxes the affected-row count that
	 * executeSQL wraps in an Integer.
	 */
	public static int executeUpdate( Statement statement, String sqlQuery ) throws SQLException
	{
		Integer retValue = (Integer) executeSQL(statement, sqlQuery,
												STATEMENT_UPDATE);
		return retValue.intValue();
	}

	public static int executeUpdate( Statement statement, StringBuffer sqlQuery ) throws SQLException
	{
		Integer retValue = (Integer) executeSQL(statement, sqlQuery.toString(),
												STATEMENT_UPDATE);
		return retValue.intValue();
	}

	/**
	 * The returned ResultSet stays open, and neither it nor the statement is closed here; the
	 * caller must close them.
	 */
	public static ResultSet executeQuery( PreparedStatement statement, String sqlQuery )	throws SQLException
	{
		Object retValue = executeSQL(statement, sqlQuery,
									 PREPARED_STATEMENT_QUERY);
		return (ResultSet) retValue;
	}

	public static ResultSet executeQuery( PreparedStatement statement, StringBuffer sqlQuery )	throws SQLException
	{
		Object retValue = executeSQL(statement, sqlQuery.toString(),
									 PREPARED_STATEMENT_QUERY);
		return (ResultSet) retValue;
	}

	public static ResultSet executeQuery( Statement statement, String sqlQuery )	throws SQLException
	{
		Object retValue = executeSQL(statement, sqlQuery, STATEMENT_QUERY);
		return (ResultSet) retValue;
	}

	public static ResultSet executeQuery( Statement statement, StringBuffer sqlQuery )	throws SQLException
	{
		Object retValue = executeSQL(statement, sqlQuery.toString(), STATEMENT_QUERY);
		return (ResultSet) retValue;
	}


	/**
	 * Takes the column from the SortControl's key, so an unrecognised key throws
	 * IllegalArgumentException before any SQL is built.
	 */
	public static String makeSortClause(SortControl sortControl)
	{
		return makeSortClause(sortControl, getKeyColumnName(sortControl));
	}

	public static String makeSortClause(SortControl sortControl, String keyColumn)
	{
		return makeSortClause(sortControl, keyColumn, true);
	}

	/**
	 * The fragment starts with a space so it can be appended to a query. Last name ascending gives
	 * " ORDER BY UPPER(LAST_NAME) ASC", and with caseInsensitive false it gives " ORDER BY
	 * (LAST_NAME) ASC". The column text is inserted exactly as given.
	 */
	public static String makeSortClause( SortControl sortControl, String sortKeyColumn,
										 boolean caseInsensitive )
	{
		StringBuffer sortClause = new StringBuffer(" ORDER BY ");
		if (caseInsensitive)
			sortClause.append("UPPER");
		sortClause.append("(");
		sortClause.append(sortKeyColumn);
		sortClause.append(") ");
		sortClause.append(sortOrderToSQL(sortControl));
		return sortClause.toString();
	}

	/**
	 * Only the eight listed key names map to a column, and any other key throws
	 * IllegalArgumentException. A null key fails with NullPointerException at the first equals
	 * call.
	 */
	private static String getKeyColumnName( SortControl sortControl )
	{
		String keyName = sortControl.getSortKey();
		// map external sortKey names to SQL table column names
		if (keyName.equals("SORT_BY_NAME"))
		{
			return "NAME";
		}
		else if (keyName.equals("SORT_BY_ID"))
		{
			return "NAME";
		}
		else if (keyName.equals("SORT_BY_FIRST_NAME"))
		{
			return "FIRST_NAME";
		}
		else if (keyName.equals("SORT_BY_LAST_NAME"))
		{
			return "LAST_NAME";
		}
		else if (keyName.equals("SORT_BY_ADMIN_GROUP"))
		{
			return "ADMIN_GROUP";
		}
		else if (keyName.equals("SORT_BY_ACCESS"))
		{
			return "ALLOW";
		}
		else if (keyName.equals("SORT_BY_EXPORT_FLAG"))
		{
			return "EXPORTABLE_STATE";
		}
		else if (keyName.equals("SORT_BY_EXTERNAL_FLAG"))
		{
			return "EXTERNAL_STATE";
		}
		else
		{
			throw new IllegalArgumentException("Unknown sort key \"" + keyName + "\"");
		}
	}


	private static String sortOrderToSQL( SortControl sortControl )
	{
		return (sortControl.isAscending()) ? "ASC" : "DESC";
	}


	private static Object executeSQL( Statement statement, String sqlQuery,
									  int operation ) throws SQLException
	{
		long delta = 0;
		long start = 0;
		Object retValue = null;
		// Set on every call so the current shared value always applies; under JDBC a value of 0
		// means no time limit.
		statement.setQueryTimeout(queryTimeout);

		// Read once before running, so the success path and the failure path agree on whether to
		// log.
		boolean displayProfile = Debug.isFacilityActive("dal_profile");
    	start = System.currentTimeMillis();  //Start time
		try
		{
			switch (operation)
			{
			case STATEMENT_QUERY:
				retValue = statement.executeQuery(sqlQuery);
				break;
			case PREPARED_STATEMENT_QUERY:
				// The prepared cases cast the statement, and the public overloads keep this safe
				// by pairing PreparedStatement parameters with prepared codes and Statement
				// parameters with plain codes.
				retValue = ((PreparedStatement) statement).executeQuery();
				break;
			case STATEMENT_UPDATE:
				retValue = new Integer(statement.executeUpdate(sqlQuery));
				break;
			case PREPARED_STATEMENT_UPDATE:
				retValue = new Integer(((PreparedStatement) statement).executeUpdate());
				break;
			}
			//Time taken to execute query in msec
			delta = System.currentTimeMillis() - start;
			// Timing and events are recorded only after a successful call, so a failed statement
			// adds no response or request event.
			if (InstrumentationConfiguration.isInstrumentationEnabled()) {
				ConnectionManager.getConnManager().addResponseEvent(delta);
				ConnectionManager.getConnManager().addRequestEvent();
			}
			// The line holds a comma, the elapsed milliseconds, a comma and then the quoted SQL,
			// for example: , 12," SELECT 1 ".
			if (displayProfile)
				Debug.println("dal_profile", ", " + delta + ",\" " + sqlQuery + " \"");
		}
		catch (SQLException e)
		{
			if (displayProfile)
				Debug.println("dal_profile", ", " + e.getMessage() + ",\" " + sqlQuery + " \"");
			// Only SQLException is logged here, and it is rethrown unchanged so callers see the
			// driver's own error.
			throw e;
		}

		return retValue;
	}

	private static final int STATEMENT_QUERY = 0;
	private static final int PREPARED_STATEMENT_QUERY = 1;
	private static final int STATEMENT_UPDATE = 2;
	private static final int PREPARED_STATEMENT_UPDATE = 3;

	private static int queryTimeout = 0;  // By default, do not perform a check for query timeout

	/**
	 * Changes the timeout for every later statement run through this class, whichever caller runs
	 * it.
	 */
	public static void setConnectionData( SQLConnectionData connectionData )
	{
		queryTimeout = connectionData.getQueryTimeout();
	}
}
