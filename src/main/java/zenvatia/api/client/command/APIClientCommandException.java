/*
 * Wraps an integer return code and a message in an unchecked exception, so callers need not
 * declare it. The static returnCodeToString turns a code into a readable label, and toString joins
 * that label with the message. Only the two-argument constructor or setReturnCode sets the code;
 * otherwise it keeps its default of 0, which reads as RC_OK.
 */
package zenvatia.api.client.command;

/**
 *	Exception class for API client commands.  This class is used to convert API errors from one platform
 *	into Java RuntimeExceptions.
 */

public class APIClientCommandException extends RuntimeException
{
    /**
     * The codes run from 0 to 23 with no constant for 6, so a return code of 6 falls through to
     * "Unknown error" in returnCodeToString.
     */
    public static final int RC_OK						= 0;
    public static final int RC_INVALID_PASSWORD         = 1;
    public static final int RC_OBJ_NOT_FOUND            = 2;
    public static final int RC_INVALID_TYPE             = 3;
    public static final int RC_NOT_AUTHORIZED           = 4;
    public static final int RC_TRANSPORT_ERROR          = 5;

    public static final int RC_DUPLICATE_OBJ            = 7;
    public static final int RC_RANGE_OUT_OF_BOUNDS      = 8;
    public static final int RC_ADMINISTRATOR_NOT_FOUND  = 9;
    public static final int RC_NO_AUTH_SERVERS          = 10;
    public static final int RC_RANGE_EXCEEDS_LIMIT      = 11;
    public static final int RC_INVALID_REFERENCE        = 12;
    public static final int RC_BAD_ARGS                 = 13;
    public static final int RC_INVALID_CONTEXT          = 14;
    public static final int RC_ALREADY_CONNECTED        = 15;
    public static final int RC_NOT_CONNECTED            = 16;
    public static final int RC_ALREADY_INITIALIZED      = 17;

    public static final int RC_ILLEGAL_PASSWORD         = 18;
    public static final int RC_EXPIRED_PASSWORD         = 19;
    public static final int RC_INCOMPLETE_DATA          = 20;
    public static final int RC_OPERATION_NOT_SUPPORTED  = 21;
    public static final int RC_LOGIN_RETRY_EXCEEDED     = 22;

    public static final int RC_RESULTSET_SIZE_EXCEEDED  = 23;

	/**
	 * Java starts int fields at 0, so an exception built with the message-only constructor reports
	 * RC_OK unless setReturnCode is called afterwards.
	 */
	private int returnCode;

	/**
	 *	Human-readable strings explaining what the returned error code is about.
	 */
	public static String returnCodeToString(int rc)
	{
		String rcstr;

		// Each RC_ constant has its own case; any other value, such as 6 or -1, takes the default
		// branch.
		switch (rc)
		{
			case RC_OK:
					rcstr = "No Error (RC_OK)";
					break;
			case RC_INVALID_PASSWORD:
					rcstr = "Invalid password (RC_INVALID_PASSWORD)";
					break;
			case RC_OBJ_NOT_FOUND:
					rcstr = "Object not found (RC_OBJ_NOT_FOUND)";
					break;
			case RC_INVALID_TYPE:
					rcstr = "Invalid type (RC_INVALID_TYPE)";
					break;
			case RC_NOT_AUTHORIZED:
					rcstr = "Not authorized (RC_NOT_AUTHORIZED)";
					break;
			case RC_TRANSPORT_ERROR:
					rcstr = "Transport error (RC_TRANSPORT_ERROR)";
					break;
			case RC_DUPLICATE_OBJ:
					rcstr = "Duplicate object (RC_DUPLICATE_OBJ)";
					break;
			case RC_RANGE_OUT_OF_BOUNDS:
					rcstr = "Range out of bounds (RC_RANGE_OUT_OF_BOUNDS)";
					break;
			case RC_ADMINISTRATOR_NOT_FOUND:
					rcstr = "No such administrative role (RC_ADMINISTRATOR_NOT_FOUND)";
					break;
			case RC_NO_AUTH_SERVERS:
					rcstr = "No auth servers available (RC_NO_AUTH_SERVERS)";
					break;
			case RC_RANGE_EXCEEDS_LIMIT:
					rcstr = "Range exceeds limit (RC_RANGE_EXCEEDS_LIMIT)";
					break;
			case RC_INVALID_REFERENCE:
					rcstr = "Invalid reference (RC_INVALID_REFERENCE)";
					break;
			case RC_BAD_ARGS:
					rcstr = "Bad argument (RC_BAD_ARGS)";
					break;
			case RC_INVALID_CONTEXT:
					rcstr = "Invalid context (RC_INVALID_CONTEXT)";
					break;
			case RC_ALREADY_CONNECTED:
					rcstr = "Already connected (RC_ALREADY_CONNECTED)";
					break;
			case RC_NOT_CONNECTED:
					rcstr = "Not connected (RC_NOT_CONNECTED)";
					break;
			case RC_ALREADY_INITIALIZED:
					rcstr = "Already initialized (RC_ALREADY_INITIALIZED)";
					break;
			case RC_ILLEGAL_PASSWORD:
					rcstr = "Illegal password (RC_ILLEGAL_PASSWORD)";
					break;
			case RC_EXPIRED_PASSWORD:
					rcstr = "Expired password (RC_EXPIRED_PASSWORD)";
					break;
			case RC_INCOMPLETE_DATA:
					rcstr = "Incomplete data (RC_INCOMPLETE_DATA)";
					break;
			case RC_OPERATION_NOT_SUPPORTED:
					rcstr = "Operation not supported (RC_OPERATION_NOT_SUPPORTED)";
					break;
			case RC_LOGIN_RETRY_EXCEEDED:
					rcstr = "Number of login attempts exceeded (RC_LOGIN_RETRY_EXCEEDED)";
					break;
			case RC_RESULTSET_SIZE_EXCEEDED:
					rcstr = "Number of returned results exceeded the limit (RC_RESULTSET_SIZE_EXCEEDED)";
					break;
			default:
					rcstr = "Unknown error";
		}

		return rcstr;
	}

	/**
	 * Example: code 2 with the message "no such user" gives "Object not found (RC_OBJ_NOT_FOUND):
	 * no such user"; StringBuffer appends a null message as the text "null".
	 */
	public String toString()
	{
		return new StringBuffer().append(returnCodeToString(returnCode)).append(": ").append(getMessage()).toString();
	}

	/**
	 * Constructor for APIClientCommandException.  This constructor is typically used by client API
	 * code to report internal error conditions.
	 * @param s  an error message
	 */
	public APIClientCommandException(String s)
	{
		// Leaves returnCode at 0, so toString begins with "No Error (RC_OK)" even though an
		// exception is being thrown.
		super(s);
	}

	/**
	 * Constructor for APIClientCommandException.  This constructor is typically used by client API
	 * code to report error conditions that occurred on the server.
	 * @param rc	one of the RC_ values
	 * @param s		an error message
	 */
	public APIClientCommandException(int rc, String s)
	{
		super(s);
		// Stores rc as given without checking it against the RC_ constants; an unknown value only
		// shows up later as "Unknown error".
		setReturnCode(rc);
	}

	/**
	 * The code stays writable after construction, so a handler can change what getReturnCode and
	 * toString report.
	 */
	public void setReturnCode(int rc)
	{
		returnCode = rc;
	}

	/**
	 * Returns 0 for an exception whose code was never set.
	 */
	public int getReturnCode()
	{
		return returnCode;
	}
}
