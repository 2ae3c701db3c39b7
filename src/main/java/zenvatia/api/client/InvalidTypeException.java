package zenvatia.api.client;

/**
 * Thrown when an object is not of the type the request needs (return code 3).
 */
public class InvalidTypeException extends APIException
{
   public InvalidTypeException(String message)
   {
      super(message);
   }
}
