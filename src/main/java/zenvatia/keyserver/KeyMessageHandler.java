/*
 * Serves one key-request connection on its own thread: run reads a length-prefixed request, finds
 * the client entry by its zero-terminated name, and optionally checks the peer address against the
 * entry's DNS name. It then decrypts and validates the request with the current secret, falling
 * back to the previous one. On success it replies with an encrypted packet of session keys and a
 * call-back time, using whichever secret validated the request. A rejected request gets a bare
 * failure status instead. The previousSecret and myEntry fields carry state from readInRequest to
 * sendKeyMessage, and close clears them and releases the socket.
 */
package zenvatia.keyserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.InetNetworkAddress;

/**
 * The fields below are filled by readInRequest and consumed by sendKeyMessage, so the two must run
 * in that order on the same instance; run closes the socket at the end, so an instance serves a
 * single request.
 */
public class KeyMessageHandler
    implements Runnable {
	
  private DataInputStream theInputStream;
  private DataOutputStream theOutputStream;
  private Socket theSocket;
  /**
   * Set when the request validated only against the previous secret, so the reply is encrypted
   * with that same secret; close clears it.
   */
  private boolean previousSecret = false;
  private KeyServer myKeyServer;
  /**
   * Client entry matched by name in readInRequest; sendKeyMessage uses it to encrypt the reply.
   */
  private KeyServerListEntry myEntry = null;
  /**
   * Filled with SESSION_KEY_SIZE bytes taken from the decrypted request starting at offset 9.
   */
  private final byte[] receivedSessionKey = new byte[KeyServerConstants.SESSION_KEY_SIZE];
  /**
   * When true, the peer address must match one of the addresses that the client entry's DNS name
   * resolves to.
   */
  private boolean checkRequestIP;
  
  public KeyMessageHandler(Socket aSocket, boolean theCheckRequestIP, KeyServer aKeyServer) throws
      IOException {

    theSocket = aSocket;
    theInputStream = new DataInputStream(theSocket.getInputStream());
    // Output is buffered, so each reply path flushes explicitly after writing.
    theOutputStream = new DataOutputStream(new BufferedOutputStream(theSocket.
        getOutputStream()));
    myKeyServer = aKeyServer;
    checkRequestIP = theCheckRequestIP;
  }

  /**
   * Formats the peer as address:port for log events, or a fixed marker when there is no socket.
   */
  private String getSocketInfo() {
    if (theSocket == null) {
      return "<no socket>";
    }
    return new StringBuffer().append(theSocket.getInetAddress().getHostAddress()).append(":").append(theSocket.
        getPort()).toString();

  }

  /**
   * One KeyMessage handler carrying out a single KeyMessage transaction.
   */
  public void run() {
    // Stays empty unless instrumentation registers the client, so the finally block removes the
    // empty ID when the request failed early.
    String connectionID = "";
    try {
      // A false result means the peer closed before sending a length; the finally block still
      // closes the socket.
      if (!readInRequest()) {
        return;
      }
      // The client is registered only after a valid request, so probes and rejected requests are
      // not counted.
      if (InstrumentationConfiguration.isInstrumentationEnabled()) {
        connectionID = InetNetworkAddress.createConnectionID(theSocket.getInetAddress(), theSocket.getPort());
        KeyServer.instance.addClient(connectionID);
        KeyServer.instance.addQueueEvent();
      }
      sendKeyMessage();
      KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_SEND_SESSION_KEY_EVENT);
      event.addParameter("client_description", getSocketInfo());
      event.fire();
    }
    catch (final IOException ioe) {
      KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
      event.addParameter("internal_error", ioe);
      event.fire();
    }
    catch (final InvalidKeyRequestException ikre) {
      try {
        KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
        event.addParameter("internal_error", ikre);
        event.fire();
        replyWithFailure();
      }
      catch (IOException ioe2) {
      }
    }
    catch (final InvalidKeyReplyException ikre) {
      try {
        KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
        event.addParameter("internal_error", ikre);
        event.fire();
        replyWithFailure();
      }
      catch (IOException ioe2) {
      }
    }
    finally {
      // Runs on every path, including the early return, so the streams and socket are released in
      // each case.
      close();
      if (InstrumentationConfiguration.isInstrumentationEnabled()) {
        KeyServer.instance.removeClient(connectionID);
      }
    }
  }

  /**
   * Returns true and fills receivedSessionKey when the request is valid, and returns false only
   * when no length could be read; rejected content throws InvalidKeyRequestException, and an
   * IOException after the length is read propagates.
   */
  private boolean readInRequest() throws IOException, InvalidKeyRequestException {
    short size = 0;
    try {
      size = theInputStream.readShort();
    }
    catch (final IOException ioe) {
      if (Debug.isActive()) {
        Debug.println("KeyMessageHandler:readInRequest: received a \"ping\" (portscan).");
      }
      return false;
    }
    if (Debug.isActive()) {
      Debug.println("Received key request");
      Debug.println("Incoming packet has size " + size);
    }
    // readShort is signed, so lengths above 32767 arrive negative and are rejected; the largest
    // accepted request is 32767 bytes.
    if (size < 0) {
      throw new InvalidKeyRequestException(
          "Key request message is improperly formatted.");
    }
    byte[] stringAndEncryptedRequest = new byte[size];

    theInputStream.readFully(stringAndEncryptedRequest, 0, size);
    // Look for the null-terminated client name.
    int nullPosition = 0;
    // Scans for the first zero byte: with a 20-byte request whose zero is at index 5, the name is
    // bytes 0 to 4 and the encrypted part is the 14 bytes from index 6.
    for (; nullPosition < size; nullPosition++) {
      if (stringAndEncryptedRequest[nullPosition] == (byte) 0) {
        break;
      }
    }
    // A request with no terminator is malformed; this includes a zero-length request, where the
    // loop never runs.
    if (nullPosition == size) {
      if (Debug.isActive()) {
        Debug.println("Couldn't read client name from request.");
      }
      throw new InvalidKeyRequestException(
          "Key request message is improperly formatted.");
    }
    String id = null;
    try {
      id = new String(stringAndEncryptedRequest, 0, nullPosition, "US-ASCII");
    }
    catch (UnsupportedEncodingException uee) {
      // US-ASCII should always be present with the JVM, so if it's not present,
      // we have a critical error.
      throw new RuntimeException("Critical failure in the JVM - US-ASCII encoding is not present.");
    }

    myEntry = myKeyServer.getEntryByClientName(id);
    if (myEntry == null) {
      if (Debug.isActive()) {
        Debug.println("Couldn't find client " + id + " in secrets file.");
      }
      throw new InvalidKeyRequestException(
          "Specified client cannot be found.");
    }
    else if (Debug.isActive()) {
      Debug.println("Found client " + id + " in secrets file.");
    }
    //Check to make sure this is a valid source IP address using saved DNS
    if (checkRequestIP) {
      InetAddress theSocketAddress = theSocket.getInetAddress();
      boolean validIP = false;
      try {
        InetAddress[] theClientIPs = null;
        theClientIPs = InetAddress.getAllByName(myEntry.getDNSName());
        for (int i = 0; i < theClientIPs.length; i++) {
          if (theSocketAddress.equals(theClientIPs[i])) {
            validIP = true;
            if (Debug.isActive()) {
              Debug.println("IP address of request matches stored DNS name for client.");
            }
            break;
          }
        }
      }
      catch (final UnknownHostException uhe) {
        if (Debug.isActive()) {
          Debug.println("Cannot resolve hostname " + myEntry.getDNSName() + ".");
        }
        validIP = false;
      }
      if (!validIP) {
        if (Debug.isActive()) {
          Debug.println("Socket IP " + theSocketAddress.getHostAddress() +
                        " is not in the list of IP addresses for the listed client " +
                        myEntry.getDNSName() + ".");
        }
        throw new InvalidKeyRequestException(
            "Invalid IP address for requesting host.");
      }
    }

    // The length size - nullPosition - 1 excludes the name and its terminator, so a terminator in
    // the last byte gives an empty array.
    byte[] encryptedRequest = new byte[size - nullPosition - 1];
    System.arraycopy(stringAndEncryptedRequest,
                     nullPosition + 1,
                     encryptedRequest,
                     0,
                     size - nullPosition - 1);

    // A null or empty result from the current secret is rejected at once, without trying the
    // previous secret.
    byte[] decryptedRequest = myEntry.decryptWithCurrentSecret(encryptedRequest);
    if (Debug.isActive() && decryptedRequest != null) {
      Debug.println("decryptedRequest length: " + decryptedRequest.length);
    }
    if ( (decryptedRequest == null) || (decryptedRequest.length == 0)) {
      if (Debug.isActive()) {
        Debug.println("decrypt failed");
      }
      throw new InvalidKeyRequestException(
          "Request cannot be decryptedWithCurrentSecret");

    }
    else {
      byte[] secretPassword = new byte[KeyServerConstants.SECRET_LENGTH];
      boolean validated = false;
      // The secret sits at offset 42; a decrypted buffer too short to hold it leaves validated
      // false and falls through to the previous secret, as does a mismatch.
      if (decryptedRequest.length >= 42 + KeyServerConstants.SECRET_LENGTH) {
        System.arraycopy(decryptedRequest, 42, secretPassword, 0, KeyServerConstants.SECRET_LENGTH);
        validated = myEntry.checkCurrentSecret(secretPassword);
      }
      if (validated == false) { // try the OLD secret if the NEW one failed
        // Re-decrypts the original ciphertext with the previous secret and replaces the buffer, so
        // byte 8 and the session key below come from whichever decryption validated.
        decryptedRequest = myEntry.decryptWithPreviousSecret(encryptedRequest);
        if (decryptedRequest == null) {
          throw new InvalidKeyRequestException(
              "Request cannot be decryptedWithPreviousSecret");
        }
        else if (decryptedRequest.length < 42 + KeyServerConstants.SECRET_LENGTH) {
          throw new InvalidKeyRequestException(
              "Key request message is improperly formatted.");
        }
        else { //decrypted with the previous secret, not current
          System.arraycopy(decryptedRequest, 42, secretPassword, 0, KeyServerConstants.SECRET_LENGTH);
          validated = myEntry.checkPreviousSecret(secretPassword);
          // The flag is set before the check, but a failed check ends the request with an
          // exception, so the flag only takes effect after successful validation.
          previousSecret = true;
          if (validated == false) {
            throw new InvalidKeyRequestException(
                "Request cannot be decrypted, checkPreviousSecret");
          }
        }
      }
      // Both paths guarantee at least 42 + SECRET_LENGTH bytes here, so index 8 is in range; the
      // value 1 marks a key request.
      if (decryptedRequest[8] != 1) {
        throw new InvalidKeyRequestException("Message is not a key request.");
      }

      System.arraycopy(decryptedRequest, 9, receivedSessionKey, 0, KeyServerConstants.SESSION_KEY_SIZE);
      return true;
    }
  }

  /**
   * Builds the plaintext as 8 random bytes, the byte 0x0f, the key values, filler keys up to
   * MAX_NUM_KEYS, and a 4-byte call-back time in seconds. It then sends a 2-byte length, the
   * status byte NEWK_CD_OK and the ciphertext.
   */
  private void sendKeyMessage() throws IOException, InvalidKeyReplyException {
    // Starts at 1 to count the status byte, which is sent outside the encrypted packet.
    short size = 1;
    ByteArrayOutputStream plainTextStream = new ByteArrayOutputStream();
    DataOutputStream byteDataStream = new DataOutputStream(plainTextStream);
    byte[] padding = new byte[8];
    //First let's write out eight random bytes of padding. Must use the secure random
    //instance or same bytes could be used in different messages, which may permit
    //secrets to be guessed.
    Iterator keyIter = null;
    long timeToNext = 0l;
    int count = 0;
    SecureRandomDepot.getSecureRandom().nextBytes(padding);
    byteDataStream.write(padding, 0, 8);

    List theKeys = null;
    //Spin until session keys are available.
    while ( (theKeys == null) || (theKeys.size() == 0)) {

      synchronized (myKeyServer.sessionKeyLock) {
        theKeys = myKeyServer.getSessionKeys();
      }

    }
    //Seconds until the next key update, rounded up.
    timeToNext = myKeyServer.getTimeToNextUpdate() / 1000l;
    // Adds one second after integer division: 4500 ms gives 4 + 1 = 5 seconds, and an exact 5000
    // ms gives 6.
    timeToNext += 1l;
    //Picked up keys, let's count them.
    keyIter = theKeys.iterator();
    //Then write a 0f for "keys vector present".
    byteDataStream.writeByte(0xf);
    count = 0;
    byte[] tempVal = null;
    // Each key's raw value is written back to back, with no per-key length prefix.
    while (keyIter.hasNext()) {
      count++;
      tempVal = ( (SessionKey) keyIter.next()).getValue();
      if (Debug.isActive()) {
        Debug.println("KeyMessageHandle.sendKeyMessage: sent key of length "+
            tempVal.length + " bytes.");
      }
      byteDataStream.write(tempVal, 0, tempVal.length);

    }
    //Write out null keys if necessary, so the 15 announced keys are always sent
    if (count < KeyServerConstants.MAX_NUM_KEYS) {
      SessionKey nullKey = new SessionKey(new byte[KeyServerConstants.SESSION_KEY_SIZE],
                                          new Date(0l).getTime(),
                                          0l,
                                          myKeyServer.localId);
      byte[] nullVal = nullKey.getValue();
      if (Debug.isActive()) {
        Debug.println("KeyMessageHandle.sendKeyMessage: Sending "+count+" real keys.");
      }
      for (; count < KeyServerConstants.MAX_NUM_KEYS; count++) {
        byteDataStream.write(nullVal, 0, nullVal.length);
      }
    }
    //Tell client when to call back. 
    byteDataStream.writeInt( (int) timeToNext);
    if (Debug.isActive()) {
      Debug.println("KeyMessageHandler: sent call back time of " + timeToNext + " seconds.");
    }

    byte[] plainTextReply = plainTextStream.toByteArray();
    byte[] encryptedPacket = null;
    // Encrypts with the same secret that validated the request.
    if (previousSecret) {
      encryptedPacket = myEntry.encryptWithPreviousSecret(plainTextReply);
    }
    else {
      encryptedPacket = myEntry.encryptWithCurrentSecret(plainTextReply);
    }
    if (encryptedPacket == null) {
      throw new InvalidKeyReplyException("Cannot encrypt reply packet.");
    }
    // The length covers the status byte plus the ciphertext; writeShort keeps only the low 16
    // bits.
    size += encryptedPacket.length;
    theOutputStream.writeShort(size);
    theOutputStream.writeByte(KeyServerConstants.NEWK_CD_OK);
    theOutputStream.write(encryptedPacket, 0, encryptedPacket.length);
    theOutputStream.flush();

    if (Debug.isActive()) {
      Debug.println("Sent key message of size " + (size + 3) + " bytes total");
    }
  }

  /**
   * Uses no secret, so it works even when no client entry was matched.
   */
  private void replyWithFailure() throws IOException {
    //replying with message length 1 and failure status byte
    theOutputStream.writeShort(1);
    theOutputStream.writeByte(KeyServerConstants.NEWK_CD_FAIL);
    theOutputStream.flush();
    if (Debug.isActive()) {
      Debug.println("Sent failure message.");
    }

  }

  //Not currently called.
  private void readInResponse() throws IOException, BadResponseException {
    if (Debug.isActive()) {
      Debug.println("Reading client response.");
    }
    // The length is read and discarded; only the status byte is checked, with zero meaning
    // success.
    theInputStream.readShort();
    byte theStatusByte = theInputStream.readByte();
    if (theStatusByte != 0) {
      if (Debug.isActive()) {
        Debug.println("Client response was not ok");
      }
      throw new BadResponseException();
    }
    if (Debug.isActive()) {
      Debug.println("Client response was ok");
    }
  }

  /**
   * Clears per-request state, then closes input, output and socket in turn, ignoring errors so
   * that each later close still runs.
   */
  private void close() {
    previousSecret = false;
    myEntry = null;
    if (theInputStream != null) {
      try {
        theInputStream.close();
      }
      catch (final IOException ioe) {
        //ignore
      }
    }
    if (theOutputStream != null) {
      try {
        theOutputStream.close();
      }
      catch (final IOException ioe2) {
        //ignore
      }
    }
    if (theSocket != null) {
      try {
        theSocket.close();
      }
      catch (final IOException ioe3) {
        //ignore
      }
    }
  }

  /**
   * Raised for each rejected request; run answers it with the failure status.
   */
  private class InvalidKeyRequestException
      extends Exception {
    public InvalidKeyRequestException() {}

    public InvalidKeyRequestException(String message) {
      super(message);
    }

  }

  /**
   * Raised when the reply cannot be encrypted; run answers it with the failure status.
   */
  private class InvalidKeyReplyException
      extends Exception {
    public InvalidKeyReplyException() {}

    public InvalidKeyReplyException(String message) {
      super(message);
    }

  }

  /**
   * Thrown by readInResponse when the client's status byte is nonzero.
   */
  private class BadResponseException
      extends Exception {
    public BadResponseException() {}

    public BadResponseException(String message) {
      super(message);
    }

  }

}
