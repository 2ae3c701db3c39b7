package zenvatia.logging.auth;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.StartupEvent;
import zenvatia.util.version.ClearTrustComponent;

/**
 * Logging object for the AuthServer Startup event.  This is a type of StartupEvent.
 */
public class AuthServerStartupEvent extends StartupEvent {
   /**
    * Class constructor, embedding the source object.
    * @param source The source object of the event.
    */
   public AuthServerStartupEvent(Object source) {
      super(source);
      // The ID is STARTUP_EVENT, 3000, and the event_type text below is looked up with this same
      // value.
      messageID = UserActivityEventIDs.STARTUP_EVENT;
   }
   
   /**
    * Gets the data describing this event for the logging system.
    * @return Data that describes this event to the logging system.
    */
   public Iterator getLoggingData() {
      // A new list is built on every call, so an iterator returned earlier is not affected by
      // later calls.
      List loggingDataList = new LinkedList();
      
      ClearTrustComponent component = ClearTrustComponent.getInstance();
      int logLevel = LogEventDispatcher.getInstance().getLogLevel();
      
      loggingDataList.add("messageID=" + messageID);
      // This reads the key "action.3000" from the UserActivityEvents bundle. If the key is
      // missing, the text is "<unknown message ID>" and no exception is thrown.
      loggingDataList.add("event_type=" + UserActivityEvent.getActionText(messageID));
      loggingDataList.add("server_process=" + component.getFullComponentName());
      loggingDataList.add("server_version=" + component.getFullVersion());
      // This is the dispatcher's current level when the event is logged, not a level that belongs
      // to this event.
      loggingDataList.add("log_level=" + Integer.toString(logLevel));

      return loggingDataList.iterator();
   }
}
