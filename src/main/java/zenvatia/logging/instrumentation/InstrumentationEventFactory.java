package zenvatia.logging.instrumentation;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

/**
 * InstrumentationEventFactory is responsible for building
 * InstrumentationEvent object instances. Concrete Instrumentation
 * classes that need to log messages obtain a LogEvent from the
 * InstrumentationEventFactory, set the appropriate parameters
 * and log the event.
 *
 */
public class InstrumentationEventFactory
{
   /* LogEvent pool. */
   private static EventPool eventPool = new EventPool()
   {
      protected LogEvent createEvent()
      {
         // A construction failure is printed and null is handed to the pool instead of an event.
         try
         {
            return new InstrumentationEvent(this);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         // Creation failed
         return null;
      }
   };

   /**
    * Retrieves an InstrumentationEvent from the event pool.
    */
   public static InstrumentationEvent getEvent(int messageID)
   {
      InstrumentationEvent event = (InstrumentationEvent) eventPool.getEvent();

      // reset runs before the ID is set, so state from a pooled event's earlier use does not carry
      // over.
      event.reset();
      event.setMessageID(messageID);

      return event;
   }
}
