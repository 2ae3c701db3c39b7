package zenvatia.da.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.InvalidTypeException;

/**
 * A unique identifier with a unique identifier name instead of a long integer.
 **/

public class VirtualUniqueIdentifier extends UniqueIdentifier
{

  ///// CONSTANTS /////

  /**
   * this is used to identify the store type when VirtualUniqueIdentifiers are
   * converted to strings. 
   */
  private static final String VIRTUAL_STORE_STRING = "VIRTUAL";

  private static final String STORE_ID = "<virtual store>";



  ///// DATA /////
  
  private final String virtualID;



  ///// CONSTRUCTORS /////

  public VirtualUniqueIdentifier (int objectClassIdentifier, String userID)
  {
    // The store type passed up is the same string that verifyStoreType accepts, so every instance
    // passes its own check.
    super (objectClassIdentifier, VIRTUAL_STORE_STRING, STORE_ID);
    this.virtualID = userID;
  }


  
  ///// ACCESSORS /////

  public String getVirtualID()
  {
    return virtualID;
  }



  ///// implemented abstract methods /////

  protected void readSerializationData (ByteArrayInputStream is) throws IOException, InvalidTypeException 
  {
    // no op
  }

  /**
   * The virtual ID is not written here, so it does not travel with the serialized data.
   */
  protected void writeSerializationData (ByteArrayOutputStream os) throws IOException
  {
    // no op
  }

  protected void verifyStoreType (String storeType) throws InvalidTypeException
  {
    if (!storeType.equals (VIRTUAL_STORE_STRING))
      {
	throw new InvalidTypeException ("Invalid store identifier: " + storeType);
      }
  }



  ///// Object methods /////

  public boolean equals (Object object) 
  {
    if (object == null)
      {
	return false;
      }
    else if (object instanceof VirtualUniqueIdentifier)
      {
	return 
	  super.equals (object) &&
	  virtualID.equals (((VirtualUniqueIdentifier) object).virtualID);
      }
    else
      {
	// This allows this class to do dispatching according to the real
	// class type
	return object.equals (this);
      }
  }

  /**
   * Hashes only virtualID, which equals also compares, so equal identifiers hash alike. A null
   * userID makes this and equals throw NullPointerException.
   */
  public int hashCode ()
  {
    return virtualID.hashCode();
  }

  public String toString()
  {
    return super.toString() + " VUID:  \"" + virtualID + "\""; 
  }

}
