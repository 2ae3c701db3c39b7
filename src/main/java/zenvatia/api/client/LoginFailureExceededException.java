/*
 * A UserNotAuthorizedException subtype, so any handler for UserNotAuthorizedException also catches
 * it; its four constructors pass message and cause unchanged to the superclass.
 */
package zenvatia.api.client;

public class LoginFailureExceededException extends UserNotAuthorizedException
{
   public LoginFailureExceededException()
   {
      super();
   }

   public LoginFailureExceededException(String message)
   {
      super(message);
   }

   public LoginFailureExceededException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public LoginFailureExceededException(Throwable cause)
   {
      super(cause);
   }

}
