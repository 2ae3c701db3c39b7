package zenvatia.api.client;

/**
 * Thrown when an argument of a request is missing or not valid (return code 13).
 */
public class BadArgumentException extends APIException
{
   public BadArgumentException()
   {
      super();
   }

   public BadArgumentException(String message)
   {
      super(message);
   }

   public BadArgumentException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public BadArgumentException(Throwable cause)
   {
      super(cause);
   }
}
