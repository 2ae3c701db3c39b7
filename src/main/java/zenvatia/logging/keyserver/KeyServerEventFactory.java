/*
 * Hands out key server events from one shared pool, so a caller may receive a used instance; each
 * one is reset and given the requested message ID.
 */
package zenvatia.logging.keyserver;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

public class KeyServerEventFactory {

    private static EventPool eventPool = new EventPool() {
        protected LogEvent createEvent() {
            return new KeyServerEvent(this);
        }
    };

    public static KeyServerEvent getEvent(int messageID) {
        // The pool's createEvent builds only KeyServerEvent objects, so this cast holds.
        KeyServerEvent event = (KeyServerEvent)eventPool.getEvent();

        // Reset the pooled log event
        event.reset();

        // Set the log event message ID
        event.setMessageID(messageID);

        return event;
    }

}
