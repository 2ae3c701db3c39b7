/*
 * Declares nine String constants, each equal to its own name, for use as map keys; implementing
 * the interface brings them into scope unqualified.
 */
package zenvatia.authserver;

public interface RequestMapConstants {

  String CLIENT_IP = "CLIENT_IP";
  String CLIENT_PORT = "CLIENT_PORT";
  String CLIENT_VERSION = "CLIENT_VERSION";
  String BROWSER_IP = "BROWSER_IP";
  String CLIENT_CERTIFICATE = "CLIENT_CERTIFICATE";
  String CLIENT_PRINCIPAL = "CLIENT_PRINCIPAL";
  String TOKENS_ENABLED = "TOKENS_ENABLED";
  String USER_PROPERTIES_ENABLED = "USER_PROPERTIES_ENABLED";
  String USER_GROUPS_ENABLED = "USER_GROUPS_ENABLED";
}
