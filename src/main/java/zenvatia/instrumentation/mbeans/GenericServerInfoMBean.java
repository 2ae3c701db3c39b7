/*
 * Interface for server-wide data: uptime as a long, configuration as Properties and request
 * figures as a List, implemented by GenericServerInfo.
 */
package zenvatia.instrumentation.mbeans;

import java.util.List;
import java.util.Properties;

public interface GenericServerInfoMBean {
  public long getSystemUptime();
  
  public Properties getConfigurationInfo();
  
  public List getRequestInfo();

}
