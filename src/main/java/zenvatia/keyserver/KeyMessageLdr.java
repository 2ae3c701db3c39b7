/*
 * Handles a leader announcement. A node waiting in the matching election accepts the sender as
 * leader, switches to NORM and monitors only that leader. In every case it then sends its own
 * session keys to the leader it holds.
 */
package zenvatia.keyserver;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

import zenvatia.util.debug.Debug;

public class KeyMessageLdr
    extends KeyMessage {
  public KeyMessageLdr(KeyNodeId dest, KeyNodeId src, ElectionId elid) {
    super(dest, src, elid);
    commandId = KeyServerConstants.ELECT_LDR;
    commandName = KeyServerConstants.ELECT_LDR_NAME;
  }

  protected KeyMessageLdr(byte[] in) throws BadFormatException {
    super(in, KeyServerConstants.ELECT_LDR, KeyServerConstants.ELECT_LDR_NAME);
  }

  public byte[] toByteArray() {
    return super.toByteArray();
  }

  public void execute(AsyncBullyElector elector, Socket socket) {
    if (Debug.isActive())
      Debug.println("KeyMessageAck.execute: received Ldr message from " +
                    this.sourceNode.toString());
    KeyMessageKeys msg = null;
    synchronized (elector) {
      // The announcement is accepted only in WAIT status with an equal election ID; otherwise the
      // keys still go to whatever myLeader already holds.
      if (elector.status == AsyncBullyElector.STAT_WAIT
          && this.electionId.equals(elector.electionId)) {
        elector.myLeader = sourceNode;
        elector.status = AsyncBullyElector.STAT_NORM;
        Iterator i = elector.allKeyServers.iterator();
        while (i.hasNext()) {
          elector.failureDetector.stop( (KeyNodeId) i.next());
        }
        elector.failureDetector.monitor(elector.myLeader);
      }
      // Built inside the elector lock so that leader and election ID are read together; the keys
      // are added after that lock is released.
      msg = new KeyMessageKeys(elector.myLeader, elector.id, elector.electionId);
    }
    synchronized (elector.myKeyServer.sessionKeyLock) {
      msg.addKeys(elector.myKeyServer.getSessionKeys());
    }

    // A failed send is only logged, with no retry.
    try {
      msg.send();
    }
    catch (IOException ioe) {
      if (Debug.isActive()) {
        Debug.println(
            "KeyMessageLdr.execute:failed to send Keys message to:" +
            msg.destinationNode + " because of exception:" +
            ioe.getMessage() + " : " + ioe);
      }

    }

  }

}
