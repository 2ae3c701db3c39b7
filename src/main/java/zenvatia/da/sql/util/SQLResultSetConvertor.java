/*
 * Turns the rows of a JDBC ResultSet into SQLEntry objects, one entry for each run of rows that
 * share the same ID. A static map from upper-case column name to a convertor decides how each raw
 * value is recast. Numeric flags become Boolean, numbers become Integer, Long or Float, dates are
 * shifted by the default time zone, and ID numbers become SQLUniqueIdentifier objects of a fixed
 * object class. makeSQLEntry reads the current row, passes each value through normalizeData, and
 * then moves the cursor past the entry so the next call starts on the following one. Listed date
 * columns are read as timestamps when SQLConnectionData reports Oracle 10 or later.
 */
package zenvatia.da.sql.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;

/**
 * Converts the data in a SQL ResultSet into SQLEntry objects.
 */
public class SQLResultSetConvertor
{
	/**
	 * A map of column names to the ObjectConvertor that will convert data returned by
	 * a SQL query on that column into the pertinent object type.
	 */
	private static HashMap sConversionMap = new HashMap();
	/**
	 * A list of date columns that are read as timestamps on Oracle 10 or later
	 */
	private	static List		oracleList = new ArrayList();

	/**
	 * Runs once at class load. Convertor instances are shared between keys, which works because
	 * the only state any convertor holds is an IDConvertor's fixed object class.
	 */
	static
	{
		// Doing our version of JAVA STATIC initializer, without having to do one class per
		// attribute type

		ObjectConvertor boolCvtr = new BooleanConvertor();
		ObjectConvertor intCvtr = new IntConvertor();
		ObjectConvertor longCvtr = new LongConvertor();
		ObjectConvertor dateCvtr = new DateConvertor();
		ObjectConvertor floatCvtr = new FloatConvertor();
		// ID convertors are keyed by object class code
		ObjectConvertor adminGroupIDCvtr = new IDConvertor(UniqueIdentifier.ADMINISTRATIVE_GROUP);
		ObjectConvertor appIDCvtr = new IDConvertor(UniqueIdentifier.APPLICATION);
		ObjectConvertor groupIDCvtr = new IDConvertor(UniqueIdentifier.GROUP);
		ObjectConvertor adminIDCvtr = new IDConvertor(UniqueIdentifier.ADMINISTRATIVE_ROLE);
		ObjectConvertor userIDCvtr = new IDConvertor(UniqueIdentifier.USER);

		// Keys must be upper case, because makeSQLEntry upper-cases column names before the
		// lookup; a column missing from this map keeps the driver's own object type.
		sConversionMap.put("PARENT_ID", adminGroupIDCvtr);
		sConversionMap.put("ADMIN_GROUP_ID", adminGroupIDCvtr);
		sConversionMap.put("ADMIN_ID", adminIDCvtr);
		sConversionMap.put("APP_ID", appIDCvtr);
		sConversionMap.put("CHILD_GROUP_ID", groupIDCvtr);

		sConversionMap.put("ENTITY_ID", new IDConvertor(UniqueIdentifier.ENTITY));
		sConversionMap.put("GROUP_ID", groupIDCvtr);
		sConversionMap.put("PARENT_APP_ID", appIDCvtr);
		sConversionMap.put("PASSWORD_POLICY_ID", new IDConvertor(UniqueIdentifier.PASSWORD_POLICY));
		sConversionMap.put("PARENT_GROUP_ID", groupIDCvtr);
		sConversionMap.put("PROPERTY_DEF_ID", new IDConvertor(UniqueIdentifier.PROPERTY_DEFINITION));
		sConversionMap.put("RESOURCE_ID", new IDConvertor(UniqueIdentifier.RESOURCE));
		sConversionMap.put("USER_ID", userIDCvtr);
		sConversionMap.put("WEB_SERVER_ID", new IDConvertor(UniqueIdentifier.WEBSERVER));

		sConversionMap.put("DEF_ENTITY_TYPE", intCvtr);

		sConversionMap.put("EXPIRATION_STATUS", intCvtr);
		sConversionMap.put("HISTORY_SIZE", intCvtr);
		sConversionMap.put("INT_VALUE", intCvtr);
		sConversionMap.put("LIFETIME", longCvtr);
		sConversionMap.put("MINIMUM_LIFETIME", longCvtr);
		sConversionMap.put("LOCKOUT_DURATION", longCvtr);
		sConversionMap.put("RESET_INTERVAL", longCvtr);
		sConversionMap.put("MIN_LENGTH", intCvtr);
		sConversionMap.put("MAX_LENGTH", intCvtr);
		sConversionMap.put("MAX_FAILURE", intCvtr);
		sConversionMap.put("FAILED_COUNT", intCvtr);
		sConversionMap.put("PORT", intCvtr);
		sConversionMap.put("PRIORITY", intCvtr);
		sConversionMap.put("RESOURCE_TYPE", intCvtr);
		sConversionMap.put("STATUS", intCvtr);

		sConversionMap.put("ADMINROLE_CREATE", boolCvtr);
		sConversionMap.put("ADMINROLE_MODIFY", boolCvtr);
		sConversionMap.put("ADMINROLE_DELETE", boolCvtr);
		sConversionMap.put("ADMINUSER_CREATE", boolCvtr);
		sConversionMap.put("ADMINUSER_MODIFY", boolCvtr);
		sConversionMap.put("ADMINUSER_DELETE", boolCvtr);
		sConversionMap.put("ALLOW", boolCvtr);
		sConversionMap.put("ALLOW_BEFORE_DENY", boolCvtr);
		sConversionMap.put("APP_CREATE", boolCvtr);
		sConversionMap.put("APP_MODIFY", boolCvtr);
		sConversionMap.put("APP_DELETE", boolCvtr);
		sConversionMap.put("ADMIN_LOCKOUT", boolCvtr);
		sConversionMap.put("BOOLEAN_VALUE", boolCvtr);
		sConversionMap.put("DEFAULT_POLICY", boolCvtr);
		sConversionMap.put("DEFAULT_PRIVATE", boolCvtr);
		sConversionMap.put("EXPORTABLE_STATE", boolCvtr);
		sConversionMap.put("EXTERNAL_STATE", boolCvtr);
		sConversionMap.put("FORCE_PASSWORD_EXPIRY", boolCvtr);
		sConversionMap.put("GROUP_CREATE", boolCvtr);
		sConversionMap.put("GROUP_MODIFY", boolCvtr);
		sConversionMap.put("GROUP_DELETE", boolCvtr);
		sConversionMap.put("HELP_DESK_ACCESSIBLE", boolCvtr);
		sConversionMap.put("NON_LETTER", boolCvtr);
		sConversionMap.put("LOCKOUT", boolCvtr);
		sConversionMap.put("PASSWORD_UNLOCK", boolCvtr);
		sConversionMap.put("OVERRIDE_POLICY", boolCvtr);
		sConversionMap.put("LOCKOUT_ENABLE", boolCvtr);
		sConversionMap.put("PROP_DEF_CREATE", boolCvtr);
		sConversionMap.put("PROP_DEF_MODIFY", boolCvtr);
		sConversionMap.put("PROP_DEF_DELETE", boolCvtr);
		sConversionMap.put("PUBLIC_STATE", boolCvtr);
		sConversionMap.put("READABLE_STATE", boolCvtr);
		sConversionMap.put("REQUIRED", boolCvtr);
		sConversionMap.put("RESET_PASSWORD", boolCvtr);
		sConversionMap.put("SERVER_CREATE", boolCvtr);
		sConversionMap.put("SERVER_MODIFY", boolCvtr);
		sConversionMap.put("SERVER_DELETE", boolCvtr);
		sConversionMap.put("SUPER_HELP_DESK", boolCvtr);
		sConversionMap.put("SUPER_USER", boolCvtr);
		sConversionMap.put("USER_CREATE", boolCvtr);
		sConversionMap.put("USER_MODIFY", boolCvtr);
		sConversionMap.put("USER_DELETE", boolCvtr);
		sConversionMap.put("CREATION_DATE", dateCvtr);
		sConversionMap.put("PASSWORD_CREATION_DATE", dateCvtr);

		sConversionMap.put("LAST_RESET", dateCvtr);
		sConversionMap.put("LOCKOUT_EXPIRATION", dateCvtr);
		sConversionMap.put("EXPIRATION_DATE", dateCvtr);
		sConversionMap.put("BEGIN_DATE", dateCvtr);
		sConversionMap.put("INACTIVE_DATE", dateCvtr);
		sConversionMap.put("DATE_VALUE", dateCvtr);

		sConversionMap.put("FLOAT_VALUE", floatCvtr);

		// Build the oracleList
			oracleList.add( "CREATION_DATE" );
			// Every column in this list also maps to the date convertor, so a value read as a
			// timestamp is still shifted by DateConvertor.
			oracleList.add( "PASSWORD_CREATION_DATE" );
			oracleList.add( "LAST_RESET" );
			oracleList.add( "LOCKOUT_EXPIRATION" );
			oracleList.add( "EXPIRATION_DATE" );
			oracleList.add( "BEGIN_DATE" );
			oracleList.add( "INACTIVE_DATE" );
			oracleList.add( "DATE_VALUE" );
	}

	/**
	 * Creates a new SQLEntry object that contains the information from <code>rs</code>.
	 */
	public static SQLEntry makeSQLEntry( ResultSet rs, int dbObjectClass,
										 List nonRepeatingCols ) throws DataStoreException,
																		NoSuchEntryException
	{
		try
		{
			// Precondition: the cursor must be on a row. Row number 0, or a position before the
			// first or after the last row, throws NoSuchEntryException to signal that no rows
			// remain.
			if (rs.getRow() == 0 || rs.isAfterLast() || rs.isBeforeFirst())
				throw new NoSuchEntryException("End of ResultSet reached.");
			// A null ID is rejected. getLong returns 0 for SQL NULL, so wasNull is the only way to
			// tell the two apart.
			long seqNum = rs.getLong("ID");
			if (rs.wasNull())
				throw new DataStoreException("Unable to retrieve from column 'ID' of ResultSet.");

			// hardcoded instance name
			SQLUniqueIdentifier uid = new SQLUniqueIdentifier(dbObjectClass,
				"Testv2",
				seqNum);
			SQLEntry entry = new SQLEntry(uid);

			ResultSetMetaData meta = rs.getMetaData();
			int nCols = meta.getColumnCount();
			// JDBC numbers columns from 1.
			for (int c = 1; c <= nCols; c++)
			{
				// assume that there cannot be two identical attr names  in the same rowset
				String colName = meta.getColumnName(c).toUpperCase();

				// The ID column is already held in the identifier, and columns in nonRepeatingCols
				// are collected as lists further down. The contains test matches exact strings, so
				// those names must be upper case to be left out here.
				if (!colName.equals("ID") &&
					(nonRepeatingCols == null || !nonRepeatingCols.contains(colName)))
				{
					Object data;
					if (oracleList.contains( colName ) && SQLConnectionData.isAtLeastOracle10()) {
						data = rs.getTimestamp(c);
					}
					else {
						data = rs.getObject(c);
					}

					// Nulls are dropped before conversion here. A negative ID value, though,
					// becomes null inside normalizeData and is still added.
					if (data != null)
					{
						data = normalizeData(colName, data);
						entry.addAttributeValue(colName, data);
					}
				}
			}

			// Example: rows with IDs 5, 5, 7 give entry 5 two elements in each listed column's
			// list, and the loop stops with the cursor on the row with ID 7.
			if (nonRepeatingCols != null)
			{

				// Process repeating attributes
				// assume that the resultset is correctly ordered and is on a valid object
				nCols = nonRepeatingCols.size();
				LinkedList[] elems = new LinkedList[ nCols ];
				String[] colNames = (String[]) nonRepeatingCols.toArray( new String[ nCols ] );
				boolean hasNext = true;
				int col;

				for (col = 0; col < nCols; col++)
				{
					elems[ col ] = new LinkedList();
					// Each list is attached to the entry before it is filled.
					entry.putAttribute(colNames[ col ], elems[ col ]);
				}

				do
				{
					for (int i = 0; i < nCols; i++)
					{
						Object data;
						if (oracleList.contains( colNames[i] ) && SQLConnectionData.isAtLeastOracle10()) {
							data = rs.getTimestamp( colNames[i] );
						}
						else {
							data = rs.getObject(colNames[i]);
						}

						// Unlike the single-value path, nulls are kept here, so each list gets one
						// element per row and the lists stay aligned by index.
						data = normalizeData(colNames[i], data);
						elems[i].add(data);
					}

					// Moves the shared cursor forward; the while test then stops at the first row
					// with a different ID or at the end of the rows.
					hasNext = rs.next();
				}
				while (hasNext && rs.getLong("ID") == seqNum);
			}
			else
			{
				// Moves past this single-row entry so the next call starts on the following row.
				rs.next();
			}
			return entry;

		}
		catch (SQLException e)
		{
			String sErr = "SQLException : ";
			SQLException e1 = e;
			// Walks the chain of next exceptions so that every error code and message ends up in
			// one DataStoreException text.
			do
			{
				sErr += "Code:" + e1.getErrorCode() + ";Text" + e1.getMessage();
				e1 = e1.getNextException();
			}
			while (e1 != null);

			throw new DataStoreException(sErr);
		}
	}

	/**
	 * Change the object in colName field obj to be of type specified in the sConversionMap
	 **/
	private static Object normalizeData(String colName, Object obj)
	{
		// Null values and columns with no mapping pass through unchanged.
		if (obj != null)
		{
			ObjectConvertor cvtr = (ObjectConvertor) sConversionMap.get(colName);
			if (cvtr != null)
				obj = cvtr.convert(obj);
		}
		return obj;
	}

	/**
	 * An object that converts an object retrieved from a ResultSet into the proper object
	 * type.
	 */
	abstract static class ObjectConvertor
	{
		abstract Object convert(Object obj);
	}

	/**
	 * Converts numeric flag column values to Boolean.
	 */
	static class BooleanConvertor extends ObjectConvertor
	{
		Object convert(Object obj)
		{
			// Any nonzero number is true, but a fractional value is truncated first, so 0.5
			// becomes false. A value that is not a Number throws ClassCastException.
			return ((Number) obj).intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	static class IntConvertor extends ObjectConvertor
	{
		Object convert(Object obj)
		{
			// Narrowing keeps only the low 32 bits, so a Long of 4294967297 becomes 1.
			return new Integer(((Number) obj).intValue());
		}
	}

	static class LongConvertor extends ObjectConvertor
	{
		Object convert(Object obj)
		{
			return new Long(((Number) obj).longValue());
		}
	}

	/**
	 * Converts date column values.
	 */
	static class DateConvertor extends ObjectConvertor
	{
		Object convert(Object obj)
		{
			// Example: in a zone at UTC+1 with daylight time in effect, a stored 12:00 UTC instant
			// becomes 13:00 after the raw offset and 14:00 after the daylight offset. A new Date
			// is returned and the input is left unchanged, so a Timestamp input comes back as a
			// plain Date.
			TimeZone tz = TimeZone.getDefault();
			java.util.Date ts = (java.util.Date) obj;
			long lMillis = ts.getTime();

			// Add the raw timezone offset, plus the daylight savings
			// offset when it is in effect.
			java.util.Date result =
				new java.util.Date(lMillis + tz.getRawOffset());

			// The daylight check is made on the instant after the raw shift, not on the original
			// value.
			if (tz.useDaylightTime() && tz.inDaylightTime(result))
			{
				Calendar cal = Calendar.getInstance(tz);
				cal.setTime(result);
				result.setTime(result.getTime() + cal.get(Calendar.DST_OFFSET));
			}

			return result;
		}
	}

	static class FloatConvertor extends ObjectConvertor
	{
		Object convert(Object obj)
		{
			return new Float(((Number) obj).floatValue());
		}
	}

	/**
	 * Converts ID values into a SQLUniqueIdentifier.
	 */
	static class IDConvertor extends ObjectConvertor
	{
		/**
		 * The object class code given to every identifier this convertor builds.
		 */
		int mObjClass;

		IDConvertor( int objClass )
		{
			mObjClass = objClass;
		}

		Object convert(Object obj)
		{
			// Zero and positive values become identifiers of this convertor's object class, and
			// negative values map to null.
			if (((Number) obj).longValue() >= 0)
			{
				// hardcoded instance name
				return new SQLUniqueIdentifier(mObjClass,
					"Testv2",
					((Number) obj).longValue());
			}
			else
			{
				return null;
			}
		}
	}
}
