package zenvatia.dispatcher;

import java.net.InetAddress;
import java.net.UnknownHostException;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherEventFactory;
import zenvatia.logging.dispatch.DispatcherLogEvent;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;

/**
 * This class encapsulates the details of an instance of the Auth.
 * <br>
 * It is used to store the parts of the server needed in order to
 * identify an Auth and to connect to it.
 * <br>
 * An AuthServerDetails contains five important fields: 
 * <br>
 * <br>1) the hostname of the server
 * <br>2) the port on which the server accepts client connections.
 * <br>3) the "export address" of the server, which is the address to use instead of 
 * the hostname.
 * <br>4) the location class of the server.
 * <br>5) the number of times the server has failed to respond to a list ping.
 * <br><br>
 * When a list of servers is requested, the export address is sent if it
 * exists; otherwise the hostname or IP address is sent.
 */
public class AuthServerDetails implements Comparable{
	private String addr;
	private int port;
	private String exportAddr;
	private String locationClass = "_NO_AS_CLASS_";
	private int myFailureCount = 0;
	private int locationClassCap = 32;

	/**
	 * Orders by address bytes, then port, then export address, but only when both sides have one.
	 * Any other type compares equal. In a TreeSet, entries with the same address and port where
	 * one lacks an export address compare equal, so only one is kept.
	 */
	public int compareTo(Object obj) {
		int difference = 0;
		if (!(obj instanceof AuthServerDetails)) {
			return 0;
		}
		AuthServerDetails asd = (AuthServerDetails)obj;
		difference = compareAddr(addr, asd.addr);
		if (difference == 0) {
			// Port numbers in the TCP range are small enough that this subtraction cannot
			// overflow.
			difference = port - asd.port;
		}
		if (difference == 0 && hasExportAddress() && asd.hasExportAddress()) {
			difference = compareAddr(exportAddr, asd.exportAddr);
		}
		return difference;
	}
	
	/**
	 * Compares the platform-default encoded bytes one by one. Java bytes are signed, so bytes
	 * above 0x7F order below ASCII.
	 */
	private int compareAddr(String addr, String asd) {
		byte[] myAddress = addr.getBytes();
		byte[] objAddress = asd.getBytes();
		
		int diff = 0;
		int min = Math.min(myAddress.length, objAddress.length);
		
		for (int i = 0; i < min; i++) {
			diff = myAddress[i] - objAddress[i];
			if (diff != 0) {
				break;
			}
		}
		
		// When one address is a prefix of the other, the result is the next byte of the longer
		// one, negated if it belongs to the other side. Example: "ab" vs "abc" returns -99, the
		// negated value of 'c'.
		if (diff == 0 && 
		    myAddress.length != objAddress.length) {
			if (myAddress.length == min) {
				return 0 - objAddress[min];
			} else {
				return myAddress[min];
			}
		} else {
			
			return diff;
		}
	}
	
	/**
	 * Constructs an AuthServerDetails with the given hostname, port, and 
	 * nonexistant export address.
	 * @param host a hostname or IP address of an Auth.  May not be null.
	 * @param p a port to connect to on that Auth.  May not be 0.
	 */
	AuthServerDetails(String host, int p) {
		this(host, p, null);
	}
	
	/**
	 * Constructs an AuthServerDetails with the given hostname, port, and 
	 * export address.
	 * @param host a hostname or IP address of an Auth.  May not be null.
	 * @param p a port to connect to on that Auth.  May not be 0.
	 * @param ex an export address for the Auth.  May be null.
	 */
	AuthServerDetails(String host, int p, String ex) {
		this(host, p, ex, null);
	}
	
	/**
	 * Constructs an AuthServerDetails with the given hostname, port, export address
     * and location class.
	 * @param host a hostname or IP address of an Auth.  May not be null.
	 * @param p a port to connect to on that Auth.  May not be 0.
	 * @param ex an export address for the Auth.  May be null.
     * @param lc a location class string for the Auth server.  May be null or empty.
	 */
	AuthServerDetails(String host, int p, String ex, String lc) {
		addr = host;
		port = p;
		exportAddr = ex;
        // Assigned without the cap that setLocationClass applies; a null keeps the default class.
        if (lc != null)
            locationClass = lc;
	}
    
    /**
     * Leaves addr and exportAddr null and keeps the default location class.
     */
    AuthServerDetails() {
        
    }
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer().append
            ("AuthServerDetails( Addr = ").append(addr).append(", Port = ").
    		append(port).append(", Exp host = ").append(exportAddr).append
            (", Location Class = ").append(locationClass).append
            (", Failure Cnt = ").append(myFailureCount).append(" )").toString();
	}
	
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object anObject) {
		boolean returnValue = false;
		if ((anObject != null) &&
			 anObject instanceof AuthServerDetails) {
			
			AuthServerDetails detail = (AuthServerDetails) anObject;
			// Address and port must match. The export address is compared only when the argument
			// has one.
			if (detail.addr.equals(addr) &&
				detail.port == port) {
				returnValue = true;
				
				// ensure exportAddr is cool.
				if (detail.hasExportAddress() &&
					!detail.exportAddr.equals(exportAddr)) {

					returnValue = false;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		StringBuffer sb = new StringBuffer(128);
		sb.append(addr);
		sb.append(":");
		sb.append(port);
		// export address left out because equals() ignores it when the argument has none.
		return sb.toString().hashCode();
	}
		
	public int getFailureCount() {
		return myFailureCount;
	}
	
	public synchronized void resetFailureCount() {
		myFailureCount = 0;
	}
	
	public synchronized void incrementFailureCount() {
		myFailureCount++;
	}
	
	/**
	 * Returns the hostname of the server associated with this item
	 * @return a String representing the hostname or IP Address of this AuthServer
	 */
	String getHostName() {
		return addr;
	}
    
    String getName() {
    	try {
            // Resolves via DNS on every call. On failure it logs and returns null, which callers
            // must handle.
            return InetAddress.getByName(addr).getCanonicalHostName();
        } catch (UnknownHostException uhe) {
            DispatcherLogEvent logEvent =
                DispatcherEventFactory.
                    getEvent(DispatcherLogEventIDs.ERROR_EVENT);
            logEvent.addParameter("description", 
                                  "Error looking up remote host for registration");
            logEvent.addParameter("error", uhe);
            
            LogEventDispatcher.getInstance().fireLogEvent(logEvent);
            
            return null;
        }
    }
    
    String getIPAddress() {
    	try {
            // Resolves on every call and returns null after logging if the host is unknown.
            // listRequest skips such servers.
            return InetAddress.getByName(addr).getHostAddress();
        } catch (UnknownHostException uhe) {
            DispatcherLogEvent logEvent =
                DispatcherEventFactory.
                    getEvent(DispatcherLogEventIDs.ERROR_EVENT);
            logEvent.addParameter("description", 
                                  "Error looking up remote host for registration");
            logEvent.addParameter("error", uhe);
            
            LogEventDispatcher.getInstance().fireLogEvent(logEvent);
            
            return null;
        }
    }
	/**
	 * Given a value, sets the host of this AuthServer to that value.
	 * @param host a String representing the hostname or IP Address of this AuthServer
	 */
	void setHost(String host) {
		addr = host;
	}
	

	/**
	 * Gets the port of this AuthServer.
	 * @return an <code> int </code> representing the port of this AuthServer.
	 */
	int getPort() {
		return port;
	} 
	
	/**
	 * Sets the port of this AuthServer to the given value.
	 * @param p the value to set the port to
	 */
	void setPort(int p) {
		port = p;
	}

	
	/**
	 * Returns whether a non-empty export address is set.
	 * @return true if <code> exportAddr </code> is neither null nor empty.
	 */
	boolean hasExportAddress() {
		return ((exportAddr != null) &&
				// an empty string is not an export address
				!exportAddr.equals(""));
	}
	
	/**
	 * If the export address exists, returns it.
	 * @return the String representing the export address of this AuthServer
	 */
	String getExportAddress() {
		return exportAddr;
	}
	
	
	/**
	 * Sets the export address of this AuthServer to the given value.
	 * @param ex  a String representing the export address of this AuthServer
	 */
	void setExportAddress(String ex) {
		exportAddr = ex;
	}
    
    /**
     * Retrieves the location class string associated with this AS.
     * 
     * @return the location class string for this AS.
     */
    String getLocationClass() {
        return locationClass;
    }
    
    /**
     * Sets the location class associated with this AS to what's passed in.
     * Longer values are truncated; null or empty values set "_NO_AS_CLASS_".
     * 
     * @param lc the location class string for this AS
     */
    void setLocationClass(String lc) {
        // Null and empty both fall back to the placeholder class, so the getter returns non-null
        // after this setter.
        if ((lc == null) || (lc.equals(""))) {
            locationClass = "_NO_AS_CLASS_";
        }
        else {
            locationClass = (lc.length() <= locationClassCap) ? lc : lc.substring(0, locationClassCap);
        }
    }
}
