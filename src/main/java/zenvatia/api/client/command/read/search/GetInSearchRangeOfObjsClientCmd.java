/*
 * Describes a range read over the results of an object search: the start and end positions are
 * handled by the superclass, and the search itself travels with the command. writeObject sends the
 * superclass fields, then the search's object type string, then the search's own serialized data;
 * readObject restores the superclass fields and the type string. The strategy key selects how the
 * command is executed.
 */
package zenvatia.api.client.command.read.search;

import java.util.HashMap;

import zenvatia.api.client.command.read.generic.sparse.GetRangeClientCmd;
import zenvatia.api.client.impl.search.APIObjectSearchImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetInSearchRangeOfObjsClientCmd
    extends GetRangeClientCmd
{
  public static final String STRATEGY_KEY = "getInSearchRangeOfObjsCmd";
  /**
   * Null after the no-arg constructor, so writeObject needs an instance built with a search or it
   * throws NullPointerException.
   */
  private APIObjectSearchImpl objectSearchImpl_ = null;
  /**
   * Set only by readObject, from the type string that writeObject takes from the search.
   */
  protected String searchObjType_ = null;
  
  public GetInSearchRangeOfObjsClientCmd()
  {
    super ();
  }
  
  public GetInSearchRangeOfObjsClientCmd (APIObjectSearchImpl objectSearchImpl, int nStartLoc, int nEndLoc)
  {
    this(objectSearchImpl, nStartLoc, nEndLoc, new HashMap() );
  }
  
  
  public GetInSearchRangeOfObjsClientCmd (APIObjectSearchImpl objectSearchImpl, int nStartLoc, int nEndLoc, HashMap commandOptions)
  {
    super (nStartLoc, nEndLoc);
    
    objectSearchImpl_ = objectSearchImpl;
  
    setCommandOptions(commandOptions);
  }
  
  /**
   * Returns the key to be used to determine the strategy for executing this
   * command.
   *
   * @return String to be used to obtain the appropriate strategy for
   * invoking this command
   */
  public Object strategyFor() 
  {
    return STRATEGY_KEY;
  }
  
  public void writeObject (ISerializedOutputStream outStream)
  {
    // The superclass fields go first because readObject reads them before the type string; both
    // methods must keep this order.
    super.writeObject ( outStream );
    outStream.writeString ( objectSearchImpl_.getObjectType() );
    objectSearchImpl_.writeObject (outStream);
  }
  
  
  public void readObject (ISerializedInputStream inStream)
  {
    super.readObject ( inStream );
    searchObjType_ = inStream.readString();
  }
}
