package zenvatia.keyserver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

/**
 * An Election message to request the session keys from another key server.
 *
 * <P>
 * Since there is nothing
 * else that alters the state of the receiving KeyMessage, the message
 * only has the commandId to tell the receiving node what type of
 * election message it is:
 * <p><pre>
 *<i><b>commandId</i></b>  (byte to tells reciving node this is GET_KEYS msg)
 * </pre>
 *<P>
 */
public class KeyMessageGetKeys extends KeyMessage {

    /**
     * constructor - sets command id and command name.
     *
     * @param dest node sending to
     * @param src source node
     * @param elid election id
     *
     */
    public KeyMessageGetKeys(KeyNodeId dest, KeyNodeId src, ElectionId elid) {

        super(dest, src, elid);
        commandId = KeyServerConstants.KEYS_GET_KEYS;
        commandName = KeyServerConstants.KEYS_GET_KEYS_NAME;

    }

    //protected constructor so the main entry point is the static
    //fromShortByteArray method in KeyMessage
    protected KeyMessageGetKeys(byte[] in)
        throws BadFormatException {

        super(in, KeyServerConstants.KEYS_GET_KEYS, KeyServerConstants.KEYS_GET_KEYS_NAME);

    }

    //local implementation that just calls super
    public byte[] toByteArray() {
        return super.toByteArray();
    }

    /**
     * executes the received message by replying with the current
     * session keys on the given socket.
     */
    public void execute(AsyncBullyElector elector, Socket socket) {

	KeyMessageKeys msg=null; //used to send response
	msg = new KeyMessageKeys(sourceNode, destinationNode, electionId);
	synchronized(elector.myKeyServer.sessionKeyLock) {

	    List tmpKeys = elector.myKeyServer.getSessionKeys();
	    
	    if(Debug.isActive())
		{
		   Debug.println("KeyMessageGetKeys.execute:"
                                        + "received GetKeys from "
					 + msg.destinationNode+".  Replying with "+
					 tmpKeys.size()+" keys.\n"); 
		}
	    msg.addKeys(tmpKeys);
	}


	try {

            //reply on the socket the request came in on
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            
            //send as serialized object
	    out.writeObject(msg);
	    // force data to be sent
	    out.flush();

	} catch(IOException ioe) {

	    if(Debug.isActive()) {
		Debug.println("KeyMessageGetKeys.execute:"
			      +"failed to send Keys to"
				+ msg.destinationNode
				+" because of exception:"
				+ioe.getMessage()+" : "+ioe);
	    }
	    KeyServerEvent event = 
	    KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_SEND_KEY_FAILURE_EVENT);
	    event.addParameter("destination",socket.getInetAddress().getHostAddress());
	    event.addParameter("exception",ioe.getMessage());
	    event.fire();
	}
    }

    // Disabled: this message is answered synchronously using the Socket
    // parameter of the execute() method.
    public void send() {
      throw new RuntimeException("KeyMessageGetKeys: is a synchronous message.  " +
          "The send() method is disabled. Please use send(Socket s)  instead.");
    }
   
    // Disabled: this message is answered synchronously using the Socket
    // parameter of the execute() method.
    public void send(SocketFactory sf) {
      throw new RuntimeException("KeyMessageGetKeys: is a synchronous message.  " +
          "The send(SocketFactory sf) method is disabled. Please use send(Socket s)  instead.");
    }
    
}
