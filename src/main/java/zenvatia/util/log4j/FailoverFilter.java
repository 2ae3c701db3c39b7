package zenvatia.util.log4j;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

import zenvatia.logging.LogEventDispatcher;

/**
 * A <code>FailoverFilter</code> is a Log4j
 * <code>Filter</code>.  Depending on how it was created, it
 * returns one result from <code>decide()</code> if the
 * <code>LogEventDispatcher</code> is neither in failover state
 * nor backlogged, and the opposite result otherwise.
 */
public class FailoverFilter extends Filter {
    private LogEventDispatcher logEventDispatcher;
    private int failoverRC;
    private int normalRC;
        
    /**
     * Creates a <code>FailoverFilter</code>.  This object will call the <code>LogEventDispatcher</code>
     * for further resolution.
     * @param logEventDispatcher A <code>LogEventDispatcher</code> to call for failover status.
     * @param logEvent A <code>boolean</code>, true will log this event in the event of a
     * failover or a backlog, false will drop the event.
     */
    public FailoverFilter(LogEventDispatcher logEventDispatcher, boolean logEvent) {
        this.logEventDispatcher = logEventDispatcher;
        // With true, events are accepted only during failover or backlog; with false, only in the
        // normal state. ACCEPT also skips any later filters in the chain.
        if (logEvent) {
            failoverRC = Filter.ACCEPT;
            normalRC = Filter.DENY;
        } else {           
            failoverRC = Filter.DENY;
            normalRC = Filter.ACCEPT;
        }
    }
        
    /**
     * This filter implements the <code>decide</code> method as dictated by the Log4j
     * <code>Filter</code> class.  A failover or a backlog yields the failover result.
     * @param event A <code>LoggingEvent</code> to rule on.
     * @return <CODE>Filter.ACCEPT</CODE> or <CODE>Filter.DENY</CODE>
     * based on the state of the <code>LogEventDispatcher</code>.
     */
    public int decide(LoggingEvent event) {
                
        // Failover is checked through a static call, while backlog is checked on this dispatcher
        // instance. Either one selects failoverRC.
        if ( (LogEventDispatcher.failingOver()) ||
             (logEventDispatcher.backLogged()) ) {
            return failoverRC;
        } else {
            return normalRC;
        }
    }

}
