package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Command for getting the admin group sub tree of a given parent group.
 */
public class GetAdminGroupChildrenClientCmd implements IAPIClientCommand
{
  public static final String STRATEGY_KEY = "getAdminGroupChildren";

  /**
   * The primary key of the parent group, sent as raw bytes.
   */
  protected byte [] parentUID;

  /**
   * Create a GetAdminGroupChildrenClientCmd
   */
  public GetAdminGroupChildrenClientCmd ()
  {
    super ();
  }

  /**
   * Create a GetAdminGroupChildrenClientCmd
   *
   * @param parent The primary key of the parent group.
   */
  public GetAdminGroupChildrenClientCmd (byte[] parent)
  {
    // Keeps the caller's array, not a copy, so changes made before writing are sent too.
    parentUID = parent;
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
    // This single bytes field is the whole payload, so read and write must stay one-to-one.
    parentUID = inStream.readBytes();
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
    outStream.writeBytes (parentUID);
  }
}
