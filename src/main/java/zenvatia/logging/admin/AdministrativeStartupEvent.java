package zenvatia.logging.admin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.StartupEvent;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This event is fired when the server starts. It is used to track 
 * server restarts and generate a message in the admin log to indicate this 
 * event.
 * 
 */
public class AdministrativeStartupEvent extends StartupEvent {

  /** 
   * Basic constructor with the source of this event.
   */
  public AdministrativeStartupEvent(Object source) {
    super(source);
    // The fixed message ID for this event. It is also the key used to look up the event_type text.
    messageID = AdministrativeEventIDs.SERVER_STARTUP;
  }

  /** 
   * Returns an iterator over the logging data to be included in
   * log messages generated in response to this event.
   */
  public Iterator getLoggingData() {
    // A fixed set of five entries with no connection, operation or parameter data, unlike the
    // activity events.
    List loggingDataList = new LinkedList();
    ClearTrustComponent comp = ClearTrustComponent.getInstance();
    // This is the dispatcher's configured level at the moment the data is built, not a level
    // belonging to this event.
    int logLevel = LogEventDispatcher.getInstance().getLogLevel();
    // add messageID and event type
    loggingDataList.add(new StringBuffer().append("messageID=")
                        .append(messageID).toString());
    // The text comes from the activity event's bundle, so the "event.3000" key must exist there or
    // the placeholder text is logged.
    loggingDataList.add(new StringBuffer().append("event_type=")
                        .append(AdministrativeActivityEvent.getMessageText(messageID)).toString());
    loggingDataList.add(new StringBuffer().append("server_process=")
                        .append(comp.getFullComponentName()).toString());
    loggingDataList.add(new StringBuffer().append("server_version=")
                        .append(comp.getFullVersion()).toString());
    loggingDataList.add(new StringBuffer().append("log_level=")
                        .append(Integer.toString(logLevel)).toString());
    
    return loggingDataList.iterator();
  }
}
