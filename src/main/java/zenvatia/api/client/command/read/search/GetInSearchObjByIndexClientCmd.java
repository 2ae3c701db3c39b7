package zenvatia.api.client.command.read.search;

import java.util.HashMap;

import zenvatia.api.client.command.read.generic.sparse.GetIndexClientCmd;
import zenvatia.api.client.impl.search.APIObjectSearchImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Fetches one object by index from a search. It reuses the index and option handling of
 * GetIndexClientCmd.
 */
public class GetInSearchObjByIndexClientCmd
extends GetIndexClientCmd
{
  public static final String STRATEGY_KEY = "getInSearchObjectByIndex";
  protected String searchObjType_ = null;
  
  // attributes that the client specifies
  private APIObjectSearchImpl objectSearchImpl_ = null;

  /**
   * Construct a new GetInSearchObjByIndexClientCmd
   */
  public GetInSearchObjByIndexClientCmd ()
  {
      super ();
  }

  /**
   * Construct a new GetInSearchObjByIndexClientCmd with the search and the
   * index of the object to get.
   *
   * @param objectSearchImpl The search to get the object from
   * @param nIndex The index of the object to get
   */
  public GetInSearchObjByIndexClientCmd (APIObjectSearchImpl objectSearchImpl, int nIndex)
  {
    // Passes a fresh empty options map when the caller gives none, so the superclass never gets
    // null from this path.
    this(objectSearchImpl, nIndex, new HashMap() );
  }
  
  public GetInSearchObjByIndexClientCmd(APIObjectSearchImpl objectSearchImpl, int nIndex, HashMap commandOptions)
  {
    super (nIndex, commandOptions);
    objectSearchImpl_ = objectSearchImpl;
  }
  
  
  /**
   * Returns the key to be used to determine the strategy for executing this
   * command.
   *
   * @return String to be used to obtain the appropriate strategy for
   * invoking this command
   */
  public Object strategyFor ()
  {
      return STRATEGY_KEY;
  }

  
 

  /**
   * Write the data to the stream.
   *
   * @param outStream A socket output stream that will
   * be used to insert object information, providing type
   * level writes and other, more specific functionality.
   */
  public void writeObject (ISerializedOutputStream outStream) 
  {
    // The order is fixed: superclass fields, then the object type, then the search data.
    // readObject expects the type string right after the superclass fields. objectSearchImpl_ must
    // be set, which the no-arg constructor does not do.
    super.writeObject (outStream);
    outStream.writeString ( objectSearchImpl_.getObjectType() );
    objectSearchImpl_.writeObject (outStream);
  }

  /**
   * Read the data from the stream.
   *
   * @param inStream A socket input stream that will
   * be used to extract object information, providing type
   * level reads and other, more specific functionality.
   */
  public void readObject (ISerializedInputStream inStream) 
  {
    // Superclass fields must be consumed first so the next string read is the type.
    super.readObject (inStream);        
    searchObjType_ = inStream.readString();
  }
}
