package zenvatia.runtime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.net.SocketFactory;

/**
 * Proxy for a "server dispatcher"--a program that serves the list of
 * authentication servers.
 */
class ServerDispatcherProxy implements IServerListProvider {
    
    ServerDispatcherProxy( ConnectionDescriptor descriptor,
                           int timeout) 
        throws ServerListException
    {
        super();
        connDescriptor = descriptor;
        try {
            // The factory is built once from the dispatcher descriptor; each request opens a new
            // socket with it.
            mySocketFactory = SocketFactory.createFromDescriptor( descriptor);
        } catch (IOException ioe) {
            throw new ServerListException( ioe);
        }
	authTimeout = timeout;
    }
    
    /**
     * Request the list of currently available server descriptors
     * from the dispatcher.
     * 
     * @param startIndex must be 0
     * @return zero or more ServerDescriptors, 
     *       or null if startIndex is not 0
     */
    public synchronized List getServerList( int startIndex) throws ServerListException {
	// Only a start index of 0 is served; null tells the caller there are no more entries.
	if (startIndex != 0) {
	    return null;  // just return no more
	}
        List result = null;
	try {
	    connect();
	    sendListRequest();
	    String locData = readResponse();
	    result = parseResponse( locData);
    } catch (IOException ioe) {
	    throw new ServerListException( "problem communicating with " + this, ioe);
	} finally {
	    // The connection is closed after every request, whether it succeeded or failed.
	    close();
	}
        return result;
    }

    /**
     * A request is two lines: this command, then the maximum number of servers wanted.
     */
    private static final String LIST_REQUEST = "LRC";
    
    private static final String SEPARATOR = ";";
    /**
     * Maximum number of servers requested.
     */
    private static final String MAX_AUTH_SERVERS = "999";
    
    /**
     * @return a nice string describing this location dispatcher
     */
    public String toString() {
        return new StringBuffer()
            .append( "ServerDispatcher@")
            .append( connDescriptor)
            .toString();
    }	

    /**
     * Connect to the dispatcher.
     *
     * @throws ServerListException if connection could not be made
     */
    private void connect() throws ServerListException {
        try {
            mySocket = mySocketFactory.createSocket( 
                connDescriptor.getHost(), 
                connDescriptor.getPort(),
                connDescriptor.getTimeout());

            // Set read timeout, in milliseconds.
            mySocket.setSoTimeout( Math.max( 0, connDescriptor.getTimeout()));

            // Both directions use UTF-8 so host names and class names cross the socket unchanged.
            myInput = new BufferedReader( new InputStreamReader(mySocket.getInputStream(),"UTF-8"));

            myOutput = new BufferedWriter( new OutputStreamWriter( mySocket.getOutputStream(),"UTF-8"));

        } catch (UnsupportedEncodingException uee) {
            // Whatever was already opened is released before the exception leaves.
            close();
            // Every Java platform is required to support UTF-8, so this branch signals a broken
            // runtime.
            throw new RuntimeException("Critical failure in the JVM - UTF-8 encoding is not present.");
        } catch (IOException ioe) {
            close();
            throw new ServerListException( "cannot connect to " + this, ioe);
        }
    }
    
    /**
     * Close the connection with the dispatcher.
     */
    private void close() {
        if (myInput != null) {
            try { myInput.close(); } catch (IOException ioe) { }
        }
        if (myOutput != null) {
            try { myOutput.close(); } catch (IOException ioe) { }
        }
        if (mySocket != null) {
            try { mySocket.close(); } catch (IOException ioe) { }
        }
        
        // Clearing the fields makes a second close harmless and makes the next connect start
        // fresh.
        myInput = null;
        myOutput = null;
        mySocket = null;
    }
    
    /**
     * Construct and send a list request (LRC).
     * 
     * @throws IOException
     */
    private void sendListRequest() throws IOException {
        myOutput.write( LIST_REQUEST);
        myOutput.write("\n");
        
        myOutput.write( MAX_AUTH_SERVERS);
        myOutput.write("\n");
        // Without the flush, the request stays in the buffer and the dispatcher never answers.
        myOutput.flush();
    }
    
    /**
     * Read whatever the server sends as a LRC response: a line count
     * followed by that many lines.
     * 
     * @throws IOException
     * @return response as string, which includes a sequence of host:port:class 
     *         entries separated by semicolons
     */
    private String readResponse() throws IOException {
        StringBuffer response = new StringBuffer(256);
        String line = myInput.readLine();
        int count = 0;
        try {
            // A missing first line (readLine returns null) or a non-numeric one leaves count at 0,
            // giving an empty response and so an empty list.
            count = Integer.parseInt( line);
        } catch (NumberFormatException nfe) {
        }
        for( int i=0; i<count; i++) {
            line = myInput.readLine();
            // Lines are joined with ";", so "h1:1:A" and "h2:2:B" become "h1:1:A;h2:2:B".
            response.append( line);
            if (i < count-1) {
                response.append( SEPARATOR);
            }
        }
        return response.toString();
    }
    
    /**
     * Parse the list of lines from the server as authentication server info.
     * Each line is (showing type of each field):
     *     host:port:locationclass
     * (String:int:String)
     * Host names are resolved to addresses where possible; an unparsable
     * port becomes 0.  Each entry becomes a dynamic ServerDescriptor that
     * shares the dispatcher's SSL settings.
     */
    private List parseResponse( String response) {
        List list = new ArrayList();
        // StringTokenizer skips empty tokens, so consecutive separators produce no entry.
        StringTokenizer tokenizer = new StringTokenizer( response, SEPARATOR);
	int line = 0;
        while (tokenizer.hasMoreTokens()) {
            String hostPortClass = tokenizer.nextToken();
            line++;

	    // The host is everything before the first colon and the class everything after the last;
	    // "h:80:A" gives host h, port 80 and class A.
	    int colon1 = hostPortClass.indexOf(":");
	    int colon2 = hostPortClass.lastIndexOf(":");
	    if (colon1 < 0 || colon1 == colon2) {
		continue;
	    }

	    String hostname = hostPortClass.substring( 0, colon1);
	    try {
		// A resolvable name is replaced by its numeric address; an unresolvable one is kept as
		// written.
		String host = InetAddress.getByName(hostname).getHostAddress();
		hostname = host;
	    } catch (UnknownHostException ignore) {}
	    int port = 0;
	    try {
		// An unparsable port leaves 0.
		port = Integer.parseInt( hostPortClass.substring( colon1+1, colon2));
	    } catch (NumberFormatException nfe) {}
	    String locationClass = hostPortClass.substring( colon2+1).trim();

            // The SSL settings are copied from the dispatcher's descriptor, while the timeout is
            // the one given to this proxy for authentication servers.
            ServerDescriptor aserver = new ServerDescriptor( 
                hostname, port, connDescriptor.getSSLMode(),
                connDescriptor.getCAKeyStore(), connDescriptor.getKeyStore(),
                connDescriptor.getPrivateKeyAlias(),
                connDescriptor.getPrivateKeyPass(),
                locationClass, authTimeout);

	    aserver.setDynamic( true);
            list.add( aserver);
        }

        return list;
    }
    
    // descriptor holding address info for the dispatcher
    private final ConnectionDescriptor connDescriptor;
    
    // factory for creating sockets
    private final SocketFactory mySocketFactory;
    
    // socket used to connect to the dispatcher
    private Socket mySocket;
    
    // where to read data from the dispatcher
    private BufferedReader myInput = null;
    
    // where to write data to the dispatcher
    private BufferedWriter myOutput = null;

    // timeout given to each server descriptor created from the listing
    private int authTimeout;
}
