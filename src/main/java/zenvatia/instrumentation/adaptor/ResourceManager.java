/*
 * Keeps one shared registry of remote resources, keyed first by resource type as a decimal string
 * and then by domain. acknowledge registers a type and domain pair the first time it is seen and
 * treats later calls as pings that may change the port. Observers are notified on new
 * registration, on a port change, and for each trap message. getMbeanAttribute reads one attribute
 * from every resource of a type, collecting the results and logging per-resource failures instead
 * of throwing.
 */
package zenvatia.instrumentation.adaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.message.TrapMessage;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.util.debug.Debug;

public class ResourceManager extends Observable {
	/**
	 * Created on first call to getInstance; that method is synchronized so concurrent first
	 * callers get the same instance.
	 */
	private static ResourceManager manager = null;

	private ResourceMessageHandler handler;

	private Map resources = new HashMap();

	private static final String componentName = "Resource Manager";

	private ResourceManager() {}

	public static synchronized ResourceManager getInstance() {
		if(manager == null) {
			manager = new ResourceManager();
		}
		return manager;
	}

	public static String getComponentName() {
		return componentName;
	}

	/**
	 * The type becomes a string key, e.g. type 2 becomes "2"; returns null when no resource of
	 * that type is registered.
	 */
	public Map getResources(int type) {
		return this.resources != null ? (Map) this.resources.get("" +
				type) : null;
	}

	public RegisteredResource getResource(int type, String domain) {
		RegisteredResource resource = null;
		Map resourceMap = getResources(type);

		if(resourceMap != null) {
			resource = (RegisteredResource) resourceMap.get(createLookupKey(
					domain));
		}
		return resource;
	}

	/**
	 * Observable sends nothing unless setChanged is called first; the new resource is passed to
	 * observers as the argument.
	 */
	private void register(RegisteredResource resource) {
		setChanged();

		int type = resource.getType();
		String typeKey = "" + type;
		Map typeMap = getResources(type);
		if(typeMap == null) {
			typeMap = new HashMap();
		}
		typeMap.put(createLookupKey(resource.getDomain()), resource);

		this.resources.put(typeKey, typeMap);

		if(Debug.isActive()) {
			Debug.println("ResourceManager: register -> " + resource.getDomain());
		}
		notifyObservers(resource);

		clearChanged();
	}

	public boolean isRegistered(int type, String domain) {
		return getResource(type, domain) != null;
	}

	/**
	 * The key is the domain unchanged, so a second registration with the same type and domain maps
	 * to the same entry.
	 */
	private String createLookupKey(String domain) {
		return domain;
	}

	/**
	 * Synchronized so the check and the registration happen as one step across registration
	 * threads. Both branches return true.
	 */
	public synchronized boolean acknowledge(String domain, int resourceType,
											int port) {

		boolean isRegistered = false;
		if(!isRegistered(resourceType, domain)) {
			if(Debug.isActive()) {
				Debug.println(Thread.currentThread() + " --> Register new " +
							  " resource: [type=" + resourceType +
							  ", domain: " + domain + "]");
			}

			register(new RegisteredResource(resourceType, domain, port));

			InstrumentationEvent event = InstrumentationEventFactory.getEvent(
					InstrumentationEventIDs.RESOURCE_REG_INFO);
			event.setSubComponent(getComponentName());
			event.setResource(resourceType, domain);
			LogEventDispatcher.getInstance().fireLogEvent(event);
		}
		else {
			if(Debug.isActive()) {
				Debug.println(Thread.currentThread() + " --> Ping message " +
							  "from: [type=" + resourceType +
							  ", domain: " + domain +
							  ", listening on port: " + port + "]");
			}

			RegisteredResource resource = getResource(resourceType, domain);
			// Observers are notified only when the port actually changed; a ping on the same port
			// only logs.
			if(resource.updatePort(port)) {
				// Something has changed
				setChanged();
				notifyObservers(resource);
				clearChanged();
			}

			InstrumentationEvent event = InstrumentationEventFactory.getEvent(
					InstrumentationEventIDs.RESOURCE_PING_DEBUG);
			event.setSubComponent(getComponentName());
			event.setResource(resourceType, domain);
			LogEventDispatcher.getInstance().fireLogEvent(event);
		}

		isRegistered = true;
		return isRegistered;
	}

	/**
	 * Each success adds a ResourceAttributeData; a failure is logged as RESOURCE_UPDATE_ERROR and
	 * skipped, so the list may be shorter than the number of resources, and is empty when the type
	 * is unknown.
	 */
	public synchronized List getMbeanAttribute(int resourceType, String
											   mbeanName,
											   String mbeanAttribute)
			throws InstrumentationException {

		RegisteredResource resource = null;
		List list = new ArrayList();
		Map typeResources = getResources(resourceType);

		if(typeResources != null) {
			for(Iterator i = typeResources.keySet().iterator(); i.hasNext(); ) {
				try {
					resource = (RegisteredResource) typeResources.get((
							String) i.next());
					Object data = resource.getMbeanAttribute(mbeanName,
							mbeanAttribute);
					list.add(data);
				}
				catch (InstrumentationException e) {
					InstrumentationEvent event =
							InstrumentationEventFactory.getEvent(InstrumentationEventIDs.RESOURCE_UPDATE_ERROR);
					event.setDetails(e.getMessage());

					if(resource != null) {
						event.setResource(resourceType, resource.getDomain());
					}

					event.setSubComponent(getComponentName());
					LogEventDispatcher.getInstance().fireLogEvent(event);
					// Cleared so a later failure that occurs before reassignment does not report
					// this domain.
					resource = null;
				}
			}
		}

		return list;
	}

	/**
	 * Trap messages are not stored; they pass straight to observers, and the call returns true.
	 */
	public synchronized boolean sendTrapMessage(TrapMessage trapMessage) {
		setChanged();
		notifyObservers(trapMessage);
		clearChanged();
		return true;
	}
}
