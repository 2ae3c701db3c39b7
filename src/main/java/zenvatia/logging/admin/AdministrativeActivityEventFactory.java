package zenvatia.logging.admin;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

/** 
 * This factory provides fast access to LogEvent instances 
 * to avoid the construction of new instances whenever a 
 * new event needs to be handled.
 *
 */
public class AdministrativeActivityEventFactory {

  /** 
   * Gets a pooled key event.
   */
  public static AdministrativeActivityEvent getEvent() {
    // -1 for the connection, operation and message IDs means none were supplied. A negative
    // message ID also makes getLogLevel() return 10.
    return getEvent(-1, -1, -1);
  }

  /** 
   * Gets a pooled key event.
   */
  public static AdministrativeActivityEvent getEvent(int connectionID, int operationID, int messageID) {
    AdministrativeActivityEvent evt = (AdministrativeActivityEvent) eventPool.getEvent();
    // reset() must come first so values from the instance's previous use do not leak. setEventID()
    // must follow it because reset() sets the ID back to -1.
    evt.reset();
    evt.setEventID();
    evt.setConnectionID(connectionID);
    evt.setOperationID(operationID);
    evt.setMessageID(messageID);
    return evt;
  }

  /** 
   * Gets a pooled key event.
   */
  public static AdministrativeActivityEvent getEvent(AdministrativeActivityEvent e) {
    // copy() overwrites everything getEvent() set, including the new event ID, so the result
    // carries e's eventID and messageID.
    AdministrativeActivityEvent evt = getEvent();
    evt.copy(e);
    return evt;
  }

  /** 
   * The pool the events are taken from.
   */
  private static EventPool eventPool = new EventPool() {

    // Called by the pool when it needs a new instance. The pool itself is passed as the event
    // source.
    protected LogEvent createEvent() {
        return new AdministrativeActivityEvent(this);
    }
  };
}
