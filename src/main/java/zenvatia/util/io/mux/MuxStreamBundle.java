package zenvatia.util.io.mux;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;

import zenvatia.util.debug.Debug;
import zenvatia.util.io.IByteStreamArrayReceiver;
import zenvatia.util.io.StreamBundle;

/**
 * One multiplexed stream carried over a transport shared through its MuxTransportManager.
 */
final class MuxStreamBundle extends StreamBundle implements IByteStreamArrayReceiver {

	private MuxTransportManager myManager;
	private Long streamID = null;
	private boolean useClose = false; 

	
	MuxStreamBundle(MuxTransportManager aManager) {
		
		super();
		
		setInputStream(new MuxInputStream(this));
		setOutputStream(new MuxOutputStream(this));
		
		myManager = aManager;
	}
	public void setStreamID(Long id) {
		streamID = id;
	}
	public Long getStreamID() {
		return streamID;
	}
	/**
	 * Whether removing this stream sends a close message to the remote side.
	 */
	public void setUseClose(boolean useClose)
	{
		this.useClose = useClose ;
	}
	public boolean isUseClose()
	{
		return this.useClose ;
	}
	/**
	 * Initiates close protocol of the stream
	 */
	public void close() throws IOException {
		
		// A SocketException from removal is rethrown while clients remain active. In that case the
		// local streams are left open. Otherwise it is swallowed and the streams are closed
		// internally, twice in that path.
		try
		{
			myManager.removeMuxStreamBundle(this);
		}
		catch (SocketException se)
		{   
        	if (Debug.isActive())
        	{
        		Debug.println("Caught socketException, active client count is "
        				+ myManager.getActiveClientCount());
        	}			
        	
			// Rethrow only while there are active clients
			if ( (myManager.getActiveClientCount() > 0))
				{
				// Resets the stack trace to this point before rethrowing.
				se.fillInStackTrace();
				throw se;				
			}
			else
			{
			/** Mark the input and outputstream as closed, so that a new client could use the mux
			 * connection
			 */
				try {
					this.getInput().internalClose();
					this.getOutput().internalClose();
				}
				catch (IOException ie)
				{
					//Do nothing.
				}
			}
		}
		
		// Close failures are ignored so that both streams get their internal close.
		try {
			this.getInput().internalClose();
			this.getOutput().internalClose();
		}
		catch (IOException ie)
		{
			//Do nothing.
		}

	}
	/**
	 * Passes data for this stream on to the transport manager
	 */
	public void receiveStreamData(byte[] anArray) throws IOException {
		
		myManager.receiveStreamData(this, anArray);
	}	
	public java.util.Map getContext()
	{
		// The context belongs to the transport bundle, not to this stream.
		return myManager.getTransportStreamBundle().getContext();
	}
	// These are all friendly so that only the transport manager 
	// and the streams have access. The interfaces should not be
	// published by the StreamBundle object.
	//
	
	/**
	 * Tells the transport manager that this input stream was closed
	 * @throws IOException
	 */
	void inputStreamClosed() throws IOException {
		// Closing the local input closes the peer's output, and closing the local output closes
		// the peer's input.
		myManager.closeRemoteOutputStream(this);
	}
	/**
	 * Tells the transport manager that this output stream was closed
	 * @throws IOException
	 */
	void outputStreamClosed() throws IOException {
		myManager.closeRemoteInputStream(this);
	}
	/**
	 * Called by transport manager to send stream data to this
	 * terminator's input stream.
	 * @param anArray
	 */
	void sendStreamData(byte[] anArray) {
		getInput().addData(anArray);
	}
	/**
	 * Called by transport manager after a catastrophic failure to alert
	 * this terminator's streams
	 */
	void transportFailure() {
		// Both sides are released: the input gets no further data, and the output sees its
		// receiver as closed.
		closeInputStream();
		closeOutputStream();
	}
	/**
	 * Called by transport manager when cleanup is necessary for this
	 * terminator's input stream.
	 */
	void closeInputStream() {
		getInput().noMoreData();
	}
	/**
	 * Called by transport manager when cleanup is necessary for this
	 * terminator's output stream.
	 */
	void closeOutputStream() {
		getOutput().receiverIsClosed();
	}
	
	private MuxInputStream getInput() {
		return (MuxInputStream)getInputStream();
	} 
	private MuxOutputStream getOutput() {
		return (MuxOutputStream)getOutputStream();
	}
	public String toString() {
		return "[MUXStream id=" + streamID + "]";
	}
}
