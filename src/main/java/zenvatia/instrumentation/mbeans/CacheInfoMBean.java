/*
 * Interface with one untyped Map getter and one long counter getter, both read-only under JMX.
 */
package zenvatia.instrumentation.mbeans;

import java.util.Map;

public interface CacheInfoMBean {
	
	public Map getCacheInfo();
	
	public long getNumOfFlushCache();
}
