package zenvatia.authserver.token;

/**
 *  The exception on bad token error.
 *
 */
public class BadTokenException extends java.lang.Exception
{
    /**
     * Create an exception with an error message.
     *
     * @param msg an error message
     */
    public BadTokenException(String msg)
    {
        super(msg);
    }
}
