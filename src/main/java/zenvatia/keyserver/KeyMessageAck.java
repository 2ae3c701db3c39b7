package zenvatia.keyserver;

import java.net.Socket;

import zenvatia.util.debug.Debug;

/**
 * An Election ACK to acknowledge receipt of an election message.
 *
 * <P>
 * Byte format of KeyMessageAck is as follows.  Since there is nothing
 * else that alters the state of the receiving KeyMessage, the message
 * only has the commandId to tell the receiving node what type of
 * election message it is:
 * <p><pre>
 *<i><b>commandId</i></b>  (byte to tells reciving node this is ACK message)
 * </pre>
 *<P>
 */
public class KeyMessageAck extends KeyMessage {

    /**
     * constructor - sets command id and command name.
     *
     * @param dest node sending to
     * @param src source node
     * @param elid election id
     *
     */
    public KeyMessageAck(KeyNodeId dest, KeyNodeId src, ElectionId elid) {

        super(dest, src, elid);
        commandId = KeyServerConstants.ELECT_ACK;
        commandName = KeyServerConstants.ELECT_ACK_NAME;

    }

    //protected constructor so the main entry point is the static
    //fromShortByteArray method in KeyMessage
    protected KeyMessageAck(byte[] in)
        throws BadFormatException {

        super(in, KeyServerConstants.ELECT_ACK, KeyServerConstants.ELECT_ACK_NAME);

    }

    //local implementation that just calls super
    public byte[] toByteArray() {
        return super.toByteArray();
    }

    /**
     * executes the received message.
     */
    public void execute(AsyncBullyElector elector, Socket socket) {

	if(Debug.isActive()) {
	    Debug.println(
		  "KeyMessageAck.execute: received Ack message from "
		+ sourceNode.toString());
	}
	
	KeyMessage msg=null;
	synchronized(elector) { 

	    //check whether this Ack is ignorable
	    if((elector.status != AsyncBullyElector.STAT_ELEC) 
		|| ((!electionId.equals(elector.electionId)))
		|| (!sourceNode.equals(elector.allKeyServers.get(
					       elector.pendingAcks)))) {

                //it is ignorable, so return quietly
                return;
	    }

	}	
    }
}
