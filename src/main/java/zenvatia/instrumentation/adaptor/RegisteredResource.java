/*
 * Represents one remote resource, identified by type and domain, with a JMX connection pool opened
 * on its port. Attribute reads go through that pool: getMbeanAttribute borrows a connection,
 * builds the MBean name from the domain and bean id, reads the attribute and wraps it with the
 * domain and port. Each read that ends in one of its caught failures fires a failure event and
 * throws, and a successful read fires a success event before returning. updatePort swaps the pool
 * when the port changes, so reads after it use the new port.
 */
package zenvatia.instrumentation.adaptor;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;

import zenvatia.instrumentation.InstrumentationException;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.util.debug.Debug;

public class RegisteredResource {
	private int     resourceType;
	private String  domain;
	private int     port;

	private static final String componentName = "Registered Resource";

	private JMXConnectionPool connectionPool;

	public RegisteredResource(int resourceType, String domain, int port) {
		this.resourceType = resourceType;
		this.domain       = domain;
		this.port         = port;
		// The pool is created at construction, so a resource always has a pool bound to its
		// current port.
		this.connectionPool = createConnections(this.port);
	}

	public int getPort() {
		return this.port;
	}

	public String getDomain() {
		return this.domain;
	}

	public int getType() {
		return this.resourceType;
	}

	public boolean isType(int resourceType) {
		return this.resourceType == resourceType;
	}

	public static String getComponentName() {
		return componentName;
	}

	/**
	 * Returns true only when the port differs; then the old pool is shut down before a new one is
	 * built on the new port. For example, with port 9000, updatePort(9001) returns true, and a
	 * second updatePort(9001) returns false and fires no event.
	 */
	protected boolean updatePort(int newPort) {
		boolean isUpdated = false;

		if(newPort != this.port) {
			// Built before the field is reassigned so the message still holds the old port.
			String logMessage = "Switch from port: " + this.port + " to " +
									"new port: " + newPort;

			this.port = newPort;
			this.connectionPool.shutdown();
			this.connectionPool = createConnections(this.port);
			isUpdated   = true;

			if(Debug.isActive()) {
				Debug.println(logMessage);
			}

			InstrumentationEvent event = InstrumentationEventFactory.getEvent(InstrumentationEventIDs.RESOURCE_RESET_INFO);
			event.setSubComponent(getComponentName());
			event.setResource(getType(), getDomain());
			event.setDetails(logMessage);
			LogEventDispatcher.getInstance().fireLogEvent(event);
		}

		return isUpdated;
	}

	private JMXConnectionPool createConnections(int port) {
		return new JMXConnectionPool(port);
	}

	/**
	 * For domain "app" and id "cache" this yields "app:type=MBean,id=cache". Returns null instead
	 * of throwing when the string is not a valid ObjectName, so callers must check for null.
	 */
	private ObjectName getMBeanName(String beanID) {
		ObjectName beanName = null;

		try {
			beanName = new ObjectName(getDomain() + ":type=MBean,id=" +
			                          beanID);
		}
		catch (MalformedObjectNameException e) {
			if(Debug.isActive())
				e.printStackTrace(Debug.getPrintStream());
		}

		return beanName;
	}

	/**
	 * Each caught failure is turned into the same message form; the finally block then releases
	 * the connection, fires an OK or FAIL event, and throws InstrumentationException with that
	 * message. On success the value is returned with this resource's domain and port.
	 */
	public ResourceAttributeData getMbeanAttribute(String beanID,
												   String attribute) throws
			InstrumentationException {
		ResourceAttributeData attributeData = null;

		JMXConnector connection = null;
		Object data = null;
		String error = null;

		try {
			if(Debug.isActive()) {
				Debug.println("Get mbean: " + beanID + "; attribute: " + attribute);
			}

			// A pool status of 3 makes the pool reset before a connection is borrowed.
			if(this.connectionPool.getPoolStatus() == 3) {
				this.connectionPool.reset();
			}

			connection = this.connectionPool.getConnection();

			MBeanServerConnection beanServer =
					connection.getMBeanServerConnection();
			ObjectName beanName = getMBeanName(beanID);
			// A null name is routed through InstanceNotFoundException so it follows the same
			// failure path as a missing bean.
			if(beanName == null) {
				throw new InstanceNotFoundException("Malformed MBean name for id: " +
				                                    beanID);
			}
			data = beanServer.getAttribute(beanName, attribute);

			attributeData = new ResourceAttributeData(getDomain(),
													  getPort(),
													  data);

			if(Debug.isActive()) {
				Debug.println("Data for " + attribute + ": " + data);
			}
		}
		catch (MBeanException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		catch (AttributeNotFoundException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		catch (InstanceNotFoundException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		catch (ReflectionException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		catch (IOException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		catch (InitializationException e) {
			error = "Failed to update data for " + beanID + ":" + attribute +
					"@" + this.domain + "; Reason: " + e.getMessage();

			if(Debug.isActive()) {
				Debug.println(error);
			}
		}
		finally {
			// The connection is non-null only once borrowed, so only a connection actually taken
			// from the pool is released.
			if(connection != null) {
				this.connectionPool.releaseConnection(connection);
			}

			InstrumentationEvent event = null;
			if(error != null) {
				event = InstrumentationEventFactory.getEvent(InstrumentationEventIDs.ATTRIBUTE_FAIL_DEBUG);
				event.setDetails(error);
			}
			else {
				event = InstrumentationEventFactory.getEvent(InstrumentationEventIDs.ATTRIBUTE_OK_DEBUG);
			}

			event.setSubComponent(getComponentName());
			event.setResource(getType(), getDomain());
			event.setMBean(beanID, attribute);
			LogEventDispatcher.getInstance().fireLogEvent(event);

			// The exception is thrown after the event is fired, so the failure is logged before
			// the caller sees it.
			if(error != null) {
				throw new InstrumentationException(error);
			}
		}

		return attributeData;
	}
}
