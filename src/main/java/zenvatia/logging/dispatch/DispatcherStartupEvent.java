package zenvatia.logging.dispatch;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.StartupEvent;
import zenvatia.util.version.ClearTrustComponent;

/**
 * DispatcherStartupEvent is the STARTUP log entry of the
 * Dispatcher. It records the message ID, event type, server
 * process, server version and current log level.
 *
 */
public class DispatcherStartupEvent extends StartupEvent
{
   public DispatcherStartupEvent(Object source)
   {
      super(source);
      // Fixed ID 3000, so the type text comes from key "event_type.3000".
      messageID = DispatcherLogEventIDs.STARTUP_EVENT;
   }

   public Iterator getLoggingData()
   {
      List loggingDataList = new LinkedList();
      ClearTrustComponent component = ClearTrustComponent.getInstance();
      // Reads the dispatcher's level at the moment the entry is built, not when the event was
      // created.
      int logLevel = LogEventDispatcher.getInstance().getLogLevel();
      
      // Five entries in fixed order: ID, type, process name, version and current log level.
      loggingDataList.add("messageID=" + messageID);
      loggingDataList.add("event_type=" + DispatcherLogEvent.getEventType(messageID));
      
      loggingDataList.add("server_process=" +
         component.getFullComponentName());
      loggingDataList.add("server_version=" +
         component.getFullVersion());
      loggingDataList.add("log_level=" +
         Integer.toString(logLevel));

      return loggingDataList.iterator();
   }

}
