/*
 * Interface with one untyped Set getter and one untyped List getter, both read-only JMX
 * attributes.
 */
package zenvatia.instrumentation.mbeans;

import java.util.List;
import java.util.Set;

public interface ServerListMBean{
  
  public Set getActiveAuthServers();
  
  public List getActiveKeyServers();
}
