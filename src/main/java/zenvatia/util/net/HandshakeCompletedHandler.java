/*
 * Logs each completed SSL handshake to the "ssl" debug facility: a completion line first, then,
 * only when that facility is active and an event is present, the cipher suite, the socket class
 * and the session details.
 */
package zenvatia.util.net;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import zenvatia.util.debug.Debug;

class HandshakeCompletedHandler implements HandshakeCompletedListener {
  public void handshakeCompleted(HandshakeCompletedEvent e) {

    Debug.println("ssl", "SSLSocketFactory: SSL handshake completed.");

    // The null check runs before any event method is called, so a null event still logs the
    // completion line but no details.
    if ((e != null) && (Debug.isFacilityActive("ssl"))) {
      SSLSocket s;
      SSLSession ses;

      Debug.println("ssl",  "SSL cipher suite: " + e.getCipherSuite());

      s = e.getSocket();
      if (s != null) {
        Debug.println("ssl", "SSL socket: " + s.getClass());
      } else {
        Debug.println("ssl", "SSL socket was null.");
      }
      ses = e.getSession();

      if (ses != null) {
        Debug.println("ssl", "SSL Session info for: " + ses);
        Debug.println("ssl", "\tCipher " + ses.getCipherSuite());
        Debug.println("ssl", "\tCreated: " + ses.getCreationTime());
        Debug.println("ssl", "\tID: " + ses.getId());
        Debug.println("ssl", "\tLast: " + ses.getLastAccessedTime());
        Debug.println("ssl", "\tContext: " + ses.getSessionContext());
      } else {
        Debug.println("ssl", "SSL session was null.");
      }
      // The empty line separates one handshake's block from the next.
      Debug.println("ssl", "");
    }
  }
}
