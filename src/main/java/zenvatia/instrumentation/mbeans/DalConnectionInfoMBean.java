/*
 * Interface declaring two getters that each return an untyped Map, exposed as read-only JMX
 * attributes.
 */
package zenvatia.instrumentation.mbeans;

import java.util.Map;

public interface DalConnectionInfoMBean {
	
	public Map getActiveConnectionInfo();
	
	public Map getNumOfActiveConnectionsByType();
}
