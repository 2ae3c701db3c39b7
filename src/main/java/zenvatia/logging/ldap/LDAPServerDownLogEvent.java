/*
 * An LDAP log event whose logged event type reads Server Down.
 */
package zenvatia.logging.ldap;

public class LDAPServerDownLogEvent extends LDAPLogEvent {

    public LDAPServerDownLogEvent(Object source) {
        super(source);
    }

    protected String getEventType() {
        return "Server Down";
    }

}
