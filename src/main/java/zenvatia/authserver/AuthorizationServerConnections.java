/*
 * Reports the active TCP connections to JMX as a list of connection ID strings, each built from a
 * socket's remote address and port. It reads them from the TcpServer singleton that the
 * constructor captures.
 */
package zenvatia.authserver;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import zenvatia.instrumentation.mbeans.impl.ServerConnections;
import zenvatia.util.net.InetNetworkAddress;

/** Provides interface to get active connection id's from TcpServer to JMX */
public class AuthorizationServerConnections extends ServerConnections{


  private TcpServer tcpServer;

  public AuthorizationServerConnections() {
      super();
      tcpServer = TcpServer.getTcpServer();
  }

  /** Retrieves connection id's using TcpServer getActiveSockets method*/
  public List updateConnections(){
    List currentConnections = new ArrayList();
    HashSet sockets = tcpServer.getActiveSockets();

    // Iterating while holding the set's own lock stops other threads from changing the set during
    // the loop, provided they lock the same set when they change it.
    synchronized (sockets){
      Iterator i = sockets.iterator();
      while (i.hasNext()){
        Socket socket = (Socket) i.next();
        String newConnection = new String(InetNetworkAddress.createConnectionID(socket.getInetAddress(), socket.getPort()));
        currentConnections.add(newConnection);
      }
    }
	return currentConnections;
  }

}
