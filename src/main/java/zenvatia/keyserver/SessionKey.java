package zenvatia.keyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import zenvatia.util.debug.Debug;

/**
 *The data object representing session keys used for intra-system secure communication.
 */
public class SessionKey implements Comparable, Serializable {

  protected final KeyNodeId creationNode;
  /**
   * The time of creation (an "absolute" time).
   */
  protected final long creationTime;

  protected final byte encryptionType = 100;

  /**
   * The key itself (as a byte array).
   */
  protected final byte[] keyValue;

  /**
   * The "absolute" time of expiration of the key.
   */
  protected long expirationTime;


public SessionKey(byte[] keyValue, long creationTime, long expirationTime, KeyNodeId creationNode) {
    byte[] t_keyValue = null;
    if (keyValue.length != KeyServerConstants.SESSION_KEY_SIZE) {
      if (Debug.isActive()) Debug.println("SessionKey(): wrong key length " + keyValue.length +
                                          " expected " +  KeyServerConstants.SESSION_KEY_SIZE);
      throw new IllegalArgumentException("SessionKey(): wrong key length " + keyValue.length +
                                    " expected " +  KeyServerConstants.SESSION_KEY_SIZE);
    }
    t_keyValue = new byte[keyValue.length];
    System.arraycopy(keyValue,0,t_keyValue,0,keyValue.length);
    // the last byte of the key holds the encryption type
    t_keyValue[32] = this.encryptionType;
    this.keyValue = t_keyValue;
    this.creationTime = (creationTime / 1000) * 1000;
    this.expirationTime = ((new Date().getTime() + expirationTime) / 1000) * 1000;
    this.creationNode = creationNode;
  }

  /**
   * Create a new session key with an absolute creation time of now, and an expiration time of
   * expirationTime from now (a relative time).
   */
  public SessionKey(byte[] keyValue, long expirationTime, KeyNodeId creationNode) {
    this(keyValue, new Date().getTime(), expirationTime, creationNode);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    long relExpTime = expirationTime - new Date().getTime();
    out.defaultWriteObject();
    out.writeLong(relExpTime);
    out.flush();
  }

  private void readObject(ObjectInputStream in)
     throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    long relExpTime = in.readLong();
    relExpTime += new Date().getTime(); 
    expirationTime = (relExpTime / 1000) * 1000;
  }

  /**
   * Returns the key value as a byte array.
   */
  public byte[] getValue() {
    return keyValue;
  }

  /**
   * Returns the encryption type for this key.
   */
  public byte getEncryptionType() {
    return encryptionType;
  }

  /**
   * Returns the "absolute" time of expiration for this key.
   */
  public long getExpirationTime() {
    return expirationTime;
  }

  /**
   * Returns the node that generated this key.
   */
  public KeyNodeId getCreationNode() {
    return creationNode;
  }

  /**
   * Returns the "absolute" time when this key was created.
   */
  public long getCreationTime() {
    return creationTime;
  }

  /**
   * Return a serialized byte array representation of this class for transport through the
   * network.
   */
  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream(39);
    DataOutputStream dataStream = new DataOutputStream(out);

    byte[] creationNodeBytes = this.creationNode.toByteArray();

    try {
      dataStream.writeShort(KeyServerConstants.SESSION_KEY_SIZE);
      dataStream.write(keyValue, 0, keyValue.length);
      dataStream.writeByte(encryptionType);

      dataStream.writeInt((int)((this.expirationTime - (new Date()).getTime()) / 1000));
      dataStream.writeInt((int)(creationTime/1000));

      // write out the creatorNodeId into the stream
      dataStream.write(creationNodeBytes, 0, creationNodeBytes.length);
      dataStream.flush();

    } catch (IOException ioe) {
      String msg = "SessionKey.toArray(): Caught unexpected IOException" + ioe.getMessage() + " : " + ioe;
      if (Debug.isActive()) Debug.println(msg);
      throw new RuntimeException(msg);
    }

    return out.toByteArray();
  }

  /**
   * Return an instance of this class from a byte array as written by toByteArray().
   *
   * @exception SessionKeyFormatException  If in does not have the expected contents.
   */
  public static SessionKey fromByteArray(byte[] in)
     throws SessionKeyFormatException {

    ByteArrayInputStream inStream = new ByteArrayInputStream(in);
    DataInputStream inDataStream = new DataInputStream(inStream);

    return SessionKey.read(inDataStream);
  }

  /**
   * Return an instance of this class from an open stream in the format written by toByteArray().
   *
   * @exception SessionKeyFormatException  If contents of the serialization is not in the
   *            expected format.
   */
  public static SessionKey read(DataInputStream in)
     throws SessionKeyFormatException {

    // Read the contents of byte array and populate member values                  

    short          length                 = 0; 
    byte           encryptionType         = 100;
    int            tmpCreationTime        = 0;
    int            timeUntilExpiration    = 0;
    KeyNodeId creationNode           = null;
    byte[]         val                    = null;

    try {

      length = in.readShort();
      // will throw an exception if length is negative
      if (length < 0 || length != KeyServerConstants.SESSION_KEY_SIZE) {
        String msg = "bad array format:got bad key size " + length + " expected " 
                      +  KeyServerConstants.SESSION_KEY_SIZE;
        if (Debug.isActive()) Debug.println("SessionKey.fromByteArray:" + msg);
        throw new SessionKeyFormatException(msg);
      }

      val = new byte[ length];
      in.readFully( val, 0, val.length); 

      encryptionType     = 100;
      in.readByte();
      timeUntilExpiration = in.readInt();
      tmpCreationTime     = in.readInt();

      // Read the creation node from the stream.
      creationNode = KeyNodeId.read(in);
    } catch (IOException ioe) {
      String msg = "Caught unexpected IOException" + ioe;
      if (Debug.isActive()) Debug.println("SessionKey.fromByteArray:" + msg);
      throw new SessionKeyFormatException(msg);
    } catch (BadFormatException bfe){

      String msg = "Caught unexpected BadFormatException" + bfe;
      if (Debug.isActive()) Debug.println("SessionKey.fromByteArray:" + msg);
      throw new SessionKeyFormatException(msg);
    }

    // return an immutable SessionKey
    return new SessionKey( val, (long) tmpCreationTime * 1000L, timeUntilExpiration * 1000L, creationNode);
  }


  /**
   * Returns a hashcode for this object that is consistent with the equals() method for this class.
   */
  public int hashCode() {
    byte b = 0;

    for (int count = 0; count < keyValue.length; count++) {
        b = (byte)(b ^ keyValue[count]);
    }
    return (new Byte(b)).hashCode() ^ 
           (new Date(this.creationTime)).hashCode() ^
           this.creationNode.hashCode() ^
           (new Byte(this.encryptionType)).hashCode();
  }

  /**
   * Compares this object to the specified object.
   *
   * @return True if the object is also a SessionKey object and if their keyValue, encryptionType,
   *         creationTime and creationNode are equal, else false.
   */
  public boolean equals(Object o) {
    if (o instanceof SessionKey) {
        SessionKey k = (SessionKey) o;
        if (Arrays.equals(k.getValue(), keyValue)         && 
            creationTime     == k.getCreationTime()    &&
            encryptionType   == k.getEncryptionType()  &&
            creationNode.equals(k.getCreationNode()) ) {
            return true;
        }
    }
    return false;
  }

  /**
   * Compares this object to o and determines if it is "greater" than, "lesser" than or
   *"equal" to o.
   *
   * @return  If o and this are equal, 0 is returned.  Else, return expireTime - otherExpireTime
   *          (in seconds); if this number is 0 then compare the sizes of the key values;
   *          if this is 0 then return the difference of the first differing key bytes;
   *          if this is 0 then return this.creationTime - other.creationTime (in seconds);
   *          finally compare the creation nodes.
   */
  public int compareTo(Object o) {

      SessionKey sk = (SessionKey)o;
      if (this.equals(sk)) return 0;


      int tmp = 0;
      byte[] othersValue = sk.getValue();

      tmp = (int)((this.expirationTime / 1000) - (sk.getExpirationTime() / 1000));
      if (tmp != 0) return tmp;

      tmp = (new Integer(keyValue.length)).compareTo(new Integer(othersValue.length));
      if (tmp != 0) return tmp;

      int tByte = 0;
      for (int count = 0; count < keyValue.length; count++) {

          tByte = keyValue[count] - othersValue[count];
          if (tByte != 0) break;
      }
      tmp = tByte;
      if (tmp != 0) return tmp;

      tmp = (int)((this.creationTime / 1000) - (sk.getCreationTime() / 1000));
      if (tmp != 0) return tmp;

      return this.creationNode.compareTo(sk.getCreationNode());
  }

}
