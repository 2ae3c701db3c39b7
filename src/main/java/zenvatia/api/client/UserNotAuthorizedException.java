package zenvatia.api.client;

/**
 * Thrown when the session's administrator may not do what was asked, or the login failed (return code 4).
 */
public class UserNotAuthorizedException extends APIException
{
   public UserNotAuthorizedException()
   {
      super();
   }

   public UserNotAuthorizedException(String message)
   {
      super(message);
   }

   public UserNotAuthorizedException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public UserNotAuthorizedException(Throwable cause)
   {
      super(cause);
   }
}
