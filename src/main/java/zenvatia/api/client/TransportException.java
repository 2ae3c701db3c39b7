package zenvatia.api.client;

/**
 * Thrown when the request or its reply could not be carried between client and server, or the server failed while executing it (return code 5).
 */
public class TransportException extends APIException
{
   public TransportException(String message)
   {
      super(message);
   }

   public TransportException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public TransportException(Throwable cause)
   {
      super(cause);
   }
}
