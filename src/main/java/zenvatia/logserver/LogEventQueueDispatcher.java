/*
 * Drains a queue of log4j events by handing each one to the logger of the same name in the given
 * repository, whose appenders write it out; getSize reports the backlog still waiting.
 */
package zenvatia.logserver;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

import zenvatia.util.data.AbstractQueueDispatcher;

public class LogEventQueueDispatcher extends AbstractQueueDispatcher {

    private LoggerRepository hierarchy = null;

    public LogEventQueueDispatcher(LoggerRepository hierarchy) {
        this.hierarchy = hierarchy;
    }

    public int getSize() {
        return(eventQueue.size());
    }

    public void processQueuedObject(Object object) {
        LoggingEvent event = (LoggingEvent)object;
        // getLogger returns the existing logger or creates one, so every name finds a target.
        Logger remoteLogger = hierarchy.getLogger(event.getLoggerName());
        remoteLogger.callAppenders(event);
    }

}
