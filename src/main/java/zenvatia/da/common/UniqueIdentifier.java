package zenvatia.da.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.encoding.Base64;

/**
 * Base identifier for a stored object. The serialized form is a sequence of length-prefixed
 * fields: version, store type, store identifier, object class identifier, then the subclass's own
 * data.
 */
public abstract class UniqueIdentifier implements Cloneable {

    public static final int ADMINISTRATIVE_GROUP   = 1;
    public static final int ADMINISTRATIVE_ROLE    = 2;
    public static final int ADMINISTRATIVE_USER    = 3;
    public static final int APPLICATION            = 4;
    public static final int APPLICATION_FUNCTION   = 5;
    public static final int APPLICATION_URL        = 6;
    public static final int ENTITLEMENT            = 7;
    public static final int ENTITY                 = 8;
    public static final int GROUP                  = 9;
    public static final int OWNED_URL              = 10;
    public static final int PASSWORD_POLICY        = 11;
    public static final int PROPERTY_DEFINITION    = 12;
    public static final int RESOURCE               = 13;
    /**
     * The codes are not contiguous; no constant here takes 14.
     */
    public static final int SMART_RULE             = 15;
    public static final int USER                   = 16;
    public static final int WEBSERVER		   = 17;

    private int objectClassIdentifier;
    private String storeType;
    private String storeIdentifier;

    /**
     * Both strings pass through intern(), so a null store type or identifier throws
     * NullPointerException.
     */
    public UniqueIdentifier (int objectClassIdentifier, 
			     String  storeType, 
			     String  storeIdentifier) {

	setObjectClassIdentifier (objectClassIdentifier);
	setDataStoreType         (storeType);
	setDataStoreIdentifier   (storeIdentifier);

    }

    public  Object clone() {
	  UniqueIdentifier ui;

	  try {
	      ui = (UniqueIdentifier) super.clone();
	  } catch (CloneNotSupportedException e) {
	      throw new Error (e.toString());
	  }

	  // The null checks matter because the setters call intern(), which would throw on a null
	  // field.
	  ui.setObjectClassIdentifier (objectClassIdentifier);
	  
	  if (storeType != null) {
	      ui.setDataStoreType (storeType);
	  }
	  
	  if (storeIdentifier != null) {
	      ui.setDataStoreIdentifier (storeIdentifier);
	  }

	  return ui;
    }

    protected abstract void writeSerializationData (ByteArrayOutputStream stream)
	throws IOException;

    protected abstract void readSerializationData (ByteArrayInputStream stream)
	throws IOException, InvalidTypeException;

    /**
     * Fields must be read in exactly the order toByteArray writes them. Subclass field
     * initializers run after this constructor, so they overwrite anything readSerializationData
     * assigned.
     */
    public UniqueIdentifier (byte[] byteRep) 
	throws InvalidTypeException {

	try {
	    ByteArrayInputStream inputStream = new ByteArrayInputStream(byteRep);
	    byte[] versionBytes = readByteArray (inputStream);
	    // The version field is big-endian two's complement; version 1 arrives as the single byte
	    // 0x01.
	    int version = (new BigInteger(versionBytes)).intValue();
	    verifyVersion (version);
	    String type = new String (readByteArray (inputStream), "UTF-8");
	    // The type is checked before it is stored. fromByteArray relies on a rejected type raising
	    // InvalidTypeException.
	    verifyStoreType (type);
	    setDataStoreType (type);
	    String storeID = new String (readByteArray (inputStream), "UTF-8");
	    setDataStoreIdentifier (storeID);
	    int objectIdentifier = (new BigInteger (readByteArray (inputStream))).intValue();
	    setObjectClassIdentifier (objectIdentifier);
	    readSerializationData (inputStream);
	    inputStream.close();
	} catch (UnsupportedEncodingException uee) {
	    // UnsupportedEncodingException is an IOException, so this catch must stay ahead of the
	    // IOException one.
	    throw new RuntimeException ("Critical failure in the JVM - UTF-8 encoding is not present.");
	} catch (IOException ioex) {
	    ioex.printStackTrace();
	    // shouldn't actually happen.
	    throw new Error ("Caught io exception writing unique id");
	}

	
    }

    /**
     * Must throw InvalidTypeException for store types the subclass does not own, so that
     * fromByteArray can try the next subclass.
     */
    protected abstract void verifyStoreType (String type)
	throws InvalidTypeException;
    
    protected void verifyVersion (int version) 
	throws InvalidTypeException {

	// only serialization version 1 is supported

	if (version != 1) {
	    throw new InvalidTypeException ("Invalid serialization version "+version);
	}
    }

    public String getDataStoreType() {
      return storeType;
    }

    protected void setDataStoreType(String type) {
      storeType = type.intern();
    }

    public int getObjectClassIdentifier() {
      return objectClassIdentifier;
    }

    public void setObjectClassIdentifier (int objectClassIdentifier) {
      this.objectClassIdentifier = objectClassIdentifier;
    }

    public String getDataStoreIdentifier() {
      return storeIdentifier;
    }

    protected void setDataStoreIdentifier (String id) {
	storeIdentifier = id.intern();
    }

    /**
     * Each field is a four-byte length plus its bytes. The version becomes 00 00 00 01 01, and
     * class 16 becomes 00 00 00 01 10. An empty store type or identifier is written with length 0,
     * which readByteArray rejects on the way back.
     */
    public byte[] toByteArray() {
	try {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    // write out the version number, so we can support serialization
	    // across versions
	    writeByteArray ((new BigInteger (new Integer(1).toString())).toByteArray(),
			    outputStream);
	    // write out info to differentiate between user DataStores
	    writeByteArray (getDataStoreType().getBytes("UTF-8"), outputStream);
	    writeByteArray (getDataStoreIdentifier().getBytes("UTF-8"), outputStream);
	    writeByteArray ((new BigInteger (new Integer (getObjectClassIdentifier()).toString())).toByteArray(), outputStream);
	    
	    // write out info particular to the type.
	    writeSerializationData (outputStream);

	    return outputStream.toByteArray();
	} catch (IOException ioex) {
	    ioex.printStackTrace();
	    // Shouldn't actually happen, as we store the output in a byte array
	    throw new Error ("Failed to convert object to byte representation: "+ioex.getMessage());
	}
	
    }

    /**
     *  This should go in BigInteger.java, if we ever have access to that
     */
    private byte[] toFourByteRepresentation (int b) {
	// An int's minimal two's-complement form is 1 to 4 bytes. For example, 300 gives 01 2C, which
	// is padded to 00 00 01 2C.
	byte[] minimalRep = new BigInteger (new Integer(b).toString()).toByteArray();

	if (minimalRep.length == 4) {
	    return minimalRep;
	}
	
	// we need to just insert zeros at the beginning of the array,
	// but only if it is a positive number (negative numbers are
	// specified by entension, so we would be actually changing the value
	// if we added another byte)
	if (b < 0) {
	    // Sign extension would need 0xFF padding, not zeros. Array lengths are never negative, so
	    // writeByteArray never reaches this.
	    throw new Error ("Attempt to fetch 4 byte representation of negative number: "+b);
	}
	
	byte[] requiredRep = new byte[4];

	System.arraycopy (minimalRep, 0, 
			  requiredRep, requiredRep.length - minimalRep.length, minimalRep.length);
	
	return requiredRep;

    }

    protected void writeByteArray (byte[] byteArray, 
				   ByteArrayOutputStream os) {
	// the length field is written as a fixed four byte value,
	// followed by the array contents
	os.write (toFourByteRepresentation (byteArray.length), 0, 4);
	os.write (byteArray, 0, byteArray.length);
    }

    protected byte[] readByteArray (ByteArrayInputStream is) 
	throws InvalidTypeException {
	byte[] lengthBytes = new byte[4];
	int rv = is.read (lengthBytes, 0, 4);
	if (rv != 4) {
	    throw new InvalidTypeException ("Failed to fetch array length, wanted 4 bytes, got "+rv);
	}
	// The length is read as a signed big-endian int. Zero, negative, or larger than the remaining
	// input all raise InvalidTypeException.
	int length = (new BigInteger (lengthBytes)).intValue();
	if (length <= 0 || length > is.available()) {
	    throw new InvalidTypeException ("Invalid array length "+length);
	}
	byte[] bytes = new byte[length];
	// Because length is at most available(), this read fills the whole array.
	is.read (bytes, 0, length);
	return bytes;
    }

  /**
   * LDAP parsing is tried first. Any InvalidTypeException from it, including a bad version or
   * truncated data, falls back to SQL, whose exception propagates.
   */
  public static UniqueIdentifier fromByteArray (byte[] rep) 
      throws InvalidTypeException {

      try {
	  return new LDAPUniqueIdentifier (rep);
      } catch (InvalidTypeException ivt) {
	  return new SQLUniqueIdentifier (rep);
      }
    }

    public static UniqueIdentifier fromClientUID (IUniqueIdentifier uid)
	throws InvalidTypeException {
	// Any other IUniqueIdentifier implementation throws ClassCastException here.
	UniqueIdentifierImpl uidImpl = (UniqueIdentifierImpl)uid;
	return fromByteArray (uidImpl.getPrimaryKey());
    }


    /**
     * Only store type, store identifier and class code are compared; subclass data is ignored.
     * Non-UniqueIdentifier objects decide equality through their own equals.
     */
    public boolean equals (Object object) {
	if (object instanceof UniqueIdentifier) {
	    UniqueIdentifier id = (UniqueIdentifier)object;
	    return
		id.getDataStoreType().equals(getDataStoreType()) &&
		id.getDataStoreIdentifier().equals(getDataStoreIdentifier()) &&
		id.getObjectClassIdentifier() == getObjectClassIdentifier();
	    
	} else if (object != null) {
	    return object.equals(this);
	} else {
	    return false;
	}
    }
    
    /**
     * The constant value keeps this consistent with equals, but every hash lookup scans all
     * colliding entries.
     */
    public int hashCode(){
	// All unique identifiers share the same hash code, so that
	// objects referenced by different UIDs can still be found.
	return -1;
    }
    
    /**
     * Returns a String representation of the unique identifer in a
     * human-readable form
     */
    public String toString() {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("UniqueIdentifier (Data Store Type: ");
      stringBuffer.append(getDataStoreType());
      stringBuffer.append(" Store ID: ");	
      stringBuffer.append(getDataStoreIdentifier());
      stringBuffer.append(" Class Identifier: ");	
      stringBuffer.append(getObjectClassIdentifier());
      stringBuffer.append(")");
      return stringBuffer.toString();
    }

    /**
     *  if we are using base64 based encoding, then we encode the unique id, otherwise we return 
     *  the human-readable string representation (which is only possible in certain limited circumstances,
     *  otherwise it's a bad idea).
     */
    public String toBase64() {
	// The toString form cannot be passed back to fromByteArray.
	if (APIClientProxy.isBase64EncodingEnabled()) {
	    return Base64.encode (toByteArray());
	} else {
	    return toString();
	}
    }

}
