/*
 * Keeps this authorization server registered with a dispatcher by reconnecting on a fixed interval
 * for as long as the thread runs. Each cycle opens a new socket from the supplied factory and
 * writes four newline-separated key=value lines: host name, listen port, export address and
 * location class. It then reads back one boolean before the socket is closed. IO failures are
 * printed to standard output, and any other failure fires an InternalErrorEvent; in both cases the
 * loop sleeps and tries again.
 */
package zenvatia.authserver;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

/**
 * <code>DispatcherRegistrationThread</code> connects to the dispatcher to let it know this authorization server is "alive".
 *
 */

public class DispatcherRegistrationThread extends Thread {
    /** interval at which this auth server registers with the dispatcher */
    private long retryInterval = 60000l;
    
    /** hostname */
    private String localHostName;
    
    /** dispatcher host */
    protected InetAddress dispatchHost;
    
    /** dispatcher port */
    protected int dispatchPort;
    
    /**
     * port this listens to
     */
    protected int authServerPort;
    
    /** export address */
    protected String exportAddr;
    
    /** location class */
    protected String locationClass;
    
    /** socket factory */
    protected SocketFactory socketFactory;
    
    /**
     *  constructor
     */
    public DispatcherRegistrationThread(
			InetAddress dispatchHost,
			int dispatchPort,
			int authServerPort,
			String exportAddr,
			String locationClass,
			SocketFactory socketFactory,
			long retry
    )
    throws UnknownHostException
    {
        // The thread name "DispatcherReg" identifies this thread in thread dumps.
        super("DispatcherReg");
        this.dispatchHost = dispatchHost;
        this.dispatchPort = dispatchPort;
        this.authServerPort = authServerPort;
        this.exportAddr = exportAddr;
        this.locationClass = locationClass;
        this.socketFactory = socketFactory;
        // The retry value replaces the 60000 ms field default. The local host name is looked up
        // once here, and an UnknownHostException from that lookup fails construction.
        this.retryInterval = retry;
        
        //get the local host name
        this.localHostName = java.net.InetAddress.getLocalHost().getHostName();
    }
    
    /**
     * Periodically opens a socket to the dispatcher and sends it a
     * registration update, waiting retryInterval between attempts.
     */
    public void run() {
    	// The loop has no exit condition, and an InterruptedException during the sleep is ignored,
    	// so the thread keeps registering until the JVM stops.
    	while (true) {
            // A new socket is used for every cycle; nothing is kept open between registrations.
            Socket aSocket = null;
	    	try {
	        	aSocket = socketFactory.createSocket(dispatchHost, dispatchPort);
	
	        	writeDispatcherUpdate(
					aSocket,
					authServerPort,
					exportAddr,
					locationClass
	        	);
				Debug.println("Dispatcher keepalive");
	    	} 
	    	catch (IOException ioe) {
	    	    // Some IOExceptions carry no message, and printing the stack trace instead keeps
	    	    // the log line informative.
	    	    String errorMsg = ioe.getMessage();

	    	    // If the message is null, use the stack trace
	    	    if(errorMsg == null)
	    	    {
	    	        StringWriter stackTrace = new StringWriter();
	    	        ioe.printStackTrace(new PrintWriter(stackTrace));
	    	        errorMsg = stackTrace.toString();
	    	    }
	    	    
	    	    // The interval is shown in whole seconds through integer division: 60000 ms prints
	    	    // 60, and 1500 ms prints 1.
	    	    System.out.println("Error connecting to the dispatcher at: " 
	    		    + dispatchHost + ":" + dispatchPort
	    		    + "\n\t" + errorMsg
	    		    + "\n\tRetry in " + (retryInterval/1000) + " seconds");	    		
	    	} catch(Throwable ex) {
        		// Non-IO failures are reported through the internal error event and standard
        		// error, and the loop still carries on to the next attempt.
        		InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
        		error.setThrowable(ex);
        		error.fire();
            System.err.println("Error sending keepalive to dispatcher at: " + dispatchHost + ":" + dispatchPort + ": " + ex.getLocalizedMessage());
        		if(Debug.isActive()) {
            		ex.printStackTrace();
        		}
	    	} finally {
				// The socket is closed in finally so that both success and failure release it; an
				// error during close is ignored.
				if (aSocket != null) {
					try {
						aSocket.close();
					} catch (IOException ioe) { }
				}
	    	}

			try {
				// This sleep follows every attempt, so successful registrations are also spaced
				// retryInterval milliseconds apart.
				Thread.sleep(retryInterval);
			} catch (InterruptedException e) { } 
    	}
	}   
    
	/**
	 * writeDispatcherUpdate
	 * 
	 * Write information to the dispatcher over the connected socket.
	 * 
	 * 
	 */
	public boolean writeDispatcherUpdate(
				Socket dispatcherSocket,
				int authServerPort,
				String exportAddr,
				String locationClass
			)
			throws IOException
	{
		// The lines are encoded as UTF-8; failing to find that charset is treated as fatal.
		BufferedWriter aWriter = null;
		try {
			aWriter = new BufferedWriter(
	           new OutputStreamWriter(dispatcherSocket.getOutputStream(), 
	               "UTF-8"));
		} catch(UnsupportedEncodingException uee) {
		    throw new RuntimeException("Critical failure in the JVM - UTF-8 encoding is not present.");
		}
		
		// Null exportAddr or locationClass values leave the value after '=' empty. For example,
		// port 8100 with no export address sends "port=8100\nexportAddress=\n".
		aWriter.write("address=" + localHostName);
		aWriter.write((int)'\n');
		aWriter.write("port=" + authServerPort);
		aWriter.write((int)'\n');
		aWriter.write("exportAddress=");
		if (exportAddr != null) {
			aWriter.write(exportAddr);
		}
		aWriter.write((int)'\n');
		aWriter.write("locationClass=");
		if (locationClass != null) {
			aWriter.write(locationClass);
		}
		aWriter.write((int)'\n');
		// The flush must happen before reading; otherwise the lines could stay buffered while this
		// thread blocks waiting for the dispatcher's reply.
		aWriter.flush();

		// DataInputStream.readBoolean reads a single byte, and any nonzero byte means true. If the
		// stream ends first, it throws EOFException, which reaches run's IOException branch.
		InputStream is = dispatcherSocket.getInputStream();
		DataInputStream inputStream = new DataInputStream(is);
	
		// read the boolean (if the auth server is already active)
		boolean alreadyActive = inputStream.readBoolean();
	
		// Closing the socket's input stream closes the socket as well, so the later close in run
		// has no further effect.
		inputStream.close();
	
		return alreadyActive;
	}

}
