package zenvatia.logging;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Root event object for event logging.  Subclasses must provide the
 * data members that will be logged with the event.
 */
public abstract class LogEvent
  extends EventObject
{
  ///
  /// The following constants are added to import log level definitions
  ///
  protected int referenceCount = 0;

  /**
   * Lower numbers are more severe. The dispatcher queues an event only when its level is at or
   * below the dispatcher's level.
   */
  public static final int LOG_LEVEL_ERROR = 10;
  public static final int LOG_LEVEL_DENY = 20;
  public static final int LOG_LEVEL_ALLOW = 30;
  public static final int LOG_LEVEL_INFORMATIONAL = 40;

  /**
   * These are aliases: DOWN equals DENY (20) and WARNING equals ALLOW (30), so they cannot be told
   * apart.
   */
  public final static int LOG_LEVEL_DOWN = LOG_LEVEL_DENY;
  public final static int LOG_LEVEL_WARNING = LOG_LEVEL_ALLOW;

  /**
   * Default log level for events.  Subclasses can change as necessary.
   * Loggers will filter according to their log level.
   */
  protected int logLevel = LogEvent.LOG_LEVEL_INFORMATIONAL;

  //
  // Message ID constants.  These numbers correspond with message
  // groups.  E.g., 3000 indicates a startup message.
  //
  public static final int MESSAGE_ID_STARTUP = 3000;

  protected int messageID;

  /** Parameters. */
  protected Map parameters = new HashMap();

  /**
   * Construct a new event object.
   */
  public LogEvent(Object source)
  {
    super(source);
  }

  public int getLogLevel() {
    return (logLevel);
  }

  /**
   * Replaces the count; the dispatcher sets it to the number of listeners before delivery.
   */
  public synchronized void setReferenceCount(int r)
  {
    referenceCount = r;
  }

  public synchronized void incrementReferenceCount(int r)
  {
    referenceCount += r;
  }

  /**
   * Reaching zero resets the event and, when its source is an EventPool, returns it there. Later
   * decrements only drive the count negative.
   */
  public synchronized int decrementReferenceCount()
  {
    referenceCount--;
    if (referenceCount == 0) {
      // this LogEvent can only come from 1 event pool, even if it has been
      // incremented to allow the appender to retain a reference to
      // this object when backlogging
      reset();
      if (getSource() instanceof EventPool) {
        EventPool parentPool = (EventPool) getSource();
        parentPool.putEvent(this);
      }
    }
    return (referenceCount);
  }

  /**
   * Causes this event to be fire to listeners.
   */
  public void fire()
  {
    LogEventDispatcher.getInstance().fireLogEvent(this);
  }

  /**
   * Causes LogEvent object to be ready for re-use
   */
  public void reset() {
    parameters.clear();
    // -1 marks an event with no message ID.
    messageID = -1;
  }

  /**
   * Returns an iterator over the data of the event.  All of the data
   * returned through this iterator will be logged.
   */
  public abstract Iterator getLoggingData();

  /**
   * Sets the message ID for this event.
   */
  public void setMessageID(int id) {
    messageID = id;
  }

  /**
   * Gets the message ID for this event.
   */
  public int getMessageID() {
    return (messageID);
  }

  /**
   * General purpose method to add a parameter key and value pair.
   */
  public void addParameter(String parameterName, Object parameterValue) {
    parameters.put(parameterName, parameterValue);
  }

  /**
   * Clear all parameters.
   */
  public void clearParameters() {
    parameters.clear();
  }

  /**
   * Make single log entry record String
   *
   * @param key - log key
   * @param obj - reference to log value entry (Object, String[] or Object[])
   *
   * @return String which correspond to log record
   */
  protected String makeLogEntry(String key, Object obj)
  {
    StringBuffer buffer = new StringBuffer(200);

    buffer.append(key);
    buffer.append('=');

    // Object arrays print in parentheses and stop after the seventh element, so ten items give
    // "(a0,a1,a2,a3,a4,a5,a6,...)". Primitive arrays are not Object[] and use toString.
    if (obj instanceof Object[])
    {
      Object[] items = (Object[]) obj;

      buffer.append('(');

      for (int i = 0, n = items.length; i < n; i++)
      {
        buffer.append(items[i] != null ? items[i].toString() : "<null>");

        if (i < n - 1)
        {
          buffer.append(',');
          if (i > 5)
          {
            buffer.append("...");
            break;
          }
        }
      }

      buffer.append(')');
    }
    else if (obj != null)
    {
      buffer.append(obj.toString());
    }
    else
    {
      buffer.append("<null>");
    }

    return (buffer.toString());
  }
}
