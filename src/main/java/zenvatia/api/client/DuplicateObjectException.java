package zenvatia.api.client;

/**
 * Thrown when an object of the same name or identifier already exists (return code 7).
 */
public class DuplicateObjectException extends APIException
{
   public DuplicateObjectException(String message)
   {
      super(message);
   }
}
