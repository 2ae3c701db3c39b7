package zenvatia.logging.auth;

import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.logging.LogEvent;

/**
 * This is the logging event for the Group Authorization Optimization
 */
public class OptimizeGroupAuthEvent extends LogEvent {
  OptimizeGroupAuthEvent(Object source) {
    super(source);
  }

  /**
   * Until setAction is called, these defaults log the disable text with an empty reason.
   */
  boolean optimizationEnabled = false;
  String reasonMessage = "";

  /**
   *  Assigns action when performing the Optimizations
   * @param optimizEnable true if the optimization is being enabled or false if being disabled
   * @param reasonMsg Holds the reason for disabling the Optimization
   */
  public void setAction(boolean optimizEnable, String reasonMsg) {
    optimizationEnabled = optimizEnable;
    // A null reasonMsg is logged as "reason=null".
    reasonMessage = reasonMsg;
  }

  /**
   * Gets the data describing this event for the logging system.
   *
   * @return Data that describes this event to the logging system.
   */
  public Iterator getLoggingData() {
    LinkedList loggingData = new LinkedList();
    if (optimizationEnabled) {
      loggingData.add("event_type=Enable the optimization for group entitlement authorization");
    } else {
      loggingData.add("event_type=Disable the optimization for group entitlement authorization");
    }
    loggingData.add("reason=" + reasonMessage);
    // Each call builds a new list, so iterators from earlier calls stay valid.
    return loggingData.iterator();
  }

  /**
   * @return The log level for the Log event.
   */
  public int getLogLevel() {
    // The level is fixed and does not depend on any message ID.
    return 20;
  }
}
