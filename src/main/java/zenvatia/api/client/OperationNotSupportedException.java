package zenvatia.api.client;

/**
 * Thrown when the object or server does not support the operation asked for (return code 21).
 */
public class OperationNotSupportedException extends APIException
{
   public OperationNotSupportedException(String message)
   {
      super(message);
   }
}
