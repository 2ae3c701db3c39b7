/*
 * Interface declaring two getters that return untyped Maps, read-only attributes when exposed as a
 * JMX standard MBean.
 */
package zenvatia.instrumentation.mbeans;

import java.util.Map;

public interface AdministrativeInfoMBean {

	public Map getConnectionsByAdmin();
	
	public Map getListOfAdmins();
}
