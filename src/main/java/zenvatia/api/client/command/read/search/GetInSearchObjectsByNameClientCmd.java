package zenvatia.api.client.command.read.search;

import java.util.ArrayList;
import java.util.HashMap;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.impl.search.APIObjectSearchImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Fetches several objects by name from a search. The written form is the object type, a name
 * count, that many names, then the search data.
 */
public class GetInSearchObjectsByNameClientCmd
    extends APIWithOptionsCommand 
    implements IAPIClientCommand, IAPIByNamesClientCmd 
{
  public static final String STRATEGY_KEY = "getInSearchObjectsByNames";

  // attributes that the client specifies
  protected String [] names_ = null;
  protected String searchObjType_ = null;
  private APIObjectSearchImpl objectSearchImpl_ = null;

  /**
   * Construct a new GetInSearchObjectsByNameClientCmd
   */
  public GetInSearchObjectsByNameClientCmd ()
  {
      super ();
  }

  /**
   * Construct a new GetInSearchObjectsByNameClientCmd with the search and
   * the names of the objects to get.
   *
   * @param objectSearchImpl The search to get the objects from
   * @param nNames The names of the objects to get
   */
  public GetInSearchObjectsByNameClientCmd (APIObjectSearchImpl objectSearchImpl, String [] nNames)
  {
    this(objectSearchImpl, nNames, new HashMap() );
  }
  
  
  public GetInSearchObjectsByNameClientCmd(APIObjectSearchImpl objectSearchImpl, String [] nNames, HashMap commandOptions)
  {
    super ();
    names_ = nNames;
    objectSearchImpl_ = objectSearchImpl;
    setCommandOptions(commandOptions);
  }
  

  /**
   * Write the command and it's data to the stream.
   *
   * @param outStream A socket output stream that will
   * be used to insert object information, providing type
   * level writes and other, more specific functionality.
   */
  public void writeObject (ISerializedOutputStream outStream) 
  {
    // Throws NullPointerException if names_ or objectSearchImpl_ is null, and the no-arg
    // constructor leaves both null. An empty array writes a count of 0 and no names.
    outStream.writeString (  objectSearchImpl_.getObjectType()  );
    outStream.writeInt ( names_.length );
    for (int i=0; i<(names_.length); i++)
    {
      outStream.writeString ( names_[i] );
    }      
    objectSearchImpl_.writeObject (outStream);
  }

  /**
   * Read the command data from the stream.
   *
   * @param inStream Stream to read the command and it's supporting
   * data from.
   */
  public void readObject (ISerializedInputStream inStream) 
  {
    searchObjType_ = inStream.readString();

    // The count tells how many strings follow. For example, 2 reads two names into an array of
    // length 2.
    int size = inStream.readInt();
    // No array written by writeObject has a negative count, so one is rejected before looping. A
    // count of 0 yields an empty array.
    if (size < 0)
    {
      throw new IllegalStateException ("Invalid name count: " + size);
    }
    ArrayList names = new ArrayList ();
    for (int i=0; i<size; i++){
      names.add (inStream.readString ()); 
    }
    // toArray with a sized String array returns a String[], so the cast holds.
    names_ = (String []) names.toArray (new String [names.size ()]);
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
   * Throws NullPointerException until names have been set or read.
   */
  public int getSize(){
    return names_.length;
  }
  
  public String[] getNames(){
    return names_;
  }
  
  /**
   * Stores the caller's array itself, so later changes to it show up in what is written.
   */
  public void setNames(String[] names){
    names_ = names;
  }
}
