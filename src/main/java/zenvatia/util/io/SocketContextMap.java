package zenvatia.util.io;

import java.net.Socket;
import java.security.cert.Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import zenvatia.util.debug.Debug;

/**
 * The context of one connection: the client's address and port and, on an SSL socket whose peer
 * sent certificates, CLIENT_CERTIFICATE (javax.security.cert.X509Certificate[]) and
 * CLIENT_PRINCIPAL. Callers may add their own entries; every stream of the connection shares them.
 */
public class SocketContextMap extends Hashtable {

  private final String myClientIP;

  private final int myClientPort;

  public SocketContextMap(Socket aSocket) {
    myClientIP = aSocket.getInetAddress().getHostAddress();
    myClientPort = aSocket.getPort();

    if (aSocket instanceof SSLSocket) {
      SSLSession session = ((SSLSocket) aSocket).getSession();
      try {
        Certificate[] certs = session.getPeerCertificates();
        javax.security.cert.X509Certificate[] chain = new javax.security.cert.X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
          chain[i] = javax.security.cert.X509Certificate.getInstance(certs[i].getEncoded());
        }
        put("CLIENT_CERTIFICATE", chain);
        put("CLIENT_PRINCIPAL", session.getPeerPrincipal());
      } catch (SSLPeerUnverifiedException e) {
        // anonymous or unauthenticated peer: no certificate entries
      } catch (Exception e) {
        if (Debug.isActive()) {
          Debug.println("SocketContextMap: peer certificate not readable: " + e);
        }
      }
    }
  }

  public String getClientIP() {
    return myClientIP;
  }

  public int getClientPort() {
    return myClientPort;
  }

}
