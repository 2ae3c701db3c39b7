package zenvatia.api.client;

/**
 * Thrown when the object asked for does not exist (return codes 1 and 2).
 */
public class ObjectNotFoundException extends APIException
{
   public ObjectNotFoundException()
   {
      super();
   }

   public ObjectNotFoundException(String message)
   {
      super(message);
   }
}
