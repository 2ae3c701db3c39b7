package zenvatia.util.net;

import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import netscape.ldap.util.DN;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

public class HostNameVerifier {
  /* Whether or not to perform checking. */
  private boolean enabled = false;

  /* Certificate CNs that are accepted without comparing them to the peer's host name or IP address */
  private List trustedPeers = null;

  /**
   * Create a new HostNameVerifier, enabling the host name verification
   * if required by the Configurator.
   * 
   * @param configurator The configurator to check for the verification
   *          property.
   */
  public HostNameVerifier(Configurator configurator) {

    int ssl = configurator.getSSLProperty("cleartrust.net.ssl.use", ConnectionDescriptor.SSL_ANON);
    enabled = configurator.getBooleanProperty(
        "cleartrust.net.ssl.verify_peer_cn", false);

    /* Verification only makes sense if SSL is going to be used. */
    if (ssl < ConnectionDescriptor.SSL_AUTH) {
      enabled = false;
    }

    if (enabled) {
      try {
        trustedPeers = configurator
            .getListProperty("cleartrust.net.ssl.trusted_peers");
      } catch (ConfigurationException ce) {
        // Without a trusted peer list only the host name and IP address are compared.
      }
    }

    if (Debug.isActive()) {
      Debug.println("Trusted peer verification enabled: " + enabled);
      if (enabled) {
        Debug.println("  Peers: " + trustedPeers);
      }
    }

  }

  /**
   * Perform the hostname verification check with the peer of an existing
   * SSL connection.
   * 
   * The common name (CN) field of the client's certificate is compared with
   * the IP address and the host name of the connected peer. If they match,
   * or the CN is one of the trusted peers, the client is accepted else
   * rejected.
   * 
   * For this to work, a prerequisite is that the client certificate CN is the
   * same as the hostname or IP address of the client.
   * 
   * @param aSocket The socket connection to verify
   * @exception SSLPeerUnverifiedException The certificate CN does not match
   *              either host name or ip address of the connecting client
   */
  public void verifyPeer(Socket aSocket) throws SSLPeerUnverifiedException {
    if (!enabled)
      return;
    
    // get the peer's IP address
    InetAddress address = aSocket.getInetAddress();
    String ip = address.getHostAddress();

    // get the peer's certificates
    SSLSession session = ((SSLSocket) aSocket).getSession();
    Certificate[] certs = session.getPeerCertificates();
    if (certs == null) {
      logMessage("Invalid certificate chain of the client: " + ip);
    }

    // get the peer's certificate DN and CN
    X509Certificate cert = (X509Certificate) certs[0];
    String dnString = cert.getSubjectDN().getName();
    String peerHost = null;

    DN dn = new DN(dnString);
    String rdns[] = dn.explodeDN(false);
    for (int i = 0; i < rdns.length; i++) {
      String rdn = rdns[i];
      if (rdn.startsWith("cn=") || rdn.startsWith("CN=")) {
        peerHost = rdn.substring(3);
      }
    }
    if (peerHost == null || peerHost.length() == 0) {
      logMessage("Unable to create DN/retrieve CN from the certificate of the client: "
          + ip);
    }

    // If a specific peer is found, we should trust the cert and
    // accept the connection.
    if (trustedPeers != null && trustedPeers.contains(peerHost)) {
      Debug.println("Client certificate CN matches one of trusted peer entries");
      return;
    }

    // if client name and the remote addr don't match,
    // reject the connection else accept it.
    String host = address.getHostName();
    if (Debug.isActive()) {
      Debug.println("Comparing [" + peerHost + "] with [" + ip + "] and ["
          + host + "]");
    }

    if (peerHost.equals(ip) || peerHost.equalsIgnoreCase(host)) {
      Debug.println("Client certificate CN matches either hostname or IP address");
    } else {
      logMessage("The common name (CN) from the certificate of the client "
          + ip + " does not match its hostname or IP address");
    }
  }

  /**
   * Write a message to the debug output and throw the given error message.
   */
  private void logMessage(String msg) throws SSLPeerUnverifiedException {
    Debug.println(msg);
    throw new SSLPeerUnverifiedException(msg);
  }
}
