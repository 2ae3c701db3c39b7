/*
 * Unchecked, so it needs no throws clause; the constructor passes details as its message.
 */
package zenvatia.api.client;

public class OperationNotApplicableException extends RuntimeException
{
   public OperationNotApplicableException()
   {
      super();
   }

   public OperationNotApplicableException(String details)
   {
      super(details);
   }

}
