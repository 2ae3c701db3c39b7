package zenvatia.api.client;

/**
 * The checked exception of the administrative API client library. Every failure the server
 * reports, and every failure of the client while talking to it, reaches the caller as this class
 * or one of its subtypes.
 */
public class APIException extends Exception
{
   public APIException()
   {
      super();
   }

   public APIException(String message)
   {
      super(message);
   }

   public APIException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public APIException(Throwable cause)
   {
      super(cause);
   }
}
