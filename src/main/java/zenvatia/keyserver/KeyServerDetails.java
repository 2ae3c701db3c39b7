package zenvatia.keyserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import zenvatia.instrumentation.mbeans.KeyServerDetailsMBean;

public class KeyServerDetails implements KeyServerDetailsMBean{

	private Properties prop;


	/**
	* The current running mode for a COCA key server:
	* MASTER if this server is the elected leader,
	* otherwise SLAVE.
	*/
	public String getRunningMode(){
		String mode = null;
		if(KeyServer.instance.elector.isLeader())
			mode = "MASTER";
		else mode = "SLAVE";
		return mode;
	}

	/**
	* key - The number of session keys that are
	*       currently available to the KeyServer (0 is allowed).
	*
	* value - The time to the next key expiration, divided by 10.
	*/
	public Map getKeysAndTimeToLive(){
		Map keyDetailsMap = new HashMap();
		long ttl = ((KeyServer.instance.getTimeToNextExpiration())/10);
		keyDetailsMap.put(
		KeyServer.instance.getSessionKeys().size() + "",
			ttl + "");
		return keyDetailsMap;
	}
}
