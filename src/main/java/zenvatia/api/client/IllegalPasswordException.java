package zenvatia.api.client;

/**
 * Thrown when a password does not meet the password policy (return code 18).
 */
public class IllegalPasswordException extends APIException
{
   public IllegalPasswordException(String message)
   {
      super(message);
   }
}
