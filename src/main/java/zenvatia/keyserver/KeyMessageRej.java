/*
 * Records a rejection message from another key server as a log event naming the sender, then
 * checks the election state while holding the elector lock.
 */
package zenvatia.keyserver;

import java.net.Socket;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;

/**
 * Uses the common header with no body; toByteArray returns only what the superclass produces.
 */
public class KeyMessageRej extends KeyMessage {
  public KeyMessageRej(KeyNodeId dest, KeyNodeId src, ElectionId elid) {
    super(dest, src, elid);
    commandId = KeyServerConstants.ELECT_REJ;
    commandName = KeyServerConstants.ELECT_REJ_NAME;
  }

  protected KeyMessageRej(byte[] in) throws BadFormatException {
    super(in, KeyServerConstants.ELECT_REJ, KeyServerConstants.ELECT_REJ_NAME);
  }

  public byte[] toByteArray() {
    return super.toByteArray();
  }

  public void execute(AsyncBullyElector elector, Socket socket) {
    if (Debug.isActive())
      Debug.println("KeyMessageRej.execute: received Rej message from " +
                    sourceNode.toString());
    // The event is fired for every Rej message, before the elector's status is looked at.
    KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_MESSAGE_REJECTED_EVENT);
    event.addParameter("source", sourceNode.toString());
    event.fire();
    synchronized(elector){
      if(elector.status == AsyncBullyElector.STAT_ELEC&&
         this.sourceNode.equals(elector.allKeyServers.get(elector.pendingAcks))){
      }
    }
  }

}
