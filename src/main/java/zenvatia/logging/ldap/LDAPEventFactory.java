/*
 * Supplies LDAP server-down events from a static pool whose createEvent builds only that type,
 * which is why the getter's cast holds.
 */
package zenvatia.logging.ldap;

import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

public class LDAPEventFactory {

    private static EventPool serverDownEventPool = new EventPool() {
        protected LogEvent createEvent() {
            return new LDAPServerDownLogEvent(this);
        }
    };

    public static LDAPServerDownLogEvent getServerDownDispatcherEvent() {
        return (LDAPServerDownLogEvent)serverDownEventPool.getEvent();
    }

}
