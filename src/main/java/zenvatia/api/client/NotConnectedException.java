/*
 * An unchecked exception, so methods can throw it without declaring it.
 */
package zenvatia.api.client;

public class NotConnectedException extends RuntimeException
{
   public NotConnectedException()
   {
      super();
   }

   public NotConnectedException(String message)
   {
      super(message);
   }

}
