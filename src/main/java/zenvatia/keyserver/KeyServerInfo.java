/*
 * Reports the key server's start time, configuration, request rate and request total by passing
 * each getter through to the static KeyServer.instance.
 */
package zenvatia.keyserver;

import java.util.Properties;

import zenvatia.instrumentation.mbeans.impl.GenericServerInfo;

public class KeyServerInfo extends GenericServerInfo {

	private Properties prop;
	private long sysUpTime;

	public long getStartTime(){
		return KeyServer.instance.sysStartUpTime();
   }

   /**
    * The properties go through the inherited removeSensitiveConfInfo before they are returned.
    */
   public Properties getConfigurationInfo(){
   		Properties keyProp = KeyServer.instance.getProperties();
   		return removeSensitiveConfInfo(keyProp);
   }

   public long getServerRequestsPerSecond(){
   		return KeyServer.instance.getRequestsPerSecond();
   }

   public long getTotalRequests(){
   		return KeyServer.instance.getTotalRequests();
   }
}
