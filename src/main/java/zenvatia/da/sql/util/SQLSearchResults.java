package zenvatia.da.sql.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.ResultSetThresholdException;

/**
 * Wraps a SQL ResultSet.
 */
public class SQLSearchResults
{
	protected ResultSet mResultSet;
	protected int mResultType;
	protected List mNonRepeatingCols;

	protected SQLSearchResults()
	{
		mResultSet = null;
		mResultType = -1;
		mNonRepeatingCols = null;
	}

	public SQLSearchResults( ResultSet rs, int dbObjectClass, List nonRepeatingCols )
		throws DataStoreException
	{
		this(rs, dbObjectClass, nonRepeatingCols, -1 /*disable size limit*/,
			null /* no unique column */);
	}

	/**
	 * A limit of -1 skips counting. Otherwise the rows, or the distinct values of uniqueColumn,
	 * are counted up to one past the limit, and going over throws ResultSetThresholdException.
	 * Either way the cursor ends on the first row.
	 */
	public SQLSearchResults( ResultSet rs, int dbObjectClass, List nonRepeatingCols,
							 int resultSizeLimit, String uniqueColumn )
		throws DataStoreException
	{
		mResultSet = rs;
		mResultType = dbObjectClass;
		mNonRepeatingCols = nonRepeatingCols;
		if (rs == null)
			throw new IllegalArgumentException("SQLSearchResults(): ResultSet cannot be null.");

		if (resultSizeLimit != -1)
		{
			try
			{
				int size = 0;
				Set keySet = new HashSet();
				if (uniqueColumn != null)
				{
					// Each distinct key counts once however many rows carry it.
					while (keySet.size() <= resultSizeLimit && rs.next())
						keySet.add(rs.getObject(uniqueColumn));

					size = keySet.size();
				}
				else
				{
					while (size <= resultSizeLimit && rs.next())
						size++;
				}

				// With a limit of 100, 101 items throw and exactly 100 pass.
				if (size > resultSizeLimit)
					throw new ResultSetThresholdException("The result set exceeds the allowed size limit of "
														  + resultSizeLimit + " items.");
			}

			catch (SQLException e)
			{
				throw new DataStoreException(e.getMessage());
			}
		}

		// Counting moved the cursor, so go back. On an empty result no row is current and
		// hasNext() returns false.
		rewind();
	}

	public void abandon() throws DataStoreException
	{
		try
		{
			// Closing the statement also closes its result set.
			mResultSet.getStatement().close();
		}
		catch (SQLException e)
		{
			throw new DataStoreException(e.getMessage());
		}
	}

	public boolean hasNext() throws DataStoreException
	{
		try
		{
			// True only while the cursor is on a row.
			return (mResultSet.getRow() != 0 && !mResultSet.isAfterLast() &&
					!mResultSet.isBeforeFirst());
		}
		catch (SQLException e)
		{
			throw new DataStoreException(e.getMessage());
		}
	}

	public SQLEntry next() throws DataStoreException, NoSuchEntryException
	{
		return SQLResultSetConvertor.makeSQLEntry(mResultSet, mResultType, mNonRepeatingCols);
	}

	/**
	 * Moves past every consecutive row with the current ID, the same rows next() would have
	 * consumed.
	 */
	public void skip() throws DataStoreException, NoSuchEntryException
	{
		try
		{
			hasNext();
			long id = mResultSet.getLong("ID");
			boolean hasNextRow;
			do
			{
				hasNextRow = mResultSet.next();
			}
			while (hasNextRow && mResultSet.getLong("ID") == id);
		}

		catch (SQLException e)
		{
			throw new DataStoreException(e.getMessage());
		}
	}

	public void rewind() throws DataStoreException
	{
		try
		{
			mResultSet.first();
		}
		catch (SQLException e)
		{
			throw new DataStoreException(e.getMessage());
		}
	}
}
