package zenvatia.util.version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.util.debug.Debug;

/**
 * ProtocolVersion is a utility class that contains the current protocol
 * version of each core ClearTrust product for which there will be a remote
 * version, along with the versions that are still accepted.
 */
public class ProtocolVersion{	

	//protocol codes
	public static final int ADMIN_API_PROTOCOL = 0;
	public static final int RUNTIME_API_PROTOCOL = 1;
		
	//admin api protocol values
	public static final int PREHISTORIC = 0;
	/**
	 * These values go on the wire. Admin and runtime share 0 and 5, and ADMIN_60 and RT_60 are
	 * both 10.
	 */
	public static final int ADMIN_FLUSHAWARE_501 = 1;
	public static final int BASE_55 = 5;
	public static final int ADMIN_FLUSHAWARE = 6;
	public static final int ADMIN_60 = 10;

	// runtime api protocol values
	public static final int RT_553 = 7;
	public static final int RT_60 = 10;
	
	//static map to represent the current version	
	private static Map currentVersionMap = new HashMap();
	static{
		// Each current version must equal the last entry of its list, because handshake talks down
		// to it.
		currentVersionMap.put(new Integer(ADMIN_API_PROTOCOL), new Integer(ADMIN_60));
		currentVersionMap.put(new Integer(RUNTIME_API_PROTOCOL), new Integer(RT_60));
	}

	//lists of valid versions, in ascending order
	private static List validAdminAPIVersions = new ArrayList();
	private static List validRuntimeAPIVersions = new ArrayList();

	static{
		validAdminAPIVersions.add(new Integer(PREHISTORIC));
		validAdminAPIVersions.add(new Integer(ADMIN_FLUSHAWARE_501));
		validAdminAPIVersions.add(new Integer(BASE_55));
		validAdminAPIVersions.add(new Integer(ADMIN_FLUSHAWARE));
		validAdminAPIVersions.add(new Integer(ADMIN_60));
		validRuntimeAPIVersions.add(new Integer(PREHISTORIC));
		validRuntimeAPIVersions.add(new Integer(BASE_55));
		validRuntimeAPIVersions.add(new Integer(RT_553));
		validRuntimeAPIVersions.add(new Integer(RT_60));
	}	
	
	/**
	 * Retrieves the current version for the given protocol.
	 */
	public static int get(int protocol){
		Integer version = getInteger(protocol);
		
		return version.intValue();	
	}
	/**
	 * Retrieves the current version for the given protocol in Integer form.
	 */
	public static Integer getInteger(int protocol){
		// An unknown protocol gives 0 instead of failing.
		Integer version = (Integer)currentVersionMap.get(new Integer(protocol));
				
		if(version != null){
			return version;
		}
		
		return new Integer(0);	
	}
	/**
	 * Retrieves the minimal valid version for the given protocol.
	 */
	public static int getMinimum(int protocol){
		Integer version = getMinimumInteger(protocol);
		
		return version.intValue();	
	}
	/**
	 * Retrieves the minimal valid version for the given protocol in 
	 * Integer form.
	 */
	public static Integer getMinimumInteger(int protocol){
		Integer version = null;
		
		//determine the appropriate list to check and retrieve its
		//first (lowest) version
		switch(protocol){
			
			case ADMIN_API_PROTOCOL:
				version = (Integer)validAdminAPIVersions.get(0);
				break;
				
			case RUNTIME_API_PROTOCOL:
				version = (Integer)validRuntimeAPIVersions.get(0);
				break;
				
			default:
				// An unknown protocol reports a minimum of 0.
				version = new Integer(0);
		}
		
		return version;
	}
	/**
	 * Checks if a particular version is supported for the given protocol.
	 */
	public static boolean isValid(int protocol, int version){
		//determine the appropriate list to check versions against
		switch(protocol){
			
			case ADMIN_API_PROTOCOL:
				return validAdminAPIVersions.contains(new Integer(version));
			
			case RUNTIME_API_PROTOCOL:
				return validRuntimeAPIVersions.contains(new Integer(version));
			
			default:
				return false;
		}

	}
	/**
	 * Checks if a particular version is supported for the given protocol
	 * on the client side.
	 */
	public static boolean isValidForClients(int protocol, int version) {
		return isValid(protocol, version);
	}
	/**
	 * Accepts a version from a client and determines which of the
	 * interface versions is to be used in subsequent operation.
	 *
	 * @param protocol		a protocol code as known to this program
	 * @param peerVersion	a version of the protocol used by the client
	 */
	public static int handshake(int protocol, int peerVersion) 
		throws IllegalArgumentException {

		int retVal = 0;
		List  verList;

		// flag is set true if the peerVersion is valid
		boolean isValid = false;

		// Boxed so that contains compares by value through equals.
		Integer peerInt = new Integer(peerVersion);

		// debug statement
		Debug.println(
			"Client requesting v" + peerVersion + " for p" + protocol);

		// determine the appropriate list to check versions against
		switch(protocol){
			case ADMIN_API_PROTOCOL:
				verList = validAdminAPIVersions;
				isValid = validAdminAPIVersions.contains(peerInt);
				break;
	
			case RUNTIME_API_PROTOCOL:
				verList = validRuntimeAPIVersions;
				isValid = validRuntimeAPIVersions.contains(peerInt);
				break;

			default:
				// Unknown protocols are rejected here, before any version check.
				throw new IllegalArgumentException("Protocol not versioned.");
		}

		if (isValid){
			// the client guessed right what we speak
			retVal = peerVersion;
			
			// debug statement
			Debug.println("Handshake succeeded.");
			// An exact match is returned as sent.
			return retVal;

		} else if (peerVersion < getMinimum(protocol)) {
			// does not know us
			throw new IllegalArgumentException("Protocol version not supported");

		} else if (peerVersion > get(protocol)){
			// the client is from the future, OK we'll talk down
			retVal = get(protocol);

		} else {
			// there are a few versions of API talker we can understand.
			// find the highest in our list less than the peerVersion
			for (int i = verList.size()-1; i > 0; i--){
				Integer tempInt = (Integer)verList.get(i);
				int tempVer = tempInt.intValue();
				if (peerVersion > tempVer){
					retVal = tempVer;
					break;
				}
			}
		}
		// debug statement
		Debug.println(
			"Handshake succeeded, returning v" + retVal + ".");
		
		return retVal;
	}

}
