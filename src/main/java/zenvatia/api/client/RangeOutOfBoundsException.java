/*
 * An APIException subtype, separate from RangeLimitException, which extends BadArgumentException
 * instead; its constructors forward message and cause to APIException.
 */
package zenvatia.api.client;

public class RangeOutOfBoundsException extends APIException
{
   public RangeOutOfBoundsException()
   {
      super();
   }

   public RangeOutOfBoundsException(String message)
   {
      super(message);
   }

   public RangeOutOfBoundsException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public RangeOutOfBoundsException(Throwable cause)
   {
      super(cause);
   }

}
