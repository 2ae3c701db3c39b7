package zenvatia.keyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

/**
 * <B>Message classes exchanged by Key Servers running the election algorithm.</B>
 *
 * <P>
 * Message objects are created for received messages by the
 * KeyMessage.fromShortByteArray method.
 *
 * <P>
 * Received messages are executed through the execute() method in the
 * concrete classes.
 *
 */
public abstract class KeyMessage implements Runnable, Serializable {

    // simple lock object for weak synchronization among KeyMessage's.
    protected static final Object LOCK = new Object();

    protected String host = null;
    protected int port = 0;
    protected byte version = 32;
    protected byte commandId;
    protected String commandName;//for logging
    protected KeyNodeId sourceNode;
    protected KeyNodeId destinationNode;
    protected ElectionId electionId = null;//can be null, see comment below

    /***********************************************************/
    /*               static creator methods                    */
    /***********************************************************/

    /**
     *
     * @param in a byte array without the message length info prepended;
     * the first byte is the command id.
     * @return new KeyMessage object of the specifc subclass of KeyMessage
     * @throws BadFormatException if byte array format is bad.
     **/
    public static KeyMessage fromShortByteArray(byte[] in) throws BadFormatException {

        // instantiate a proper object of the proper Message subclass based on the
        // first byte of the byte array.  The first byte is a command id.
        switch(in[0]) {

            case KeyServerConstants.ELECT_HALT:
                return new KeyMessageHalt(in);

            case KeyServerConstants.ELECT_REJ:
                return new KeyMessageRej(in);

            case KeyServerConstants.ELECT_ACK:
                return new KeyMessageAck(in);

            case KeyServerConstants.ELECT_LDR:
                return new KeyMessageLdr(in);

            case KeyServerConstants.ELECT_KEEPALIVE:
                return new KeyMessageKeepalive(in);

            case KeyServerConstants.ELECT_NOT_NORM:
                return new KeyMessageNotNorm(in);

	    case KeyServerConstants.KEYS_GET_KEYS:
                return new KeyMessageGetKeys(in);

	    case KeyServerConstants.KEYS_KEYS:
		return new KeyMessageKeys(in);

            default:
                throw new BadFormatException(
                    "KeyMessage.fromShortByteArray: unknown message type: "
                        + in[0]);

        }
    }

    /***********************************************************/
    /*                   constructors                          */
    /***********************************************************/

    /**
     *
     *
     * <P>
     * Set values of data fields, except for commandId and commandName.
     * see subclass overrides which must set these (see related note for the
     * corresponding getters below).
     * <P>
     * @param dest node sending to
     * @param src source node
     * @param elid election id, may be null.
     */
    protected KeyMessage(KeyNodeId dest, KeyNodeId src, ElectionId elid) {

        sourceNode = src;
        destinationNode = dest;
        host = dest.getHost(); 
        port = dest.getPort();
        electionId = elid;

    }

    /**
     * Creates message from information in the parsable
     * byte array in.
     *
     * @param in byte array format that assumes no length information
     *        prepended.
     * @param cmdId id of the command for this message class
     * @param cmdName a name for logging/debug
     */
    protected KeyMessage(byte[] in, byte cmdId, String cmdName)
        throws BadFormatException {

        // commandId and commandName fields are set per message, since
        // messages of different classes exist at the same time.
        commandId=cmdId;
        commandName=cmdName;

        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        DataInputStream dis = new DataInputStream(bais);
        parseHeader(dis);

    }

    /***********************************************************/
    /*               readMessage and fromByteArray methods     */
    /***********************************************************/

    /**
     * static method that gets a new KeyMessage
     * from the input stream.
     *
     * @param in a DataInputStream that contains a version byte and the
     *        byte array length in front of the encoded message.
     * @returns a KeyMessage with the subclass corresponding to the
     * message type in the DataInputStream.
     * @throws BadFormatException if the bytes parse into fields whose
     * valuse are inappropriate
     */
    public static KeyMessage readMessage(DataInputStream in)
        throws BadFormatException {

	byte tmpVersion=0;
	short length=0;
	byte[] value=null;

	try {
	    //read version byte
	    tmpVersion = in.readByte();

	    if(tmpVersion != 32) {
		throw new BadFormatException(
                    "KeyMessage.readMessage unknown Key Server protocol version "
		    + tmpVersion);
	    }
		
	    //read byte array length
	    length=in.readShort();

	    //create new byte array and read full message from socket input
	    value = new byte[length];
	    in.readFully(value,0,length);
	    
	    if(Debug.isActive()) {
		Debug.println("KeyMessage.readMessage: read "+(length+3)+" total bytes.");
	    }
	}catch(IOException ioe) {
		throw new BadFormatException(
		    "KeyMessage.readMessage: IOException while reading message: "
		    +ioe);
	    }

        return fromShortByteArray(value);
    }

   /**
    * uses readMessage to parse message.
    *
    * @param in a byte array having info partially filled in.
    * @returns new KeyMessage object of the specific subclass of KeyMessage
    * @see KeyMessage#readMessage
    * @throws BadFormatException 
    */
    public static KeyMessage fromLongByteArray(byte[] in) 
			throws BadFormatException {

	ByteArrayInputStream byteArrayInputStream = null;
	DataInputStream dataInputStream = null;

	byteArrayInputStream = new ByteArrayInputStream(in);
	dataInputStream = new DataInputStream(byteArrayInputStream);
	return readMessage(dataInputStream);
    }

    /**
     * Send message, given a Socket, to a KeyServer.
     * The socket is closed after the message is written.
     *
     * <P>
     * This implementation sends a serialized Java Object.
     *
     * @param theSocket a socket to use for sending to the destination node.
     *
     * @see #send(zenvatia.util.net.SocketFactory)
     */
    public void send(Socket theSocket)
	throws IOException {

	if(Debug.isActive()) {
            Debug.println(
                "KeyMessage.send: Sending Message: "+commandName+
                " to "+destinationNode.toString());
        }

	OutputStream out = null;
	DataOutputStream dataOut = null;

	try {
	out = theSocket.getOutputStream();

        //send as serialized object
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        objOut.writeObject(this);
                        
	} finally {
        //close out the connection
        theSocket.close();
	}

    }

    /**
     * Send message, given a SocketFactory, to a host and port
     * as indicated by the destination node in the header of this
     * message.
     *
     * @param socketFactory - socket factor to use in connecting to the
     * receiver.
     *
     * @see #send(java.net.Socket)
     */
    public void send(SocketFactory socketFactory)
	throws IOException {

	//store the given factory in a local variable so that it doesn't 
	//change before send is over.
	SocketFactory sf=socketFactory; 
        Socket theSocket=null;

        OutputStream out = null;
	DataOutputStream dataOut = null;
	
	// Initiate a keyserver socket connection
	int timeout=KeyServer.instance.normalSocketTimeout;

	theSocket = sf.createSocket(host, port, timeout);

	//set SO_TIMEOUT.
	theSocket.setSoTimeout(timeout);

	//set SO_LINGER
	theSocket.setSoLinger(true, (timeout / 1000));

	//finish up delivery logic.
	this.send(theSocket);

    }

    // add header to a byte array from a generated serialized message and
    // return the result.           
    protected byte[] addHeader(byte[] data) throws IOException {

	//byteArrayOut should initialize not to reallocate buffers internally
	ByteArrayOutputStream arrayOut = 
	    new ByteArrayOutputStream(data.length+200);
	DataOutputStream out = new DataOutputStream(arrayOut);
        byte[] src=null;
	byte[] dest=null;
        byte[] body = null;
        byte[] finalAnswerRegis = null; 

	// encode dest and command at begining of message.
	dest = destinationNode.toByteArray();
        out.writeByte(commandId);
	src = sourceNode.toByteArray();

	out.write(dest,0,dest.length);
	out.write(src,0,src.length);
	out.write(data,0,data.length);
	out.flush();
        body = arrayOut.toByteArray(); 

        arrayOut.reset();
	out.writeByte(version);
	out.writeShort(body.length);
	out.write(body,0,body.length);
	out.flush();

        finalAnswerRegis = arrayOut.toByteArray();

	return finalAnswerRegis;

    }

    /**
     * Convert into byte array form.
     */
    protected byte[] toByteArray() {
        byte[] empty = new byte[0];
	try {
	    return addHeader(empty);
	} catch (IOException ioe) {
	    throw new RuntimeException(
                "KeyMessage.toByteArray: unexpected IOException:"+ioe.getMessage());
	}
    }

    /**
     * parses command id, destination and source node fields in byte array;
     * (shared by subclass constructors).
     *
     * <P> 
     * sets destinationNode and sourceNode fields
     *
     * @param in an input stream positioned at the start of the header
     *
     * @return nothing
     *
     * @throws BadFormatException if bytes parse into bad values
     */
    protected void parseHeader(DataInputStream in)
        throws BadFormatException {

        /* Declare local vars */
	byte streamCommandId=0;

        /* Read header from byte array */
	try {

	    streamCommandId = in.readByte();

            if(commandId != streamCommandId) {
		throw new BadFormatException(
                    "KeyMessage.parseHeader: Message type in stream "
		    +streamCommandId
		    +" doesn't match this Message's type: "+commandId);
	    }

	    destinationNode = KeyNodeId.read(in);
	    sourceNode = KeyNodeId.read(in);
	} catch (IOException ioe) {

            //catch io exs and throw BadFormatExceptions
            throw new BadFormatException(
                "KeyMessage.parseHeader: bad data in stream or stream failure");

	}

    }

    /***********************************************************/
    /*                       Getters                           */
    /***********************************************************/

    /**
     * Getters for election related fields.
     */
    public ElectionId getElectionId() {
        return electionId;
    }
    public KeyNodeId getSourceNode() {
        return sourceNode;
    }
    public KeyNodeId getDestinationNode() {
        return destinationNode;
    }

    /**
     * Getters for destination and command information.
     */
    public int getPort() {
        return port;
    }
    public String getHost() {
        return host;
    }
    public byte getCommandId() {
        return commandId;
    }
    public String getCommandName() {
        return commandName;
    }

    /***********************************************************/
    /*               methods for all subclasses                */
    /***********************************************************/

    /* Abstract methods that must be provided. */
    abstract public void execute(AsyncBullyElector elector, Socket socket);

    /**
     * Sends the message using the KeyServer's socketFactory.
     *
     * @throws IOException if KeyServer.tcpSocketFactory is null or the
     * message could not be sent.
     *
     * @see #send(zenvatia.util.net.SocketFactory) other variant of send
     * which allows explicit SocketFactory.
     */
    public void send() throws IOException {
	SocketFactory socketFactory = null;
	synchronized (KeyServer.SOCKET_FACTORY_LOCK) {
	    if (KeyServer.tcpSocketFactory == null) {
		throw new IOException("KeyMessage.send: can't send message. "+
				      "KeyServer.tcpKeySocketFactory is null!");
	    }
	    socketFactory = KeyServer.tcpSocketFactory;
	}
	send(socketFactory);
    }

    /**
     * Sends this message in a thread, logging any failure.
     */
    public void run() {
	try {
	    send();
	} catch (IOException ioe) {
	    if (Debug.isActive())
		{
		    Debug.println("KeyMessage.run:"
				  +"failed to send message of type: "
				  +commandName+" to "+destinationNode
				  +" because of "+ioe.getMessage());
		}
	}

    }

}
