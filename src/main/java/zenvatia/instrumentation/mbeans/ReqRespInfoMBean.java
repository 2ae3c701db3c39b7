/*
 * Interface declaring two getters that each return an untyped List, read-only when exposed through
 * JMX.
 */
package zenvatia.instrumentation.mbeans;

import java.util.List;

public interface ReqRespInfoMBean { 
	
	public List getRequestInfo();
	
	public List getResponseInfo();
}
