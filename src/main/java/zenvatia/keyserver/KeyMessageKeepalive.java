package zenvatia.keyserver;

import java.net.Socket;

import zenvatia.util.debug.Debug;

/**
 * Election message 20. It is answered with NotNorm when the sender outranks the node we are
 * comparing against.
 */
public class KeyMessageKeepalive
    extends KeyMessage {
  public KeyMessageKeepalive(KeyNodeId dest, KeyNodeId src, ElectionId elid) {
    super(dest, src, elid);
    commandId = KeyServerConstants.ELECT_KEEPALIVE;
    commandName = KeyServerConstants.ELECT_KEEPALIVE_NAME;
  }

  protected KeyMessageKeepalive(byte[] in) throws BadFormatException {
    super(in, KeyServerConstants.ELECT_KEEPALIVE, KeyServerConstants.ELECT_KEEPALIVE_NAME);
  }

  public byte[] toByteArray() {
    return super.toByteArray();
  }

  public void execute(AsyncBullyElector elector, Socket socket) {
    if (Debug.isActive())
      Debug.println("KeyMessageKeepalive.execute: received Norm?/KeepAlive from: " +
                    sourceNode.toString());

    // The status is read and acted on under the elector lock, so it cannot change between check
    // and send.
    synchronized (elector) {
      if (elector.status != AsyncBullyElector.STAT_NORM) {
        //Norm? message from client. There can be only one highest ID,
        // so, if i get a Norm?/Keepalive message from a client with a
        // lower ID, that client has an election going and will get an ack
        // from me. If I have an election going and the client has bigger ID,
        // that client will quit an election and i will get an ack from them.
        // So, here, I send NotNorm

        if (sourceNode.compareTo(elector.electionId.getNode()) > 0) {
          // The NotNorm runs on a new thread, so this method does not wait for the send while
          // holding the elector lock.
          new Thread(new KeyMessageNotNorm(sourceNode, elector.id, electionId)).
              start();
        }
      }
      else {
        // In NORM status KeyMessages will have electionIds corresponding to
        // the local electionId. Here, in NORM status, we consider anything
        // from outside the leader node to be a NORM? message from a cold-
        // starting node. If leader node id is bigger than that nodes id, we
        // send another NotNORM.
        if (sourceNode.compareTo(elector.myLeader) > 0) {
          new Thread(new KeyMessageNotNorm(sourceNode, elector.id, electionId)).
              start();
        }
      }
    }
    // Runs for every keepalive, whatever the status, and outside the elector lock.
    elector.failureDetector.keepalive(sourceNode);
  }

}
