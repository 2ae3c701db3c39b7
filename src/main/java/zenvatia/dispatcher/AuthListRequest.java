package zenvatia.dispatcher;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * This class encapsulates the key elements of an Auth-list request
 * received as a DatagramPacket.
 * <br>
 * The request is a colon-separated list of fields, from which the AS
 * signature and the maximum number of list servers requested are taken.
 * The sending host and port of the packet are kept as well.
 */
class AuthListRequest {

    String mySignature;
    int myMaxServers;
    InetAddress mySendingHost;
    int mySendingPort;
    
    /**
     * Constructor taking a DatagramPacket actually received from a client
     * asking for a list of servers that this Dispatcher service contains.
     * Parses out the signature and the number of servers requested.
     * @param aPacket the DatagramPacket to parse into an Auth-list
     *                request.
     */
    AuthListRequest(DatagramPacket aPacket) {
        mySendingHost = aPacket.getAddress();
        mySendingPort = aPacket.getPort();
        String data = null;
        try {
            data = new String(aPacket.getData(), aPacket.getOffset(),
                              aPacket.getLength(), "US-ASCII");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Critical failure in the JVM " +
                                       "- US-ASCII encoding is not present.");
        }
        // StringTokenizer drops empty fields, so two adjacent colons count as one separator and
        // shift every later field's position. Fields are taken by position alone.
        StringTokenizer st = new StringTokenizer(data, ":");
        // Skip the first two fields; the third is the signature.
        st.nextToken();
        st.nextToken();
        mySignature = st.nextToken();
        // Skip the fourth and fifth fields; the sixth is the maximum server count.
        st.nextToken();
        st.nextToken();
        // A packet with fewer than six fields throws NoSuchElementException, and a non-numeric
        // sixth field throws NumberFormatException. Both leave the constructor uncaught.
        myMaxServers = Integer.parseInt(st.nextToken());
    }

    /**
     * Returns a string representing the signature carried
     * in the request.
     * @return the signature field of the request.
     */
	String getSignature() {
	    return mySignature;
	}
	
	/**	
	 * Returns an integer representing the maximum number of servers
	 * that the client requests.
	 * @return the maximum number of list servers being requested
	 */
	int getMaxServers() {
	    return myMaxServers;
	}
    
	/**
	 * Returns the InetAddress of the client requesting an Auth list.
	 * @return the InetAddress of the client requesting an Auth list
	 */
	InetAddress getSendingHost() {
	    return mySendingHost;
	}
	
	/**
	 * Returns the port of the client requesting an Auth list.  This
	 * is the port of the client's DatagramPacket that it used to send
	 * the request.
	 * @return the sending port of the requesting client's DatagramPacket.
	 */
	int getSendingPort() {
	    return mySendingPort;
	}

}
