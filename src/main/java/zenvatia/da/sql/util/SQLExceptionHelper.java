package zenvatia.da.sql.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

/**
 * This class extracts the error codes from a <code>java.sql.SQLException</code>,
 * determines the type of exception and returns a user friendly message.
 * <p>
 * There are three basic classes of exceptions this helper deals with
 * </p>
 * <ul>
 *		<li>Duplicate Entry Exception</li>
 *		<li>Concurrent Modification Exception</li>
 *		<li>Database Fatal Exception</li>
 * </ul>
 * @see java.sql.SQLException
 *
 * A PostgreSQL implementation will return getSQLState instead of a code from getErrorCode.
 */
class SQLExceptionHelper
{
	private SQLConnectionData m_oConnectionData = null;
	private int m_iQueryTimeOut = 0;
	private List m_lstDuplEntryCodes = null;
	private List m_lstConModCodes = null;
	private List m_lstFatalCodes = null;

	/**
     * @param poConnectionData
     */
	SQLExceptionHelper(SQLConnectionData poConnectionData)
	{
		// All settings are read here. Call setConnectionData again to pick up changed code lists.
		setConnectionData(poConnectionData);
	}

    /**
     * Sets the member variables with data taken from the SQLConnectionData object.
     * @param poConnectionData The connection data.
     */
	void setConnectionData(SQLConnectionData poConnectionData)
	{
		m_oConnectionData = poConnectionData;
		m_iQueryTimeOut = poConnectionData.getQueryTimeout();

		m_lstDuplEntryCodes = poConnectionData.getDuplicateEntryCodes();
		m_lstConModCodes = poConnectionData.getConcurrentModCodes();
		m_lstFatalCodes = poConnectionData.getDBFatalCodes();

        // Trim any whitespace, convert to upperCase, and eliminate any leading zeros
		m_lstDuplEntryCodes = normalize(m_lstDuplEntryCodes);
		m_lstConModCodes = normalize(m_lstConModCodes);
		m_lstFatalCodes = normalize(m_lstFatalCodes);
	}

	/**
	 * Returns the error message , code associated with the given <code>java.sql.SQLException</code>.
	 *
	 * @param poSqlException The given SQLException
	 * @return String of error details
	 */
	String getErrorMessage(SQLException poSqlException)
	{
		SQLException loNextException = null;
		String lsErr = "";

		lsErr = "SQLException : ";

        loNextException = poSqlException;
        do
        {
        // Each link in the chain appends "Code:<code>;Text<message>". The code is the raw value,
        // not normalized, so the message shows what the driver reported.
        lsErr = lsErr + "Code:" + ((useSQLState())
            ? loNextException.getSQLState()
            : Integer.toString(loNextException.getErrorCode())) + ";" +
            "Text" + loNextException.getMessage();
        loNextException = loNextException.getNextException();
        } while(loNextException != null);

		Debug.println("Database Exception Message : " + lsErr);

		return lsErr;
	}

	/**
	 * Returns the error codes associated with the given <code>java.sql.SQLException</code>.
	 * @param poSqlException The given SQLException
	 * @return SQL exception codes
	 */
	private LinkedList getErrorCodes(SQLException poSqlException)
	{
		// One code is collected per exception in the chain that reports one, in chain order. A
		// match on any of them classifies the whole exception.
		LinkedList oReturn = new LinkedList();

		// Collect one code per exception in the chain that reports one
		do
        {
            if(useSQLState())
            {
                // SQLStates are normalized like the configured codes. Vendor error codes come from
                // an int, so they have no padding or case to remove.
                String lsState = poSqlException.getSQLState();
                if(lsState != null)
                {
                    oReturn.add(normalize(lsState));
                }
            }
            else
            {
                oReturn.add(Integer.toString(poSqlException.getErrorCode()));
            }

			poSqlException = poSqlException.getNextException();
		}
        while (poSqlException != null);

		return oReturn;
	}

	/**
	 * Determines whether any code from the exception matches any configured code.
	 * @param plstFromException The codes taken from the SQLException
	 * @param plstFromConfig The configured codes
	 * @return boolean flag denoting match/no match
	 */
	private boolean matchCodes(List plstFromException, List plstFromConfig)
	{
		// Returns on the first pair that matches. An empty list on either side gives false.
		for(int i = 0; i < plstFromException.size(); i++)
		{
			String exceptionCode = (String)plstFromException.get(i);

			for(int j = 0; j < plstFromConfig.size(); j++)
			{
				String configCode = (String)plstFromConfig.get(j);

				if(matchCode(configCode, exceptionCode))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determines the match between 2 codes.  We support limited form of wild card.
     * For naive strings, they are once case-normalized, string.equals() value will be used.
     * For patterns with terminating wildcard (*), it will also match if regionMatched, essentially
     * asserting the matched portion to begin with matched string.
	 * @param pattern The pattern code
	 * @param str The actual code
	 * @return boolean flag denoting match/no match
	 */
	private boolean matchCode(String pattern, String str)
	{
		int plen = pattern.length();
		// A trailing '*' turns the rest of the pattern into a prefix. "23*" matches "23505" but
		// not "2". A lone "*" has an empty prefix, so it matches every code. Without a '*' the two
		// codes must be equal, and an empty pattern matches only an empty code.
		if (plen > 0 && pattern.charAt(plen-1) == '*')
			return str.regionMatches(0, pattern, 0, plen-1);
		else
			return str.equals(pattern);
	}

	/**
	 * Determines if the given <code>java.sql.SQLException</code> is a duplicate entry error.
	 * @param poSqlException The given SQLException
	 * @return boolean flag denoting true/false
	 */
	boolean isDuplicateException(SQLException poSqlException)
	{
		boolean bMatch = false;

		if(null == m_lstDuplEntryCodes)
        {
            return false;
        }

		LinkedList lstCodesFromException = getErrorCodes(poSqlException);
		bMatch  = matchCodes(lstCodesFromException, m_lstDuplEntryCodes);

        Debug.println((bMatch ? "Duplicate exception code matched" : "Not a duplicate exception code"));

		return bMatch;
    }

	/**
	 * Determines if the given <code>java.sql.SQLException</code> is a concurrent modification.
	 * @param poSqlException The given SQLException
	 * @return boolean flag denoting true/false
	 */
	boolean isConcurrentModException(SQLException poSqlException)
	{
		boolean bMatch = false;
		if(null == m_lstConModCodes)
        {
            return false;
        }

		LinkedList lstCodesFromException = getErrorCodes(poSqlException);

		bMatch  = matchCodes(lstCodesFromException, m_lstConModCodes);

        Debug.println((bMatch ? "Concurrent exception code matched" : "Not a concurrent exception code"));

		return bMatch;
	}

	/**
	 * Determines if the given <code>java.sql.SQLException</code> is a unrecoverable error.
	 * @param poSqlException The given SQLException
	 * @return boolean flag denoting true/false
	 */
	boolean isDBFatalException(SQLException poSqlException)
	{
		boolean bMatch = false;

		if(null == m_lstFatalCodes)
        {
            return false;
        }

		LinkedList lstCodesFromException = getErrorCodes(poSqlException);

		bMatch  = matchCodes(lstCodesFromException, m_lstFatalCodes);

        Debug.println(bMatch ? "DB Fatal exception code matched" : "Not a DB fatal exception code");

		return bMatch;
	}

	/**
	 * Determines the type of <code>java.sql.SQLException</code> received and based on that indicates the exception type by throwing the specific exception.
	 * @param poSqlException The given SQLException
	 * @param psObjectName The name of the specific object being operated and for which the exception has occurred
	 */
	void handleSQLException(SQLException poSqlException, String psObjectName)
	        throws DuplicateEntryException, ConcurrentModificationException, DataStoreException
	{
		String sExpMsg = null;
		String sActualMsg = null;

		// The order sets the precedence. When the chain carries codes from more than one list,
		// duplicate wins over concurrent, and concurrent wins over fatal. Every branch ends by
		// throwing, or by exiting the process in the fatal case.
		if(isDuplicateException(poSqlException))
		{
			handleDuplicateSQLException(poSqlException, psObjectName);
		}
		else if(isConcurrentModException(poSqlException))
		{
			handleConcurrentSQLException(poSqlException, psObjectName);
		}
		else if(isDBFatalException(poSqlException))
		{
			handleFatalSQLException(poSqlException, psObjectName);
		}
		else
		{
			handleUnknownSQLException(poSqlException, psObjectName);
		}
	}

	/**
	 * Handles the <code>java.sql.SQLException</code> if it is a duplicate exception.  It throws the caller <code>DuplicateEntryException</code> with a user friendly message.
	 * @param poSqlException The given SQLException
	 * @param psObjectName The name of the specific object being operated and for which the exception has occurred
	 */
	void handleDuplicateSQLException(SQLException poSqlException, String psObjectName) throws DuplicateEntryException
	{
		String sExpMsg = null;
		String sActualMsg = null;

		// Only the object name reaches the thrown exception; the driver's message goes to the
		// debug output alone. The concurrent handler below does the same.
		sActualMsg = getErrorMessage(poSqlException);
		sExpMsg = psObjectName + " already exists.";
		Debug.println("Duplicate Entry Exception : " + sExpMsg + " , " + sActualMsg);

		throw new DuplicateEntryException(sExpMsg);
	}

	/**
	 * Handles the <code>java.sql.SQLException</code> if it is a concurrent exception.  It throws the caller <code>ConcurrentModificationException</code> with a user friendly message.
	 * @param poSqlException The given SQLException
	 * @param psObjectName The name of the specific object being operated and for which the exception has occurred
	 */
	void handleConcurrentSQLException(SQLException poSqlException, String psObjectName) throws ConcurrentModificationException
	{
		String sExpMsg = null;
		String sActualMsg = null;

		sActualMsg = getErrorMessage(poSqlException);
		sExpMsg = psObjectName + " cannot be updated. Please refresh your view.";
		Debug.println("Concurrent Modification Exception : " + sExpMsg + " , " + sActualMsg);

		throw new ConcurrentModificationException(psObjectName+" cannot be updated. Please refresh your view.");
	}

	/**
	 * Handles the <code>java.sql.SQLException</code> if it is a fatal exception.  It throws the caller <code>DataStoreException</code> with a user friendly message.
	 * @param poSqlException The given SQLException
	 * @param psObjectName The name of the specific object being operated and for which the exception has occurred
	 */
	void handleFatalSQLException(SQLException poSqlException, String psObjectName) throws DataStoreException
	{
		String sExpMsg = null;
		String sActualMsg = null;

		sActualMsg = getErrorMessage(poSqlException);

		// This is logged before the exit decision, so the original SQLException is recorded either
		// way.
		InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
		error.setThrowable(poSqlException);
		LogEventDispatcher.getInstance().fireLogEvent(error);

		if(Debug.isActive())
		{
			poSqlException.printStackTrace();
		}

		// When configured to exit, the process stops with status 1 after waiting one retry
		// interval, and an interrupt only cuts the wait short. The DataStoreException below is
		// reached only when not exiting.
		if (m_oConnectionData.exitOnRetryFailure())
		{
			// The same event is reused with its throwable replaced, so a second log event records
			// the exit.
			error.setThrowable(new Exception("Failed to connect to data store, now exit... "));
			LogEventDispatcher.getInstance().fireLogEvent(error);

			System.err.println("Failed to connect to data store, now exit... ");
			// Wait for the retry interval before exiting
			try
			{
				Thread.currentThread().sleep(m_oConnectionData.getRetryInterval());
			}
			catch(java.lang.InterruptedException ie) 
			{
			}
			// exit...
			System.exit(1);
		}
		// Not exiting: report the failure as an exception
		sExpMsg = "Database Server is unavailable. Please try later";
		Debug.println("Database Fatal Exception : (" + psObjectName + ") " + sExpMsg + " , " + sActualMsg);

		throw new DataStoreException(sExpMsg);
	}

	/**
	 * Handles the <code>java.sql.SQLException</code> if it is unknown to us.  It throws the caller <code>DataStoreException</code> with a user friendly message.
     *
	 * @param poSqlException The given SQLException
	 * @param psObjectName The name of the specific object being operated and for which the exception has occurred
	 */
	void handleUnknownSQLException(SQLException poSqlException, String psObjectName) throws DataStoreException
	{
		String sExpMsg = null;
		String sActualMsg = null;

		sActualMsg = getErrorMessage(poSqlException);
		// Unlike the other handlers, this one includes the driver's text in the thrown exception's
		// message.
		sExpMsg = "Database Exception : (" + psObjectName + ") , " + sActualMsg;
		Debug.println(sExpMsg);

		throw new DataStoreException(sExpMsg);
	}

    private String normalize(String value)
    {
        // Trim any whitespace
        value = value.trim();
        // Upper-case value
        value = value.toUpperCase();
        // Eliminate any leading zeros
        int i;
        // Every leading '0' is stripped after trimming and upper-casing, so " 023505 " becomes
        // "23505". A value made only of zeros ends up as an empty string. Configured codes and
        // SQLStates go through the same steps, so both sides of a match agree.
        for(i=0; i<value.length(); i++)
        {
            if(value.charAt(i)!='0')
            {
                break;
            }
        }
        if(i>0)
        {
            value = value.substring(i);
        }
        return value;
    }

    private List normalize(List values)
    {
        ArrayList returnList = new ArrayList();
        Iterator i = values.iterator();
        while(i.hasNext())
        {
            returnList.add(normalize((String)i.next()));
        }
        return returnList;
    }

    private boolean useSQLState()
    {
        // PostgreSQL reports SQLState rather than a vendor code. The database type, compared
        // case-insensitively, selects which value is read, both for matching and for messages.
        return
            m_oConnectionData.getDatabaseType().equalsIgnoreCase("postgresql");
    }


}
