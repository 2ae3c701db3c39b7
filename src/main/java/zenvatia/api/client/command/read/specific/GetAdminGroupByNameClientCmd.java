package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Command for getting an admin group by it's name
 */
public class GetAdminGroupByNameClientCmd implements IAPIClientCommand, IAPIByNameClientCmd
{
  public static final String STRATEGY_KEY = "getAdminGroupByName";

  protected String adminGroupName_;
  protected byte [] adminGroupPrimaryKey_;

  /**
   * Create a GetAdminGroupByNameClientCmd
   */
  public GetAdminGroupByNameClientCmd ()
  {
    super ();
  }

  /**
   * Create a GetAdminGroupByNameClientCmd
   *
   * @param adminGroupName The name of the admin group to get.
   */
  public GetAdminGroupByNameClientCmd (String adminGroupName)
  {
    // A null name is stored as given.
    adminGroupName_ = adminGroupName;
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
    // The name is the only field in the stream, so read and write each handle exactly one string.
    adminGroupName_ = inStream.readString();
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
    // Must stay in step with readObject, which expects exactly one string.
    outStream.writeString (adminGroupName_);
  }

  /**
   * setName and getName implement IAPIByNameClientCmd. A name set here is what writeObject sends.
   */
  public void setName (String name)
  {
    adminGroupName_ = name;
  }

  public String getName ()
  {
    return adminGroupName_;
  }
}
