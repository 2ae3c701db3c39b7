/*
 * An Error whose addException, hasMoreElements and nextElement delegate to one
 * ExceptionEncapsulatorManager per instance, giving enumeration-style access to the exceptions
 * that were added.
 */
package zenvatia.api.client;

import zenvatia.util.exception.ExceptionEncapsulatorManager;
import zenvatia.util.exception.ExceptionUtil;

public class ShouldNotOccurError extends Error
{
   private ExceptionEncapsulatorManager exceptionManager = new
   ExceptionEncapsulatorManager();

   public ShouldNotOccurError()
   {
   }

   public ShouldNotOccurError(Exception e)
   {
      // Uses the wrapped exception's stack trace as the message, then also stores the exception so
      // it can be iterated.
      super(ExceptionUtil.getStackTrace(e));
      addException(e);
   }

   public void addException(Exception e)
   {
      exceptionManager.addException(e);
   }

   public boolean hasMoreElements()
   {
      return exceptionManager.hasMoreElements();
   }

   public Object nextElement()
   {
      return exceptionManager.nextElement();
   }
}
