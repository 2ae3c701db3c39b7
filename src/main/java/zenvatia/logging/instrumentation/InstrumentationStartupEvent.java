package zenvatia.logging.instrumentation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.StartupEvent;
import zenvatia.util.version.ClearTrustComponent;

/**
 * InstrumentationStartupEvent is the STARTUP log entry of the
 * instrumentation module. It records the message ID, event type,
 * server process, server version and current log level.
 *
 * @see zenvatia.logging.instrumentation.InstrumentationEvent
 *
 */
public class InstrumentationStartupEvent extends StartupEvent
{
   public InstrumentationStartupEvent(Object source)
   {
      super(source);
      // ID 3000 is looked up as "event.3000". The level stays at StartupEvent's 10, not the 40 the
      // range rule would give.
      messageID = InstrumentationEventIDs.STARTUP_EVENT;
   }

   public Iterator getLoggingData()
   {
      List loggingDataList = new LinkedList();
      ClearTrustComponent component = ClearTrustComponent.getInstance();
      // The dispatcher's level is read each time the entry is built.
      int logLevel = LogEventDispatcher.getInstance().getLogLevel();

      // Same five entries in the same order as the dispatcher startup event.
      loggingDataList.add("messageID=" + messageID);
      loggingDataList.add("event_type=" + InstrumentationEvent.getEventDescription(messageID));

      loggingDataList.add("server_process=" +
         component.getFullComponentName());
      loggingDataList.add("server_version=" +
         component.getFullVersion());
      loggingDataList.add("log_level=" +
         Integer.toString(logLevel));

      return loggingDataList.iterator();
   }

}
