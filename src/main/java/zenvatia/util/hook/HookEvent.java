/*
 * Base event that holds only a type string, stored without any check and shown by toString.
 */
package zenvatia.util.hook;

public class HookEvent {
	protected String eventType;

	public HookEvent(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}

	public String toString() {
		return "Event type = " + eventType;
	}
}
