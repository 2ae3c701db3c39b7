package zenvatia.logging.keyserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import zenvatia.logging.LogEvent;
import zenvatia.logging.dispatch.DispatcherLogEvent;

public class KeyServerEvent extends LogEvent {

    public KeyServerEvent(Object source) {
        super(source);
    }

    /**
     * Get the data for this <code>KeyServerEvent</code> for use by the logging framework.
     */
    public Iterator getLoggingData() {

        // Get a list of strings which includes the parameter lists, etc.  This
        // is the data to be logged
        List loggingData = new LinkedList();

        // Add the message ID to the logging data list
        loggingData.add(new StringBuffer().append("messageID=")
                                                     .append(getMessageID())
                                                     .toString());

        // Add the event description to the logging data list
        loggingData.add(new StringBuffer().append("event_type=")
                                              .append(getEventDescription())
                                              .toString());

        // For each parameter in this LogEvent's parameter list, add a
        // string to the logging data list
        if(parameters.size() > 0) {
            Iterator ni = parameters.entrySet().iterator();
            while(ni.hasNext()) {

                // Get a name-value pair
                Map.Entry nvp = (Map.Entry)ni.next();

                // Create a string representing the name-value pair and
                // add it to the list
                loggingData.add(makeLogEntry((String)nvp.getKey(),
                                                nvp.getValue()));
            }
        }

        appendLoggingData(loggingData);

        // Return a list iterator for the logging data list
        return loggingData.iterator();
    }

    /**
     * Get the log level for logging this <code>LogEvent</code>.  This
     * value depends on the event ID range for this message.
     */
    public int getLogLevel() {
        if(messageID < 1000)
            return LOG_LEVEL_ERROR;
        else if(messageID < 2000)
            return LOG_LEVEL_DOWN;
        else if(messageID < 3000)
            return LOG_LEVEL_WARNING;
        else
            return LOG_LEVEL_INFORMATIONAL;
    }

    protected String getEventDescription() {
        try {
            return DispatcherLogEvent.messageTexts.getString("event_type."
                                                    + Integer.toString(messageID));
        }
        catch(MissingResourceException e) {
            return "<unknown message ID>";
        }
    }

    protected void appendLoggingData(List loggingData) {
        // Does nothing by default, should be overridden to provide additional log data
    }

}
