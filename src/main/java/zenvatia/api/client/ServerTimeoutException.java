/*
 * An APIException subtype, so it is caught wherever APIException is, such as around save and
 * delete; the constructors only forward their arguments.
 */
package zenvatia.api.client;

public class ServerTimeoutException extends APIException
{
   public ServerTimeoutException()
   {
      super();
   }

   public ServerTimeoutException(String message)
   {
      super(message);
   }

   public ServerTimeoutException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public ServerTimeoutException(Throwable cause)
   {
      super(cause);
   }
}
