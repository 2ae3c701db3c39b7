/*
 * A BadArgumentException subtype, so it reaches the BadArgumentException handlers that callers of
 * ISparseData's index and range lookups need.
 */
package zenvatia.api.client;

public class RangeLimitException extends BadArgumentException
{
   public RangeLimitException()
   {
      super();
   }

   public RangeLimitException(String message)
   {
      super(message);
   }

   public RangeLimitException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public RangeLimitException(Throwable cause)
   {
      super(cause);
   }

}
