package zenvatia.api.client.command.read.specific;

import java.util.ArrayList;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Command for getting application functions by name from a webapp.
 * This command accepts multiple function names.
 */
public class GetApplicationFunctionsByNameClientCmd
    implements IAPIClientCommand, IAPIByNamesClientCmd, IAPIPrimaryKeyClientCmd
{
  public static final String STRATEGY_KEY = "getApplicationFunctionsByName";

  protected String [] names_;
  protected byte [] webAppPK_;

  /**
   * Create a GetApplicationFunctionsByNameClientCmd
   *
   * @param aWebAppPK The primary key of the webapp to retrieve
   *                  the functions by name from.
   * @param anArrayOfNames  The names of the functions to get.
   */
  public GetApplicationFunctionsByNameClientCmd (byte [] aWebAppPK, String [] anArrayOfNames)
  {
    // Both arrays are stored as passed, not copied.
    webAppPK_      = aWebAppPK;
    names_ = anArrayOfNames;
  }

  /**
   * Create a GetApplicationFunctionsByNameClientCmd
   */
  public GetApplicationFunctionsByNameClientCmd ()
  {
    super ();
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
   * Read the data from the stream.
   *
   * @param inStream A socket input stream that will
   * be used to extract object information, providing type
   * level reads and other, more specific functionality.
   */
  public void readObject (ISerializedInputStream inStream)
  {
    // Layout is the webapp key bytes, a name count, then that many name strings, in the same order
    // as writeObject.
    webAppPK_ = inStream.readBytes();

    int size = inStream.readInt();
    // Negative counts are rejected before any names are read, and 0 gives an empty names array.
    // For example, a count of 3 reads three strings.
    if (size < 0)
    {
      throw new IllegalStateException ("Invalid name count: " + size);
    }
    ArrayList names = new ArrayList ();
    for (int i = 0; i < size; i++)
    {
      names.add (inStream.readString());
    }
    // A typed toArray returns String[], so the cast holds.
    names_ = (String []) names.toArray (new String [names.size ()]);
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
    outStream.writeBytes (webAppPK_);
    // Throws NullPointerException when names_ is null, as after the no-arg constructor. An empty
    // array writes a count of 0.
    outStream.writeInt (names_.length);
    for (int i = 0; i < names_.length; i++)
    {
      outStream.writeString (names_[i]);
    }      
  }

  /**
   * @see IAPIByNamesClientCmd
   */
  public void setNames (String [] names)
  {
    // Keeps the given array, so later edits by the caller affect what is written.
    names_ = names;
  }

  /**
   * @see IAPIPrimaryKeyClientCmd
   */
  public void setObjPK (byte [] pk)
  {
    webAppPK_ = pk;
  }

  /**
   * @see IAPIByNamesClientCmd
   */
  public String [] getNames ()
  {
    return names_;
  }

  /**
   * @see IAPIPrimaryKeyClientCmd
   */
  public byte [] getObjPK ()
  {
    return webAppPK_;
  }


}
