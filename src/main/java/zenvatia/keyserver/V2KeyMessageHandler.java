/*
 * Handles one incoming key-server connection on its own thread. run reads a single KeyMessage
 * object from the socket through an object-input filter and passes it to the message's execute
 * method together with the elector and the socket, then closes the socket. Read failures are
 * reported through MsgUtil messages and a fired KeyServerEvent, and the socket is closed before
 * run returns.
 */
package zenvatia.keyserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;

/**
 * Receives and handles a message over a socket on a separate thread.  This class is only for
 * dealing with keyserver related message receipt.
 */
public class V2KeyMessageHandler implements Runnable {

    protected KeyServer         myKeyServer;
    protected AsyncBullyElector elector;
    protected Socket            socket;


  public V2KeyMessageHandler(Socket s,  KeyServer keyServer, AsyncBullyElector elec) {
    this.socket = s;
    myKeyServer = keyServer;
    elector     = elec;
  }

  public void run() {
     InputStream is = null;
     ObjectInputStream ois = null;
     KeyMessage msg = null;
     SecurantMsg aMsg = null;

     // Receive Message
     try {
      is = socket.getInputStream();
      // The filter must be installed before the first readObject call, since ObjectInputStream
      // refuses a filter change once reading has begun.
      ois = new ObjectInputStream(is);
      // Only the key messages and the objects they carry are read; any other class is refused.
      ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "zenvatia.keyserver.*;java.util.ArrayList;java.lang.Object;!*"));
      // A class rejected by the filter raises InvalidClassException, which is an IOException and
      // so takes the KEY-00007 path; a filtered-in object that is not a KeyMessage raises
      // ClassCastException instead.
      msg = (KeyMessage)ois.readObject();
   } catch (IOException ioe){
          if (Debug.isActive())
            Debug.println("V2KeyMessageHandler.run: exception while receiving Key Message: " +
                          ioe.getMessage() + " : " + ioe);

          aMsg = MsgUtil.createMsg("KEY-00007");
          MsgUtil.printMsg(aMsg);

          KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
          event.addParameter("internal_error", ioe);
          event.fire();

          closeSocket();
          return;
     }
     catch(ClassNotFoundException cnfe){
        if (Debug.isActive())
          Debug.println("V2KeyMessageHandler.run: received an unknown message type."+ cnfe.getMessage() + cnfe);

        aMsg = MsgUtil.createMsg("KEY-00006");
        MsgUtil.printMsg(aMsg);

          KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_UNKNOWN_MESSAGE_TYPE_EVENT);
          // The exception message carries the name of the class that could not be resolved.
          event.addParameter("message_type", cnfe.getMessage());
          event.fire();

         closeSocket();
         return;
     }
     catch(ClassCastException cce){
         closeSocket();
         // The socket is closed first, then the exception is rethrown so this handler's thread
         // ends with it.
         throw cce;
     }

     // Execute Message - Execution of the messages are responsible for handling all return
     // messages.
     msg.execute(elector, socket);

     // execute may write replies on the socket, so it is closed only after execute returns.
     closeSocket();
  }

  private void closeSocket() {
    try {
      socket.close();
    } catch (IOException ioe){
      if (Debug.isActive())
         Debug.println("V2KeyMessageHandler.run: ioe while closing socket is being IGNORED: " +
                       ioe.getMessage() + ioe );
    }
  }
}
