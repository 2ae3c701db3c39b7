/*
 * Provides a pooled error-level event that wraps a Throwable. Callers fetch it with
 * getInternalErrorEvent, attach the cause with setThrowable, and getLoggingData turns it into four
 * fixed lines.
 */
package zenvatia.logging.common;

import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

public class InternalErrorEvent extends LogEvent
{
   public static InternalErrorEvent getInternalErrorEvent()
   {
      return (InternalErrorEvent) eventPool.getEvent();
   }

   private static EventPool eventPool = new EventPool()
   {
      protected LogEvent createEvent()
      {
         return new InternalErrorEvent(this);
      }
   };
   
   protected Throwable throwable;
   
   public void setThrowable(Throwable t)
   {
      this.throwable = t;
   }
   
   public InternalErrorEvent (Object source)
   {
      super(source);
      logLevel = LOG_LEVEL_ERROR;
   }
   
   public Iterator getLoggingData()
   {
      LinkedList retList = new LinkedList();
      // -2 matches INTERNAL_ERROR_EVENT in the event ID interfaces.
      retList.add("messageID=-2");
      retList.add("internal_error");
      // setThrowable must run first, since a null throwable throws NullPointerException here. A
      // null message prints as description='null'.
      retList.add("description='" + throwable.getMessage()+"'");
      retList.add("details='" + throwable.toString() + "'");
      return retList.iterator();
   }
}
