package zenvatia.api.client.command.read.search;

import java.util.HashMap;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.impl.search.APIObjectSearchImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Fetches one object by name from a search. Unlike the index and range commands, it writes only
 * its own fields, with no superclass data first.
 */
public class GetInSearchObjectByNameClientCmd
    extends APIWithOptionsCommand 
    implements IAPIClientCommand, IAPIByNameClientCmd
{
  public static String STRATEGY_KEY = "getInSearchObjectByName";
  protected String objectName_ = "";
  protected APIObjectSearchImpl objectSearchImpl_ = null;
  protected String searchObjType_ = null;

  /**
   * Construct a new GetInSearchObjectByNameClientCmd
   */
  public GetInSearchObjectByNameClientCmd ()
  {
    super ();
  }

  /**
   * Construct a new GetInSearchObjectByNameClientCmd with the search and
   * name of the object to get.
   *
   * @param objectSearchImpl The search to get the object from
   * @param sName The name of the object to be retrieved
   */
  public GetInSearchObjectByNameClientCmd (APIObjectSearchImpl objectSearchImpl, String sName)
  {
    // Passes a fresh empty options map when the caller gives none.
    this(objectSearchImpl, sName, new HashMap());
  }
  
  
  public GetInSearchObjectByNameClientCmd (APIObjectSearchImpl objectSearchImpl, String sName, HashMap commandOptions)
  {
    // A null sName replaces the "" default; nothing here checks it.
    objectName_ = sName;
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
  public Object strategyFor ()
  {
    return STRATEGY_KEY;
  }


  /**
   * Sets the name for the object to retrieve
   *
   * @param aName Name of the object to retrieve
   */
  public void setName (String aName) {
    objectName_ = aName;
  }

  /**
   * Retrieves the name of the object to retrieve
   *
   * @return The name of the object to be retrieved
   */
  public String getName () {
    return objectName_;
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
    // Field order is name, object type, then search data, and readObject takes the first two in
    // that same order. objectSearchImpl_ must be set or this throws NullPointerException; the
    // no-arg constructor leaves it null.
    outStream.writeString (objectName_);
    outStream.writeString ( objectSearchImpl_.getObjectType() );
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
    // The name comes before the type, matching writeObject.
    objectName_ = inStream.readString();
    searchObjType_ = inStream.readString();
  }
}
