package zenvatia.authserver.customauth;

/**
 * Signifies that an authenticator for a particular authentication type could
 * not be found.
 */
public class UnknownAuthenticationTypeException extends Exception {
  /**
   * For type "pwd" the message reads: Unknown authentication type "pwd".
   */
  public UnknownAuthenticationTypeException(String authTypeName) {
    super("Unknown authentication type \"" + authTypeName + "\"");
  }
}
