package zenvatia.api.client;

/**
 *  This class is the runtime exception that gets thrown when you try to connect
 *  while there is already an existing connection to an Entitlements Server.
 */
public class AlreadyConnectedException extends RuntimeException {

  /**
   * toString returns only this text, and no message is passed to super, so getMessage stays null.
   */
  final private static String ERROR_STRING = "Already connected to the Entitlements Server";

  /** 
   * toString method overridden to just send back the String for this Exception. 
   */
  public String toString() {

    return ERROR_STRING;

  }
}
