/*
 * Serves the admin server's start time, request counts and configuration to the instrumentation
 * layer. Counts come from the APIServerConnection handle, and the start time is taken from
 * AdministrativeAPIServer when the object is created.
 */
package zenvatia.api.server;

import java.util.Properties;

import zenvatia.instrumentation.mbeans.impl.GenericServerInfo;

/**
 * The AdministrativeServerInfo class for the Administrative API Server extends
 * GenericServerInfo to provide MBeans information regarding the Administrative APIServer.
 * 
 * 
 *
 */
public class AdministrativeServerInfo extends zenvatia.instrumentation.mbeans.impl.GenericServerInfo {

	/**
	 * Captured once at construction, so getStartTime keeps returning this value.
	 */
	private long sysUpTime = AdministrativeAPIServer.sysStartUpTime();
	private APIServerConnection myAPIServerConnection;

	public AdministrativeServerInfo(){
		myAPIServerConnection = APIServerConnection.getHandle(); 
	}

	public long getStartTime(){
		return sysUpTime;
	}

	/**
	 * The server properties are returned only after passing through the inherited
	 * removeSensitiveConfInfo.
	 */
	public Properties getConfigurationInfo(){
		Properties adminProp = AdministrativeAPIServer.getProperties();
		return removeSensitiveConfInfo(adminProp);
	}


	public long getServerRequestsPerSecond(){
		return myAPIServerConnection.getRequestsPerSecond();
	}

	public long getTotalRequests(){
		return myAPIServerConnection.getTotalRequests();
	}

}
