package zenvatia.api.client.command.read.search;

import zenvatia.api.client.command.read.generic.sparse.GetNumberClientCmd;
import zenvatia.api.client.impl.search.APIObjectSearchImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Counts the objects in a search. It adds the search's object type and search data after the
 * fields written by GetNumberClientCmd.
 */
public class GetInSearchNumOfObjsClientCmd
extends GetNumberClientCmd
{
  
  protected String searchObjType_ = null;
  public static final String STRATEGY_KEY = "getInSearchNumberOfObjects";
  private APIObjectSearchImpl objectSearchImpl_ = null;
  
  public GetInSearchNumOfObjsClientCmd ()
  {
    super ();
  }

  public GetInSearchNumOfObjsClientCmd (APIObjectSearchImpl objectSearchImpl)
  {
    super ();
    objectSearchImpl_ = objectSearchImpl;
  }

  public Object strategyFor(){
    return STRATEGY_KEY;
  }

  
  /**
   * Needs objectSearchImpl_. The no-arg constructor leaves it null, so writing would then throw
   * NullPointerException.
   */
  public void writeObject (ISerializedOutputStream outStream) 
  {
    // Superclass fields go first, then the type string, then the search data.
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
      super.readObject (inStream);        
      // Reads the type string that writeObject places right after the superclass fields.
      searchObjType_ = inStream.readString();
  }
}
