/*
 * Interface with one untyped Map getter and one String getter, both read-only JMX attributes.
 */
package zenvatia.instrumentation.mbeans;

import java.util.Map;

public interface KeyServerDetailsMBean{
  
  public Map getKeysAndTimeToLive();
  
  public String getRunningMode();
}
