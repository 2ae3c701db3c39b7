/*
 * Abstract base for a server-wide MBean that derives uptime and request figures from values
 * supplied by subclasses. Subclasses provide the start time, the configuration, and the request
 * counters. removeSensitiveConfInfo gives them a filtered copy of their configuration to return
 * from getConfigurationInfo. That copy is built once and then kept in the filteredProp field.
 */
package zenvatia.instrumentation.mbeans.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import zenvatia.instrumentation.mbeans.GenericServerInfoMBean;
import zenvatia.instrumentation.util.InstrumentationConfiguration;

public abstract class GenericServerInfo implements GenericServerInfoMBean {

  /**
   * Filtered configuration copy, null until the first removeSensitiveConfInfo call and reused
   * after that.
   */
  private Properties filteredProp = null;
  
  public abstract long getStartTime();
  
  public abstract Properties getConfigurationInfo();

  public abstract long getServerRequestsPerSecond();

  public abstract long getTotalRequests();

  public long getSystemUptime() {
    // Elapsed milliseconds are divided by 10 with integer division, so 12,345 ms of uptime reports
    // 1234.
    return (System.currentTimeMillis() - getStartTime()) / 10; // convert to hundredths of a second
  }

  public List getRequestInfo() { 
    List requestInfo = new ArrayList();
    
    // Both values are added as decimal strings, not numbers: total requests first, then requests
    // per second.
    requestInfo.add("" + getTotalRequests());
    requestInfo.add("" + getServerRequestsPerSecond());
    
    return requestInfo;
  }
  
  /**
   * Only the first call filters. Every later call returns that same cached copy, whatever
   * Properties it is passed.
   */
  protected Properties removeSensitiveConfInfo(Properties prop) {
    if (filteredProp == null) {
      // Cloning leaves the caller's Properties intact; only the copy loses the keys listed as
      // sensitive by InstrumentationConfiguration.
      filteredProp = (Properties) prop.clone();
      List keys = InstrumentationConfiguration.getSensitiveConfigParams();
      Iterator it = keys.iterator();
  
      while (it.hasNext()) {
        filteredProp.remove(it.next());
      }
    }
  
    return filteredProp;    
  }
}
