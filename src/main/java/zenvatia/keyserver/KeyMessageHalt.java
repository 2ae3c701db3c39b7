package zenvatia.keyserver;

import java.net.Socket;

import zenvatia.util.debug.Debug;

/**
 * An Election message to force other processes to stop 
 * their own elections and enter the waiting state.
 *
 * <P>
 * Since there is nothing
 * else that alters the state of the receiving KeyMessage, the message
 * only has the commandId to tell the receiving node what type of
 * election message it is:
 * <p><pre>
 *<i><b>commandId</i></b>  (byte to tells reciving node this is HALT msg)
 * </pre>
 *<P>
 */
public class KeyMessageHalt extends KeyMessage {

    /**
     * constructor - sets command id and command name.
     *
     * @param dest node sending to
     * @param src source node
     * @param elid election id
     *
     */
    public KeyMessageHalt(KeyNodeId dest, KeyNodeId src, ElectionId elid) {

        super(dest, src, elid);
        commandId = KeyServerConstants.ELECT_HALT;
        commandName = KeyServerConstants.ELECT_HALT_NAME;

    }

    //protected constructor so the main entry point is the static
    //fromShortByteArray method in KeyMessage
    protected KeyMessageHalt(byte[] in)
        throws BadFormatException {

        super(in, KeyServerConstants.ELECT_HALT, KeyServerConstants.ELECT_HALT_NAME);

    }

    //local implementation that just calls super
    public byte[] toByteArray() {
        return super.toByteArray();
    }

    /**
     * executes the received message.
     */
    public void execute(AsyncBullyElector elector, Socket socket) {

	KeyMessage msg=null;

        synchronized(elector) { 

	    //ignore HALT from a node ranked below the current leader
	    //(normal state) or below the election's node (waiting state)
            if(((elector.status == AsyncBullyElector.STAT_NORM)
                    && (sourceNode.compareTo(elector.myLeader) < 0))
		    || ((elector.status == AsyncBullyElector.STAT_WAIT)
			&& (sourceNode.compareTo(elector.electionId.getNode()) < 0))) {

		if(Debug.isActive()) {
		    Debug.println("KeyMessageHalt.execute: ignoring HALT from"
                            + electionId);
		}
		return;
            }

            if(Debug.isActive()) {
		Debug.println("KeyMessageHalt.execute: got HALT from "
		    + electionId + ". halting.");
            }

	    elector.halting(electionId,sourceNode);
	}
	
    }
}
