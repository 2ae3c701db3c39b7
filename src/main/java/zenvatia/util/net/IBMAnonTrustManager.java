package zenvatia.util.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for anonymous connections with the ibmjsse provider, where no
 * certificates are exchanged.
 * 
 * checkClientTrusted prints a warning and, like checkServerTrusted, rejects
 * every connection whose auth type is not "UNKNOWN", and an array of length 0
 * is returned by the getAcceptedIssuers method.
 * 
 * This trust manager is ONLY to be used on anonymous or previously validated
 * connections.
 */
public class IBMAnonTrustManager implements X509TrustManager {
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    System.out
        .println("WARNING: checkClientTrusted() should not have been called");
    if (!"UNKNOWN".equals(authType)) {
      throw new CertificateException(
          "IBMAnonTrustManager can not be used for authenticated connections");
    }
    return;
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    if (!authType.equals("UNKNOWN")) {
      throw new CertificateException(
          "IBMAnonTrustManager can not be used for authenticated connections");
    }
    return;
  }

  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }
}
