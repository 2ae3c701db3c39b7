package zenvatia.logging;

import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.AbstractQueueDispatcher;
import zenvatia.util.debug.Debug;

/**
 * This class fires log events to all the registered listeners.  The
 * dispatcher is implemented as a singleton.
 *
 */
public class LogEventDispatcher
  extends AbstractQueueDispatcher
{
  //
  // Singleton instance of this class.
  //
  private static LogEventDispatcher instance = null;

  //
  // List of listeners.
  //
  protected LinkedList listeners = new LinkedList();

  //
  // Logging level.
  //
  protected int logLevel = 0;

  /** The size of the object queue that will trigger a backlog condition. */
  protected int backlogSize = 0;

  /** The size of the object queue that will reset a backlog condition. */
  protected int backlogRestartSize = 0;

  /**
   * These flags are static, so they are shared by all instances and outlive a reinitialized
   * dispatcher.
   */
  private static boolean failingOver = false;
  private static boolean backLogged = false;


  /**
   * Object constructor (protected).
   *
   * @param logLevel - the log level for the dispatcher/logger
   * @param backlogSize - the size to define a backlog
   * @param backlogRestartSize - the size to reset a backlog condition
   */
  protected LogEventDispatcher(int logLevel, int backlogSize,
      int backlogRestartSize)
  {
    super();

    this.logLevel = logLevel;
    this.backlogSize = backlogSize;
    this.backlogRestartSize = backlogRestartSize;
  }

  /**
   * Initializes the dispatcher with a configurator.
   *
   * @param configurator - configuration source
   * @param prefix - configuration file parameter prefix for logging
   */
  public static void initializeEventDispatcher(Configurator configurator,
    String prefix) throws ConfigurationException {

    int logLevel = configurator.getIntProperty(
       prefix + LoggingParameters.LOG_LEVEL,
       LoggingParameters.DEFAULT_LOG_LEVEL);

    // The host is read only to require it. Any exception here, including a missing backlog size,
    // falls back to the level-only form with backlogging off.
    try {
      // check for remote logging parameters, fail if unavailable
      configurator.getStringProperty(
          prefix + LoggingParameters.LOG_SERVER_HOST);

      int backlogSize = configurator.getIntProperty(
         prefix + LoggingParameters.LOG_BACKLOG_SIZE);
      int backlogRestartSize = configurator.getIntProperty(
         prefix + LoggingParameters.LOG_BACKLOG_RESTART_SIZE);

      if (Debug.isActive()) {
        Debug.println("Backlog Size = " + backlogSize);
        Debug.println("Backlog Restart Size = " + backlogRestartSize);
      }

      // Each call replaces the instance; listeners on the old one are not carried over.
      instance = new LogEventDispatcher(logLevel, backlogSize,
          backlogRestartSize);
    }
    catch (Exception e)
    {
      initializeEventDispatcher(logLevel);
    }
  }

  /**
   * Initializes the dispatcher with an explicit logging level.
   * Backlogging is disabled when using this initialization.
   *
   * @param logLevel - the level to use for the dispatcher/logger
   */
  public static void initializeEventDispatcher(int logLevel)
    throws ConfigurationException {

    // No queue can exceed Integer.MAX_VALUE entries, so backLogged never becomes true.
    instance = new LogEventDispatcher(logLevel, Integer.MAX_VALUE,
        Integer.MAX_VALUE);
  }

  /**
   * Indicates if the event appender is experiencing a backlog.
   * This method only determines the state of the backlog, it does _not_
   * provide the actual event queue size for backloged events.
   *
   * @return true if backlogged, false if not
   */
  public boolean backLogged() {
    // The backlog starts when the queue exceeds backlogSize and ends only when it falls below
    // backlogRestartSize. With 1000 and 200 it switches on at 1001 and off at 199. Calling this
    // method updates the state.
    if (backLogged) {
      if (eventQueue.size() < backlogRestartSize) {
        backLogged = false;
      }
    } else {
      if (eventQueue.size() > backlogSize) {
        backLogged = true;
      }
    }

    return (backLogged);
  }

  /**
   * Indicates if the event dispatcher is in failover mode.  When the
   * failover mode is true logs will only be written to the local disk,
   * instead of a remote socket log.
   */
  public static boolean failingOver() {
    return (failingOver);
  }

  /**
   * Turn on or off the failover mode.
   *
   * @param mode - new failover mode - true to turn on, false to turn off
   */
  public static void setFailingOver(boolean mode) {
    failingOver = mode;
  }

  /**
   * Add log listener. If the listener is already in the list, it
   * will be added again. (this is outside the rules of a hashset).
   */
  public void addLogEventListener(LogEventListener l)
  {
    synchronized (listeners)
    {
      // A listener added twice receives each event twice and decrements it twice.
      listeners.add(l);
    }
  }

  /**
   * Remove log listener. This removes only the first instance of
   * a listener if the listener has registered multiple times.
   */
  public void removeLogEventListener(LogEventListener l)
  {
    synchronized (listeners)
    {
      listeners.remove(l);
    }
  }

  /**
   * Method to clear list of log event listeners
   */
  public void removeAllLogEventListeners()
  {
    synchronized (listeners)
    {
      listeners.clear();
    }
  }

  /**
   * Queues an event to be dispatched.
   */
  public void fireLogEvent(LogEvent event)
  {
    //
    // Check to see if we actually want to log the message.
    //
    if(Debug.isActive())
      Debug.println("LogEventDispatcher: current log level is "+logLevel+
        " event's log level is "+event.getLogLevel());

    // Dispatcher level 20 queues ERROR (10) and DENY (20) and drops ALLOW (30). A dropped event
    // still has its count decremented.
    if (logLevel >= event.getLogLevel())
      queueObject(event);
    else
      event.decrementReferenceCount();
  }

  /**
   * Fires event to all the listeners.
   */
  protected void processQueuedObject(Object object) {
    LogEvent event = (LogEvent)object;

    synchronized (listeners)
    {
      if (Debug.isActive()) {
        Debug.println("There are "+listeners.size()+" registered log listeners");
      }

      // Every listener must call decrementReferenceCount exactly once; the last call recycles the
      // event. The lock stays held during delivery, so adding or removing listeners waits for it.
      event.setReferenceCount(listeners.size());
      if (listeners.isEmpty()) {
        event.setReferenceCount(1);
        event.decrementReferenceCount();
      }
      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
        LogEventListener listener = (LogEventListener)it.next();
        listener.logEventOccurred(event);
      }
    }
  }

  /**
   * Returns the single instance of this class.
   */
  public static LogEventDispatcher getInstance()
  {
    // Callers get an Error, not null, before initialization.
    if (instance != null)
      return (instance);
    else
      throw new Error("Log event dispatcher has not been initialized");
  }

  public int getLogLevel() {
    return logLevel;
  }
}
