package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Command for getting an application function by it's name from a webapp
 */
public class GetApplicationFunctionByNameClientCmd
    implements IAPIClientCommand, IAPIByNameClientCmd, IAPIPrimaryKeyClientCmd
{
  public static final String STRATEGY_KEY = "getApplicationFunctionByName";

  /**
   * Defaults to an empty name, while the no-arg constructor leaves webAppPK_ null.
   */
  protected String name_ = "";
  protected byte [] webAppPK_;

  /**
   * Create a GetApplicationFunctionByNameClientCmd
   *
   * @param aWebAppPK The primary key of the webapp to retrieve
   *                  the function by name from.
   * @param aName     The name of the function to get.
   */
  public GetApplicationFunctionByNameClientCmd (byte [] aWebAppPK, String aName)
  {
    // Both values are stored as given, with no copy of the key array.
    webAppPK_      = aWebAppPK;
    name_ = aName;
  }

  /**
   * Create a GetApplicationFunctionByNameClientCmd
   */
  public GetApplicationFunctionByNameClientCmd ()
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
    // The key bytes come before the name, matching writeObject. Changing the order on one side
    // alone breaks the other.
    webAppPK_ = inStream.readBytes();
    name_  = inStream.readString();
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
    outStream.writeString (name_);
  }

  /**
   * These accessors implement IAPIByNameClientCmd and IAPIPrimaryKeyClientCmd. getObjPK returns
   * the webapp key that the function is looked up in.
   */
  public void setName (String name)
  {
    name_ = name;
  }

  public void setObjPK (byte [] pk)
  {
    webAppPK_ = pk;
  }

  public String getName ()
  {
    return name_;
  }

  public byte [] getObjPK ()
  {
    return webAppPK_;
  }
}
