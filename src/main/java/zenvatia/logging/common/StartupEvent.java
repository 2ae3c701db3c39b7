package zenvatia.logging.common;

import zenvatia.logging.LogEvent;

/**
 * StartupEvent is an abstract LogEvent that serves as a
 * superclass for concrete implementations that log a STARTUP
 * event.
 *
 */
public abstract class StartupEvent extends LogEvent
{
   public StartupEvent (Object source)
   {
      super(source);
   }
   
   public int getLogLevel()
   {
      // Fixed at LOG_LEVEL_ERROR for every startup event, whatever its message ID.
      return LOG_LEVEL_ERROR;
   }
}
