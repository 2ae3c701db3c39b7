package zenvatia.logging;

import java.util.EventListener;

/**
 * Listener interface for log events.
 *
 */
public interface LogEventListener extends EventListener
{
  /**
   * Log event fired.
   *
   * @param event - the log event
   */
  public void logEventOccurred(LogEvent event);
}
