package zenvatia.api.client;

/**
 * Thrown when an object lacks data the server needs to store it (return code 20).
 */
public class IncompleteDataException extends APIException
{
   public IncompleteDataException(String message)
   {
      super(message);
   }
}
