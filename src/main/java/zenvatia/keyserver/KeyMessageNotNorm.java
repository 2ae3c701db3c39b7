/*
 * Reacts to a NotNorm message. Only a node in NORM status that is leader of the same election as
 * the message starts a new election; every other case is logged and ignored.
 */
package zenvatia.keyserver;

import java.net.Socket;

import zenvatia.util.debug.Debug;

public class KeyMessageNotNorm
    extends KeyMessage {
  public KeyMessageNotNorm(KeyNodeId dest, KeyNodeId src, ElectionId elid) {
    super(dest, src, elid);
    commandId = KeyServerConstants.ELECT_NOT_NORM;
    commandName = KeyServerConstants.ELECT_NOT_NORM_NAME;
  }

  protected KeyMessageNotNorm(byte[] in) throws BadFormatException {
    super(in, KeyServerConstants.ELECT_NOT_NORM, KeyServerConstants.ELECT_NOT_NORM_NAME);
  }

  public byte[] toByteArray() {
    return super.toByteArray();
  }

  public void execute(AsyncBullyElector elector, Socket socket) {
    String msg = "KeyMessageNotNorm.execute: NotNorm from "
        + this.sourceNode.toString() + ": ";
    synchronized (elector) {
      // The checks run in the order status, election ID, leadership, so the logged reason names
      // the first condition that failed.
      if (elector.status != AsyncBullyElector.STAT_NORM) {
        msg += "Ignored because local status is not NORM.";
        if (Debug.isActive())
          Debug.println(msg);
      }
      else if (!electionId.equals(elector.electionId)) {
        msg += "Ignored because message electioId doesn't match local eleciton id";
        if (Debug.isActive())
          Debug.println(msg);
      }
      else if (!elector.isLeader()) {
        msg += "Ignored because i am not leader. ";
        if (Debug.isActive())
          Debug.println(msg);
      }
      else {
        msg += "Starting election in response to NOT_NORM.";
        if (Debug.isActive())
          Debug.println(msg);
        // Runs while the elector lock is held.
        elector.startElection();
      }
    }
  }
}
