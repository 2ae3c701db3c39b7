/*
 * Carries a list of session keys between key servers. The body is a 2-byte count followed by each
 * key's serialized form, and addHeader wraps it in the common header. The byte-array constructor
 * parses the header and body back into the list. execute merges the received keys into the local
 * server while holding the elector lock and then sessionKeyLock.
 */
package zenvatia.keyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.util.debug.Debug;

public class KeyMessageKeys extends KeyMessage {
  protected List sessionKeys = null;
  public KeyMessageKeys(KeyNodeId dest, KeyNodeId src, ElectionId elid) {
    super(dest, src, elid);
    commandId = KeyServerConstants.KEYS_KEYS;
    commandName = KeyServerConstants.KEYS_KEYS_NAME;
    sessionKeys = new ArrayList();
  }

  /**
   * The header is parsed again from a fresh stream so that the stream is positioned at the key
   * count before the count is read.
   */
  protected KeyMessageKeys(byte[] in) throws BadFormatException {
    super(in, KeyServerConstants.KEYS_KEYS, KeyServerConstants.KEYS_KEYS_NAME);
    sessionKeys = new ArrayList();
    short numKeys = 0;
    ByteArrayInputStream bais = new ByteArrayInputStream(in);
    DataInputStream dis = new DataInputStream(bais);
    this.parseHeader(dis);
    try{
      // The count is signed, so a negative value reads no keys; any read or key-format error
      // becomes BadFormatException.
      numKeys = dis.readShort();
      for(int count=0; count<numKeys; count++){
        sessionKeys.add(SessionKey.read(dis));
      }
    }catch(IOException ioe){
      String msg =
          "KeyMessageKeys: error while trying to instantiate KeyMessage from a byte array" +
          ioe.getMessage() + " : " + ioe;
      if (Debug.isActive()) {Debug.println(msg);}
      throw new BadFormatException(msg);
    }catch(SessionKeyFormatException skfe){
      String msg =
          "KeyMessageKeys: error while trying to instantiate KeyMessage from a byte array" +
          skfe.getMessage() + " : " + skfe;
      if (Debug.isActive()) {Debug.println(msg);}
      throw new BadFormatException(msg);
    }
  }

  /**
   * Returns a byte array representation of this KeyMessageKeys object.
   *
   * @return <CODE>byte[]</CODE> object representing this <CODE>KeyMessageKeys</CODE>
   */
  public byte[] toByteArray() {
    byte[] out = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    SessionKey sessionKey = null;
    byte[] sKeyBytes = null;
    Iterator i = sessionKeys.iterator();

    try {
      // The count is written as a short before the keys, matching the order in which the
      // byte-array constructor reads them.
      dos.writeShort((short)sessionKeys.size());
      while(i.hasNext()){
        sessionKey = (SessionKey)i.next();
        sKeyBytes = sessionKey.toByteArray();
        dos.write(sKeyBytes, 0, sKeyBytes.length);
      }
      dos.flush();
      out = baos.toByteArray();
      return addHeader(out);
    }
    catch (IOException ioe) {
      String msg =
          "KeyMessageKeys.toByteArray: unexpected IOEexception: " +
          ioe.getMessage() + " : " + ioe;
      if (Debug.isActive()){
        Debug.println(msg);
      }
      throw new RuntimeException(msg);
    }

  }

  /**
   * Appends to the current list and keeps duplicates; setKeys instead replaces the list with a
   * copy of the argument.
   */
  public void addKeys(List sKeys){
    sessionKeys.addAll(sKeys);
  }

  public void setKeys(List sKeys){
    sessionKeys = new ArrayList(sKeys);
  }

  public void execute(AsyncBullyElector elector, Socket socket) {
    if(Debug.isActive()){
      Debug.println(
          "KeyMessageKeys.execute: received " +
          sessionKeys.size() + " Session Keys from NODE " + this.sourceNode);
    }
    // The elector lock is taken first and sessionKeyLock second, and both are held while mergeKeys
    // runs.
    synchronized (elector) {
      synchronized (elector.myKeyServer.sessionKeyLock) {
        elector.myKeyServer.mergeKeys(sessionKeys);
      }
    }

  }

}
