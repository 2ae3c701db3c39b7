/*
 * Runs a search SQL string on a scrollable, read-only statement and wraps the ResultSet in
 * SQLSearchResults. Rows fetched are capped when the sort control sets a size limit. On success
 * the statement stays open, because the returned results still read from its ResultSet. It is
 * closed only when a failure happens before the results are built.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import zenvatia.da.admin.search.SortControl;
import zenvatia.da.exception.DataStoreException;

public class SQLObjectHelper
{


	protected SQLSearchResults executeSearch( Connection connection,
											  String searchSQL, SortControl sortControl,
											  int dbObjectClass ) throws SQLException,
																		 DataStoreException
	{

		return executeSearch(connection, searchSQL, null, sortControl,
							 dbObjectClass, null);
	}

	protected SQLSearchResults executeSearch( Connection connection,
											  String searchSQL, List auxColumns,
											  SortControl sortControl, int dbObjectClass,
											  String uniqueColumn )
		throws SQLException, DataStoreException
	{

		Statement statement = null;
		int sortSizeLimit;
		statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
											   ResultSet.CONCUR_READ_ONLY);
		boolean returned = false;
		try
		{
		sortSizeLimit = (sortControl == null) ? -1 : sortControl.getSortSizeLimit();
		if (sortControl != null && sortControl.hasSortSizeLimit() && uniqueColumn == null)
		{
			// Fetches one row more than the limit, so a limit of 100 lets at most 101 rows arrive.
			// No cap is set when a unique column is given.
			statement.setMaxRows(sortSizeLimit + 1);
		}
		ResultSet rs = SQLHelper.executeQuery(statement, searchSQL);
		SQLSearchResults results = new SQLSearchResults(rs, dbObjectClass, auxColumns,
									sortSizeLimit, uniqueColumn);
		returned = true;
		return results;
		}
		finally
		{
			if (!returned)
			{
				try
				{
					statement.close();
				}
				catch (SQLException ignored)
				{
				}
			}
		}
	}
}
