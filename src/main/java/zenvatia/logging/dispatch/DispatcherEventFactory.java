/*
 * Hands out pooled DispatcherLogEvent objects, clearing leftover state with reset before setting
 * the requested message ID.
 */
package zenvatia.logging.dispatch;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

/**
 * Builds LogEvent objects from an EventPool.
 *
 */
public class DispatcherEventFactory
{
   /**
    * Each event it creates takes this pool as its source.
    */
   private static EventPool eventPool = new EventPool()
   {
      protected LogEvent createEvent()
      {
         return new DispatcherLogEvent(this);
      }
   };
   
   public static DispatcherLogEvent getEvent(int messageID)
   {
      DispatcherLogEvent event = (DispatcherLogEvent) eventPool.getEvent();
      
      event.reset();
      event.setMessageID(messageID);
      
      return event;
   }
}
