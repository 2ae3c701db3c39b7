/*
 * Provides pooled log events that carry a free-form type and message. Callers take one from the
 * shared pool, fill it with setLogInfo and optionally setLogLevel, and it renders as two labelled
 * lines.
 */
package zenvatia.logging.common;

import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

public class GenericLogEvent extends LogEvent
{
   public static GenericLogEvent getGenericLogEvent()
   {
      return (GenericLogEvent) eventPool.getEvent();
   }

   private static EventPool eventPool = new EventPool()
   {
      protected LogEvent createEvent()
      {
         return new GenericLogEvent(this);
      }
   };
   
   protected String type;
   protected String msg;
   
   public void setLogInfo(String msg_type, String msg_text)
   {
      type = msg_type;
      msg = msg_text;
   }
   
   public void setLogLevel(int level)
   {
      logLevel = level;
   }
   
   public int getLogLevel()
   {
      return logLevel;
   }
   
   public GenericLogEvent (Object source)
   {
      super(source);
      // The level starts at 10 and stays there until setLogLevel replaces it.
      logLevel = 10;
   }
   
   public Iterator getLoggingData()
   {
      LinkedList retList = new LinkedList();
      // If setLogInfo was never called, this line reads "Event Type = null", since string
      // concatenation turns null into that text.
      retList.add("Event Type = " + type);
      retList.add("Description = " + msg);
      return retList.iterator();
   }
}
