/*
 * Unchecked exception taking its message from a wrapped exception, which it stores with any added
 * later for hasMoreElements and nextElement.
 */
package zenvatia.util.serialization;

import zenvatia.util.exception.ExceptionEncapsulator;
import zenvatia.util.exception.ExceptionEncapsulatorManager;

public class SerializationException
      extends RuntimeException
      implements ExceptionEncapsulator {

   public SerializationException(Exception ex) {
      super(ex.getMessage());
      this.addException(ex);
   }

   public void addException(Exception ex) {
      myMgr_.addException(ex);
   }

   public boolean hasMoreElements() {
      return myMgr_.hasMoreElements();
   }

   public Object nextElement() {
      return myMgr_.nextElement();
   }

   /**
    * Field initializers run before the constructor body, so myMgr_ already exists when the
    * constructor calls addException.
    */
   private ExceptionEncapsulatorManager myMgr_ = new ExceptionEncapsulatorManager();

}
