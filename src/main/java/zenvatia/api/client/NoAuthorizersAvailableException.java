/*
 * An APIException subtype, so handlers for APIException, such as those around ICreatable.save,
 * catch it; its constructors forward message and cause unchanged.
 */
package zenvatia.api.client;

public class NoAuthorizersAvailableException extends APIException
{
   public NoAuthorizersAvailableException()
   {
      super();
   }

   public NoAuthorizersAvailableException(String message)
   {
      super(message);
   }

   public NoAuthorizersAvailableException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public NoAuthorizersAvailableException(Throwable cause)
   {
      super(cause);
   }

}
